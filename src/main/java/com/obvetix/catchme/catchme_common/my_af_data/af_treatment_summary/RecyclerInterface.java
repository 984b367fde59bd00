package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.support.v7.widget.RecyclerView;

/**
 * This interface will define method required to implement for an adapter
 * to enable undo functionality
 */
public interface RecyclerInterface {
    /**
     * pendingRemoval marks a row so its removal can still be undone; remove takes it out.
     */
    public void pendingRemoval(int position);
    public void remove(int position);
    public int checkIfUndoOn(RecyclerView.Adapter adapter, int position);
}
