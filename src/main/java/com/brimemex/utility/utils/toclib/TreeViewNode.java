/*
 * Links numbered nodes into a tree with a parent reference and an ordered child list. A child
 * numbered n sits at list index n - 1, so sibling lookups turn that number into list indexes and
 * report the ends with LastChildReached and FirstChildReached.
 */
package com.brimemex.utility.utils.toclib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class TreeViewNode extends Node {

	private TreeViewNode Parent;
	private ArrayList<TreeViewNode> Children = new ArrayList<TreeViewNode>();
	/**
	 * Cached flag: isLeaf() recomputes it from the child list, while getChildren reads it as
	 * stored.
	 */
	private boolean isLeaf = true;

	public TreeViewNode(String tree, String name, String page, String id, String emailContent, String guidelineId) {
		super(tree, name, page,id,emailContent,guidelineId);

	}
    public TreeViewNode(Node other){
    	super(other.getNumTree(), other.getNameTree(), other.getHtmlPage(), other.getId(),other.getEmailContent(),other.getGuidelineId());
    }

	@Override
	public TreeViewNode nextSibling() throws LastChildReached {

		try {

			// Index n - 1 holds this node, so get(n) is the next one: for 1.2, get(2) is 1.3.
			return (TreeViewNode) Parent.getChildren().get(getIndex());

		} catch (IndexOutOfBoundsException e) {

			throw new LastChildReached(toString());
		}

	}


	public boolean hasNextSibling() {
		boolean flag = false;
		try{
			Parent.getChildren().get(getIndex());
			flag = true;
		}catch(IndexOutOfBoundsException e){
			// no sibling at that position
		}
		return flag;
	}

	public boolean hasPreviousSibling() {
		boolean flag = false;
		try{
			Parent.getChildren().get(getIndex() - 2);
			flag = true;
		}catch(IndexOutOfBoundsException e){
			// no sibling at that position
		}
		return flag;
	}

	@Override
	public TreeViewNode previousSibling() throws FirstChildReached {

		try {

			// get(n - 2) is the one before; for the first child it is get(-1), which throws and
			// becomes FirstChildReached.
			return (TreeViewNode) Parent.getChildren().get(getIndex() - 2);

		} catch (IndexOutOfBoundsException e) {

			throw new FirstChildReached(toString());
		}

	}

	public TreeViewNode getFirstChild() {
		if(Children.size()==0){
			throw new LeafElementException(toString());
		}
		return Children.get(0);
	}

	public TreeViewNode getLastChild() {
		if(Children.size()==0){
			throw new LeafElementException(toString());
		}
		return Children.get(Children.size()-1);
	}

	public boolean isLastChild() {
		boolean flag = true;
		try{
			// With 3 children, index 3 is not below the count, so the node is last.
			if(Parent.getChildCount() > getIndex()) flag = false;
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			return true;
		}
		return flag;
	}

	public boolean isFirstChild() {
		boolean flag = true;
		try{
			if(1 < getIndex()) flag = false;
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			return true;
		}
		return flag;
	}

	public TreeViewNode getParent() {
		return Parent;
	}

	public void setParent(TreeViewNode parent) {
		Parent = parent;
	}

	public boolean isLeaf() {

		if ((Children!=null&&Children.size() != 0))

			isLeaf = false;

		else
			isLeaf = true;

		return isLeaf;
	}

	public void setIsLeaf(boolean isLeaf) {

		this.isLeaf = isLeaf;
	}

	/**
	 * Returns null, not an empty list, while the flag says leaf.
	 */
	public ArrayList<TreeViewNode> getChildren() {

		if (!isLeaf)

			return Children;

		return null;
	}

	public void setChildren(ArrayList<TreeViewNode> Children) {

		if (isLeaf)

			isLeaf = false;

		else if (Children==null)

			return;

		for (TreeViewNode child : Children) {

			this.Children.add(child.getIndex() - 1, child);

		}

	}

	public TreeViewNode getChildAt(int index) throws NoNodeFoundException {

		try {
			return (TreeViewNode) Children.get(index - 1);

		} catch (ArrayIndexOutOfBoundsException e) {

			throw new NoNodeFoundException(e.toString());
		}

	}

	public int getChildCount() {

		return Children.size();

	}

	public void addChild(TreeViewNode child) {

		if (isLeaf)

			isLeaf = false;

		// Does not set the child's parent, which TreeView.addChild does; a child numbered beyond
		// count + 1 makes the add throw.
		Children.add(child.getIndex() - 1, child);
	}


	public void insertChild(TreeViewNode child) {

		if (isLeaf)

			isLeaf = false;

		// Appends regardless of the child's number and sets its parent.
		Children.add(child);
		child.setParent(this);

	}


	public Enumeration<TreeViewNode> children() {

		ArrayList<TreeViewNode> list = getChildren();
		if (list == null)
			return null;
		return Collections.enumeration(list);
	}


	public String toString(){

		// Used in exception messages, so sibling exceptions report the number and page.
		return getNumTree() + "@" + getHtmlPage();
	}

}
