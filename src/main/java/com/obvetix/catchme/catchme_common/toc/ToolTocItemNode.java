/*
 * Plain data for one tools entry. ToolTocAdapter shows nameTree as the row label, and the whole
 * node goes to TocItemClickListener.onToolTocItemClick when the row is tapped.
 */
package com.obvetix.catchme.catchme_common.toc;

public class ToolTocItemNode {
    public String numTree;
    public String nameTree;
    public String htmlPage;

    public ToolTocItemNode(String numTree, String nameTree, String htmlPage){
        this.numTree= numTree;
        this.nameTree= nameTree;
        this.htmlPage= htmlPage;
    }
}
