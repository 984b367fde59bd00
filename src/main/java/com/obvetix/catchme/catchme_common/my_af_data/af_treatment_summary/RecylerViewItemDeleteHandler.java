package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AFTMRecyclerDeleteHandler;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AFTMRecyclerInterface;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

/**
 * Left-swipe deletion for the summary's medication rows: the treatment manager's handler, with the
 * section dropped from the calls to the host.
 */
public class RecylerViewItemDeleteHandler extends AFTMRecyclerDeleteHandler {

    public RecylerViewItemDeleteHandler(Context context, final RecyclerInterface recyclerInterface) {
        super(context, new AFTMRecyclerInterface() {
            @Override
            public void pendingRemoval(int pos, int afSection) {
                recyclerInterface.pendingRemoval(pos);
            }

            @Override
            public void remove(int pos, int afSection) {
                recyclerInterface.remove(pos);
            }

            @Override
            public int checkIfUndoOn(RecyclerView.Adapter recyclerViewAdapter, int pos, int afSection) {
                // Only medication rows swipe: pendingRemoval takes the row as a PatientMedication.
                if (!(((AFMedicationAdapter) recyclerViewAdapter).medicationsView.get(pos) instanceof PatientMedication))
                    return 0;
                return recyclerInterface.checkIfUndoOn(recyclerViewAdapter, pos);
            }
        }, 0);
    }
}
