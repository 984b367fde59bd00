// Marks every occurrence of word in the page and scrolls to the first; the app calls it after load.
function letSearch(word) {
    if (!word) return;
    var pattern = new RegExp(word.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'), 'gi');
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    var first = null;
    nodes.forEach(function (node) {
        var text = node.nodeValue;
        if (!pattern.test(text)) return;
        pattern.lastIndex = 0;
        var fragment = document.createDocumentFragment();
        var last = 0, match;
        while ((match = pattern.exec(text)) !== null) {
            fragment.appendChild(document.createTextNode(text.substring(last, match.index)));
            var mark = document.createElement('mark');
            mark.textContent = match[0];
            fragment.appendChild(mark);
            if (!first) first = mark;
            last = match.index + match[0].length;
        }
        fragment.appendChild(document.createTextNode(text.substring(last)));
        node.parentNode.replaceChild(fragment, node);
    });
    if (first) first.scrollIntoView();
}
