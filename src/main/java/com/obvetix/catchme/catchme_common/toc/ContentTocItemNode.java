package com.obvetix.catchme.catchme_common.toc;

import com.brimemex.utility.utils.toc.TocListNode;

public class ContentTocItemNode extends TocListNode {

    private String nameTree;
    private String tocNameTree;
    private String htmlPage;

    /**
     * this constructor creates a copy of the given object.
     * all the values are copied but a new object is created.
     * @param item the object to copy
     */
    public ContentTocItemNode(ContentTocItemNode item) {
        // The copy takes its id from item.toString(). The three string fields are shared, which is
        // harmless because strings are immutable.
        super(item.toString());

        nameTree = item.nameTree;
        tocNameTree = item.tocNameTree;
        htmlPage = item.htmlPage;
    }

    /**
     * This constructor leaves nameTree null. Only setNameTree gives it a value.
     */
    public ContentTocItemNode(String idTree, String htmlPage, String tocNameTree) {
        super(idTree);
        this.htmlPage = htmlPage;
        this.tocNameTree = tocNameTree;
    }

    /**
     * used get a name (like id), which left of identification
     * for this objects.
     * @return name string of this object.
     */
    public String getNameTree() {
        return nameTree;
    }

    /**
     * this method used for set name of ToC Items.
     * @param nameTree this param is the name of the object(like a id) and the fetched into
     *                 field of this object.
     */
    public void setNameTree(String nameTree) {
        this.nameTree = nameTree;
    }

    /**
     * this method returns the name of this item as shown in the toc.
     * @return the toc name of this item.
     */
    public String getTocNameTree() {
        return tocNameTree;
    }

    /**
     * used for set the toc name of this object.
     * @param tocNameTree the name of this item as shown in the toc.
     */
    public void setTocNameTree(String tocNameTree) {
        this.tocNameTree = tocNameTree;
    }

    /**
     * this methods return the html page of this item.
     * @return the html page string.
     */
    public String getHtmlPage() {
        return htmlPage;
    }

    /**
     * this method for set the html page of this item.
     * @param htmlPage the html page of this item.
     */
    public void setHtmlPage(String htmlPage) {
        this.htmlPage = htmlPage;
    }
}
