package com.brimemex.utility.utils.toc;

/**
 * Tree node shown by MultilevelListView; remembers whether its children are listed.
 */
public class TocListNode extends MultilevelTreeNode {
    private boolean expanded;

    public TocListNode(String number) {
        super(number);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
