/*
 * Extends the tree node type with a separate tocNameTree string and an optional
 * EmailContentDataNode payload, both kept here rather than passed to the parent constructor. The
 * constructors differ only in which of these extras they fill; ContentViewBehavior.loadToc uses
 * the six-argument form, so nodes it builds carry neither.
 */
package com.obvetix.catchme.catchme_common.content_view;

import com.brimemex.utility.utils.toclib.Node;
import com.brimemex.utility.utils.toclib.TreeViewNode;

public class ContentNode extends TreeViewNode {

    /**
     * Kept apart from tocNameTreeText, which goes to the parent; null when built by the
     * six-argument or parent-node constructor.
     */
    private String tocNameTree;

    /**
     * Public as well as exposed through getter and setter; null unless the eight-argument
     * constructor or the setter supplies it.
     */
    public EmailContentDataNode emailContentDataNode;

    public ContentNode(String numTree, String nameTree, String htmlPage, String index, String tocNameTreeText, String tocName) {
        super(numTree, nameTree, htmlPage, index, tocNameTreeText, tocName);
    }

    public ContentNode(String numTree, String nameTree, String htmlPage, String index, String tocNameTreeText, String tocNameTree, String tocName) {
        super(numTree, nameTree, htmlPage, index, tocNameTreeText, tocName);
        this.tocNameTree = tocNameTree;
    }

    public ContentNode(String numTree, String nameTree, String htmlPage, String index, String tocNameTreeText, String tocNameTree, EmailContentDataNode emailContentDataNode, String tocName) {
        super(numTree, nameTree, htmlPage, index, tocNameTreeText, tocName);
        this.tocNameTree = tocNameTree;
        this.emailContentDataNode = emailContentDataNode;
    }

    public ContentNode(Node parentNode) {
        super(parentNode);
    }

    public String getTocNameTree() {
        return tocNameTree;
    }

    public void setTocNameTree(String tocNameTree) {
        this.tocNameTree = tocNameTree;
    }

    public EmailContentDataNode getEmailContentDataNode() {
        return emailContentDataNode;
    }

    public void setEmailContentDataNode(EmailContentDataNode emailContentDataNode) {
        this.emailContentDataNode = emailContentDataNode;
    }
}
