/*
 * Numbered node that also holds a parent link and an ordered child list; getChildren and getParent
 * cast to whatever subtype the caller asks for without checking, and getChildren returns the live
 * list, so adding to it changes the tree.
 */
package com.brimemex.utility.utils.toc;

import com.brimemex.utility.utils.toclib.NumberedNode;

import java.util.ArrayList;

public class MultilevelTreeNode extends NumberedNode {

    private ArrayList<MultilevelTreeNode> children;
    private MultilevelTreeNode parent;

    public MultilevelTreeNode(String number) {
        super(number);
        children = new ArrayList<MultilevelTreeNode>();
    }

    public <T extends MultilevelTreeNode> ArrayList<T> getChildren() {
        return (ArrayList<T>) children;
    }

    public void setChildren(ArrayList<MultilevelTreeNode> children) {
        this.children = children;
    }

    public <T extends MultilevelTreeNode> T getParent() {
        return (T) parent;
    }

    public void setParent(MultilevelTreeNode parent) {
        this.parent = parent;
    }

    public boolean isLeafNode() {
        return children == null || children.size() < 1;
    }
}
