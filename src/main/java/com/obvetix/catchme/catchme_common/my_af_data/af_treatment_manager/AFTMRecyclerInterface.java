/*
 * Lets the swipe handler ask whether a row may be swiped (0 blocks it) and pass on removals, each
 * tagged with afSection.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.support.v7.widget.RecyclerView;

public interface AFTMRecyclerInterface {
    void pendingRemoval(int pos, int afSection);
    void remove(int pos, int afSection);
    int checkIfUndoOn(RecyclerView.Adapter recyclerViewAdapter, int pos, int afSection);
}
