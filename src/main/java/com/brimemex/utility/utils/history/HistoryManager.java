/*
 * Keeps one shared back/forward navigation trail: save appends HistoryPiece entries to list, and
 * previous/next move currentPointer over it, returning the piece there. The two flags set before a
 * save change where the pointer lands, and the save clears them after use.
 */
package com.brimemex.utility.utils.history;

import java.util.LinkedList;

public class HistoryManager {
    private static final boolean MULTIPLE_INSTANCE = false;
    private static HistoryManager instance;
    public LinkedList<HistoryPiece> list = new LinkedList<>();
    private int currentPointer = 0;
    private boolean saveOnHistoryBack;
    private boolean inPageLink;

    public static HistoryManager getInstance() {
        if (instance == null)
            instance = new HistoryManager();
        return instance;

    }

    public void flush() {
        list.clear();
        currentPointer = 0;
    }

    private HistoryManager() {
    }

    /**
     * Drops the oldest entry once more than 30 are held, so the list stays at most 31 long, and
     * replaces the last entry if it has the same viewId. Example: saving another B onto [A, B]
     * gives [A, B] with the new piece last and the pointer at 2, one past the end, so previous()
     * returns that piece. With saveOnHistoryBack set, the pointer stays where removeLast left it,
     * at 1.
     */
    public void save(HistoryPiece piece) {
        if (list.size() > 30) {
            list.removeFirst();
        }
        if (!list.isEmpty() && list.getLast().viewId.equals(piece.viewId)) {
            removeLast();
        }
        if (inPageLink) {
            addPiece(piece);
            currentPointer = list.size();
            inPageLink = false;
        } else {
            addPiece(piece);
        }

        if (!saveOnHistoryBack)
            currentPointer = list.size();
        saveOnHistoryBack = false;
    }

    public boolean hasNext() {
        return currentPointer < list.size() - 1;
    }

    /**
     * Advances the pointer before reading, so the pointer moves even when the index is past the
     * end and null is returned; hasNext checks that the next index exists.
     */
    public HistoryPiece next() {
        HistoryPiece piece = null;
        try {
            piece = list.get(++currentPointer);
        } catch (IndexOutOfBoundsException e) {
        }
        return piece;
    }

    public boolean hasPrevious() {
        return currentPointer > 0;
    }

    public HistoryPiece previous() {
        HistoryPiece piece = null;
        try {
            piece = list.get(--currentPointer);
        } catch (IndexOutOfBoundsException e) {
        }
        return piece;
    }

    private void addPiece(HistoryPiece piece) {
        list.add(piece);
    }

    private HistoryPiece removePiece(int index) {
        if (list.isEmpty()) return null;
        // shift the pointer back when a piece at or before it is removed
        if (currentPointer >= index)
            currentPointer = currentPointer - 1;
        return list.remove(index);
    }

    private HistoryPiece removeLast() {
        if (list.isEmpty()) return null;
        currentPointer = list.size() - 1;
        return list.removeLast();
    }

    private void cloneAtTail(int index) {
        if (index >= list.size()) return;

        HistoryPiece piece = list.get(index);
        addPiece(piece);
    }

    private boolean removeDuplicates(HistoryPiece piece) {
        int index = list.indexOf(piece);
        while (index != -1) {
            removePiece(index);
            index = list.indexOf(piece);
        }
        return false;
    }

    public void setSaveOnHistoryBack(boolean saveOnHistoryBack) {
        this.saveOnHistoryBack = saveOnHistoryBack;

    }

    public void setInPageLink(boolean inPageLink) {
        this.inPageLink = inPageLink;
    }

    public boolean isInPageLink() {
        return inPageLink;
    }
}
