/*
 * Holds a root node and finds or places nodes by number: at each level the number's 1-based value
 * picks child index value-1, walking down from the root.
 */
package com.brimemex.utility.utils.toc;

import com.brimemex.utility.utils.toclib.NumberedNode;

import java.util.ArrayList;
import java.util.Iterator;

public class MultilevelTreeView<E extends MultilevelTreeNode> {

    private E root;

    public MultilevelTreeView(E root) {
        this.root = root;
    }

    public E getRoot() {
        return root;
    }

    public void setRoot(E root) {
        this.root = root;
    }

    public void addChild(E child) {
        if (child.getLevel() == 0) {
            child.setParent(root);
            // Inserting at value-1 needs parents added before their children and each sibling's
            // position at most one past the current child count, else ArrayList throws; e.g. 2.1
            // goes to index 0 of node 2's children.
            root.getChildren().add(child.getLevelVlaue(child.getLevel()) - 1, child);
        }
        else {
            child.setParent(get(child.getParentNode()));
            get(child.getParentNode()).getChildren().add(child.getLevelVlaue(child.getLevel()) - 1, child);
        }
    }

    public E get(String number) {
        return get(new NumberedNode(number));
    }

    public E get(NumberedNode numberedNode) {
        E node = root;

        int level = numberedNode.getLevel();
        if (root == null) {
            throw new RuntimeException("Root is null.");
        }
        else {
            for(int l=0; l <= level; l++) {
                node = (E) node.getChildren().get(numberedNode.getLevelVlaue(l) - 1);
            }
        }
        return node;
    }

    public int getAllNodeCount() {
        // Counts every node below the root recursively; the root itself is not counted.
        return getNodeCount(root.<E>getChildren());
    }

    private int getNodeCount(ArrayList<E> list) {
        int count = 0;
        for (Iterator<E> i = list.iterator(); i.hasNext(); ) {
            ++count;
            E e = (E) i.next();
            if(!e.isLeafNode()) {
                count = count + getNodeCount(e.<E>getChildren());
            }
        }
        return count;
    }

}
