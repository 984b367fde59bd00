/*
 * Holds a tree of TreeViewNode under a root named Root and finds nodes by their dotted number.
 * Lookup starts at the root and follows one child per level, and addChild uses the same lookup to
 * attach each node to the parent its number names, so parents must be added before their children.
 */
package com.brimemex.utility.utils.toclib;

import java.util.ArrayList;

public class TreeView<E extends TreeViewNode> {

	TreeViewNode Root;

	public TreeView() {
		Root = new TreeViewNode("0", "Root", "", null, null,null);
	}

	public TreeView(TreeViewNode node) {

		if (node.getNameTree().equals("Root"))

			Root = node;

		else

			Root = (E) findRootNode((E) node);
	}

	protected E findRootNode(E node) {

		if (node.getNameTree().equals("Root"))

			return node;

		return (E) findRootNode((E) node.getParent());

	}

	public TreeViewNode getRootNode() {

		return Root;
	}

	public void addChildren(ArrayList<E> Children) throws NoNodeFoundException {

		for (E child : Children) {
			addChild(child);
		}

	}

	/**
	 * Children must also arrive in number order, since the parent inserts each at its index minus
	 * one.
	 */
	public void addChild(E child) throws NoNodeFoundException {

		E parent = null;

		try {

			parent = (E) getNode(child.getParentNode());
		} catch (NoNodeFoundException e) {
			e.printStackTrace();
			throw new NoNodeFoundException("Parent node not found :"
					+ child.getParentNode());
		}
		child.setParent(parent);
		parent.addChild(child);
	}

	public ArrayList<E> getChildrenOf(NumberedNode Node)
			throws LeafElementException, NoNodeFoundException {

		E parent = getNode(Node);

		if (parent.isLeaf())

			throw new LeafElementException(Node.toString());

		return (ArrayList<E>) parent.getChildren();

	}

	public ArrayList<E> getChildrenOf(String NodeString)
			throws LeafElementException, NoNodeFoundException {

		return getChildrenOf(new NumberedNode(NodeString));

	}

	public E getNode(String nodestring) throws NoNodeFoundException {

		return getNode(new NumberedNode(nodestring));
	}

	/**
	 * type counts the levels still to follow: for 1.2, type 2 first resolves Root.getChildAt(1),
	 * then that node's getChildAt(2).
	 */
	private E getNode(NumberedNode node, int type) throws NoNodeFoundException {

		if (type > 0) {

			try {


				return (E) getNode(node, type - 1).getChildAt(

				node.getLevelVlaue(type - 1));

			} catch (IndexOutOfBoundsException e) {

				throw new NoNodeFoundException(node.toString());
			}
		}

		return (E) Root;

	}

	public E getNode(NumberedNode node) throws NoNodeFoundException {

		return getNode(node, node.getLevel() + 1);

	}

	/**
	 * index is only checked to exist under parent; the result is found from Root by node alone.
	 */
	public E getNode(int index, NumberedNode node, E parent)
			throws NoNodeFoundException {

		if (parent == null)

			throw new NoNodeFoundException(node.toString());

		try {
			parent.getChildAt(index);
		} catch (IndexOutOfBoundsException e) {

			throw new NoNodeFoundException(node.toString());
		}
		return getNode(node, node.getLevel() + 1);

	}

	/**
	 * Descends to the first child of the top node's child at index + 1, then resolves node in a
	 * view built from there, whose root is the nearest ancestor named Root.
	 */
	public E getNode(int index, String node) throws NoNodeFoundException {
		TreeViewNode parentNode = Root.getChildAt(1);
		if (parentNode == null)
			throw new NoNodeFoundException(node.toString());
		try {
			TreeViewNode childNode = parentNode.getChildAt(index + 1)
					.getChildAt(1);
			TreeView<E> tree = new TreeView<E>(childNode);
			return tree.getNode(node);
		} catch (IndexOutOfBoundsException e) {
			throw new NoNodeFoundException(node.toString());
		}
	}

}
