/*
 * Walks the leaves of a TreeViewNode tree in order, forward or backward. next and previous ask the
 * cursor for a sibling; when none exists they climb to the parent and retry, and on reaching the
 * node named Root they restore the cursor and signal the end. A sibling with children is replaced
 * by its first leaf going forward, or by its last leaf going back.
 */
package com.brimemex.utility.utils.toclib;

import android.util.Log;

import java.util.ArrayList;

public class ContentNavigator<E extends TreeViewNode> {

    /**
     * The backup keeps the last position handed out, so a walk that climbs to Root can put the
     * cursor back.
     */
    private E CurrentNode, CurrentNodeBackup;
	private static final String TAG = "ContentNavi/reporting";
	
    public ContentNavigator() {


    }

    public ContentNavigator(E node) {

        if(node.isLeaf()) {

            CurrentNode = node;

        }
        else

            CurrentNode = findFirstLeafNode(node);
        // The backup is set to the argument, not to the leaf found under it.
        CurrentNodeBackup=node;

    }

    public void setRootNode(TreeViewNode root) {

        // getFirstChild throws LeafElementException when the root has no children; the backup is
        // left unchanged.
        CurrentNode = findFirstLeafNode((E) root.getFirstChild());

    }

    protected E findFirstLeafNode(E node) {

        if (node.isLeaf())

            return node;

        return findFirstLeafNode((E) node.getFirstChild());

    }
    protected E findLastLeafNode(E node) {

        if (node.isLeaf())

            return node;

        return findLastLeafNode((E) node.getLastChild());

    }

    /**
     * flag true lands on the last leaf under node, false on the first.
     */
    public void setCurrentNode(E node, boolean flag) {

        if (node.isLeaf()) CurrentNode = node;

        else {
            if (flag) {

                CurrentNode = (E) findLastLeafNode(node);
            } else {

                CurrentNode = (E) findFirstLeafNode(node);
            }
        }
        CurrentNodeBackup = CurrentNode;
    }

    public E getCurrentNode() {
        return CurrentNode;
    }

    public void setCurrentNode(E node) {

        if (node.isLeaf()) CurrentNode = node;

        else {

            CurrentNode = (E) findFirstLeafNode(node);

        }
        CurrentNodeBackup = CurrentNode;
    }

    /**
     * With top nodes 1{1.1, 1.2} and 2{2.1}, cursor 1.2 has no next sibling, so the cursor climbs
     * to 1, the retry finds 2, and 2 is replaced by its first leaf 2.1.
     */
    public E next() throws EndOfGuidelineContentException {

        TreeViewNode next = null;

        try {

            next = (TreeViewNode) CurrentNode.nextSibling();

        } catch (LastChildReached e) {

            Log.i(TAG, e.toString());

            CurrentNode = (E) CurrentNode.getParent();

            // Reset so the cursor does not stay on Root after the end is reported.
            if (CurrentNode.getNameTree().equals("Root")) {

                                CurrentNode = CurrentNodeBackup;
                throw new EndOfGuidelineContentException();

            }
            return (E) next();

        }
        if (!next.isLeaf())

            next = findFirstLeafNode((E) next);


        CurrentNode = (E) next;
        CurrentNodeBackup = CurrentNode;
        return (E) next;

    }


    /**
     * Climbs from the given node without moving the cursor, though the result still becomes the
     * backup.
     */
    public E next(E node) throws EndOfGuidelineContentException {

        TreeViewNode next = null;

        try {
         
      next = (TreeViewNode) node.nextSibling();    
        } catch (LastChildReached e) {
        
       Log.i(TAG, e.toString());

            if (node.getParent().getNameTree().equals("Root")) {

                throw new EndOfGuidelineContentException();

            }
            return (E) next((E) node.getParent());

        }

        if (!next.isLeaf())

            next = findFirstLeafNode((E) next);


        CurrentNodeBackup = (E) next;
        return (E) next;

    }


    /**
     * A true result may leave the cursor on an ancestor that has a next sibling, e.g. 1 after 1.2;
     * the following next continues from there.
     */
    public boolean hasNext() {

        try {

            CurrentNode.nextSibling();

        } catch (LastChildReached e) {
             CurrentNode = (E) CurrentNode.getParent();

            if (CurrentNode.getNameTree().equals("Root")){

                CurrentNode = CurrentNodeBackup;
                return false;
            }
            return hasNext();

        }

        return true;

    }

    /**
     * Mirror of next, entering each earlier section through its last leaf.
     */
    public E previous() throws EndOfGuidelineContentException {

        TreeViewNode previous = null;

        try {

            previous = (TreeViewNode) CurrentNode.previousSibling();

        } catch (FirstChildReached e) {
        	Log.i(TAG, e.toString());

            CurrentNode = (E) CurrentNode.getParent();
            
            if (CurrentNode.getNameTree().equals("Root")){
            	CurrentNode = CurrentNodeBackup;
                throw new EndOfGuidelineContentException();
            	
            }
            return (E) previous();

        }
     

        if (!previous.isLeaf())

            previous = findLastLeafNode((E) previous);


        CurrentNode = (E) previous;
        CurrentNodeBackup = CurrentNode;
        
        return (E) previous;

    }


    public E previous(E node) throws EndOfGuidelineContentException {

        TreeViewNode previous = null;

        try {

            previous = (TreeViewNode) node.previousSibling();

        }catch (FirstChildReached e) {
            Log.i(TAG, e.toString());

            if (node.getParent().getNameTree().equals("Root")) {

                throw new EndOfGuidelineContentException();

            }
            return (E) previous((E) node.getParent());

        }
        if (!previous.isLeaf())

            previous = findLastLeafNode((E) previous);


        CurrentNodeBackup = (E) previous;
        return (E) previous;

    }

    public boolean hasPrevious() {

        try {

            CurrentNode.previousSibling();

        } catch (FirstChildReached e) {
        	Log.i(TAG, e.toString());
            CurrentNode = (E) CurrentNode.getParent();

            if (CurrentNode.getNameTree().equals("Root")){

                CurrentNode = CurrentNodeBackup;
                return false;
            }
            return hasPrevious();

        }

        return true;

    }

    public String getGuidelineID() {
        return getGuidelineID(CurrentNode);
    }

    /**
     * Climbs until the node's parent has no parent; for 2.1.3 under Root that is node 2, whose id
     * is returned.
     */
    public String getGuidelineID(TreeViewNode node) {
        if (node.getParent().getParent() == null){
            return node.getGuidelineId();
        }
        return getGuidelineID(node.getParent());
    }

    /**
     * If next still throws, the stack trace is printed and the leaves gathered so far are
     * returned.
     */
    public static <T extends TreeViewNode> ArrayList<T> getAllLeafNode(TreeViewNode treeView) {

        ArrayList<T> nodes = new ArrayList<T>();
        ContentNavigator<T> navigator = new ContentNavigator<T>((T) treeView);
        try {
            nodes.add((T) navigator.getCurrentNode());

            while (navigator.hasNext()) {
                nodes.add((T) navigator.next());
            }
        } catch (EndOfGuidelineContentException e) {
            e.printStackTrace();
        }
        return nodes;
    }

}
