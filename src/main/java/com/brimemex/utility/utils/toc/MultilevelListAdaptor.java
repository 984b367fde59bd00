/*
 * Flattens a MultilevelTreeView into dataList, the currently visible rows, which getCount and
 * getItem read in place of the array given to ArrayAdapter. Expanding a row inserts its children
 * directly after it; collapsing removes the deeper rows below it up to the next sibling's subtree.
 * populateListAtLocation is the one toggle that expandAll, collapseAll and the list view use.
 */
package com.brimemex.utility.utils.toc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MultilevelListAdaptor<E extends TocListNode> extends ArrayAdapter<MultilevelTreeNode> {

    private MultilevelTreeView<E> tree;

    protected ArrayList<E> dataList;

    public MultilevelListAdaptor(Context context, int resource, MultilevelTreeView<E> tree) {
        super(context, resource, tree.getRoot().<MultilevelTreeNode>getChildren());

        this.tree = tree;
        dataList = new ArrayList<>();
        populateListAtLocation(-1);
    }

    protected void populateListAtLocation(int location) {
        if(location == -1) {
            resetDataSet();
            // Rebuilds the rows from a copy of node "0"'s children, so later inserts and removals
            // leave the tree's own lists untouched.
            ArrayList<MultilevelTreeNode> childrenNode = tree.get("0").getChildren();
            dataList = new ArrayList<>((ArrayList<E>) childrenNode.clone());
        } else {
            E node = dataList.get(location);
            if(!node.isLeafNode()) {
                if (node.isExpanded()) {
                    removeChildren(node, location);
                } else {
                    addChildren(node, location);
                }
            }
        }
    }

    private void resetDataSet() {
        expandAll();
        for (E node : dataList) {
            node.setExpanded(false);
        }
    }

    protected void expandAll() {
        // getCount is reread each pass, so rows inserted by an expansion are visited too; for [A,
        // B] with A holding a1, a2, index 0 gives [A, a1, a2, B] and index 1 then reaches a1.
        for(int location=0; location<getCount(); location++) {
            if(!dataList.get(location).isExpanded()) {
                populateListAtLocation(location);
            }
        }
    }

    protected void collapseAll() {
        // Walking backwards means each removal only shifts rows already visited.
        for(int location=getCount()-1; location >= 0; location--) {
            if(dataList.get(location).isExpanded()) {
                populateListAtLocation(location);
            }
        }
    }

    private void addChildren(E node, int location) {
        ArrayList<E> childrenNode = new ArrayList<E>((ArrayList<E>) node.getChildren().clone());

        dataList.addAll(location + 1, childrenNode);
        node.setExpanded(true);
    }

    private void removeChildren(E node, int location) {
        int level = node.getLevel();

        ArrayList<E> list = new ArrayList<>();

        // Stops at the first row whose value at the node's level exceeds the node's own, e.g.
        // collapsing 1.2 removes 1.2.1 but stops at 1.3; removed rows are marked collapsed so they
        // reopen closed.
        while (++location < dataList.size()) {
            if (dataList.get(location).getLevelVlaue(node.getLevel()) > node.getLevelVlaue(node.getLevel())) {
                break;
            }

            if (dataList.get(location).getLevel() > level) {
                list.add(dataList.get(location));
                dataList.get(location).setExpanded(false);
            }
        }

        dataList.removeAll(list);
        node.setExpanded(false);
    }

    protected boolean isAllExpanded() {
        // True only when every tree node below the root is a visible row.
        if(tree.getAllNodeCount() == getCount()) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isLeafNode(int location) {
        return dataList.get(location).isLeafNode();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public E getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isEmpty() {
        return dataList == null || dataList.size() < 1;
    }
}
