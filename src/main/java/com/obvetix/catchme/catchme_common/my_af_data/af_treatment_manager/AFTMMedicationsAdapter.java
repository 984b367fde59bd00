/*
 * Shows a section's medications and lets rows be swiped away with a short undo window.
 * pendingRemoval marks an item by its medId, redraws it in the undo state and posts a delayed
 * runnable that calls remove. Pressing undo cancels that runnable and clears the mark before the
 * delay ends. itemsPendingRemoval and pendingRunnable are both keyed by medId and change together.
 * remove then drops the item from the list, reports it through deleteMedication and notifies the
 * RecyclerView.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders.AFSectionMedicationItemHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.util.ArrayList;
import java.util.HashMap;

public class AFTMMedicationsAdapter extends RecyclerView.Adapter {


    private final ArrayList<PatientMedication> aftmDataHolder;
    AFMedicationClickListener afMedicationClickListener;
    /**
     * Holds one delayed removal per medId, so undo can cancel it with removeCallbacks.
     */
    HashMap<String, Runnable> pendingRunnable = new HashMap<>();
    /**
     * Items currently shown in the undo state; whether an item is here decides which branch
     * onBindViewHolder takes.
     */
    HashMap<String, PatientMedication> itemsPendingRemoval;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    boolean undoOn; //is undo on

    private static final int PENDING_REMOVAL_TIMEOUT = 1800; // 1.8 seconds
    /**
     * Created on the constructing thread, so delayed removals run on that thread's looper.
     */
    private Handler handler = new Handler(); // handler for running delayed runnables

    public AFTMMedicationsAdapter (Context context,
                                   ArrayList<PatientMedication> aftmDataHolder, AFMedicationClickListener afMedicationClickListener) {
        this.aftmDataHolder = aftmDataHolder;
        this.afMedicationClickListener = afMedicationClickListener;
        itemsPendingRemoval = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_med_item, parent, false);
        return new AFSectionMedicationItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are recycled, so each branch sets every view it shows or hides. The normal branch
        // also clears the undo button's listener, so a reused row cannot cancel another item's
        // removal.
        final PatientMedication medication = aftmDataHolder.get(position);

        if(itemsPendingRemoval.containsKey(medication.getMedId())) {
            // we need to show the "undo" state of the row
            ((AFSectionMedicationItemHolder)holder).itemView.setBackgroundColor(Color.RED);
            ((AFSectionMedicationItemHolder)holder).medLayout.setVisibility(View.GONE);
            ((AFSectionMedicationItemHolder)holder).undoButton.setVisibility(View.VISIBLE);

            ((AFSectionMedicationItemHolder)holder).undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up again with indexOf at click time, because removals
                    // above this row may have shifted it since binding.
                    Runnable pendingRemovalRunnable = pendingRunnable.get(medication.getMedId());
                    pendingRunnable.remove(medication.getMedId());
                    if (pendingRemovalRunnable != null)
                        handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(medication.getMedId());
                    // this will rebind the row in "normal" state
                    notifyItemChanged(aftmDataHolder.indexOf(medication));
                }
            });
        } else {
            // we need to show the "normal" state
            ((AFSectionMedicationItemHolder)holder).itemView.setBackgroundColor(Color.WHITE);
            ((AFSectionMedicationItemHolder)holder).medLayout.setVisibility(View.VISIBLE);
            ((AFSectionMedicationItemHolder)holder).txtAfMedName.setText(medication.getMedName());
            ((AFSectionMedicationItemHolder)holder).txtAfMedWhen.setText(medication.getWhen());
            ((AFSectionMedicationItemHolder)holder).unbindDose();
            ((AFSectionMedicationItemHolder)holder).editAfTextDose.setText(medication.getDose());
            ((AFSectionMedicationItemHolder)holder).txtAfMedSince.setText(MyDateFormatter.getMonthYear(medication.getSince()));
            ((AFSectionMedicationItemHolder)holder).bind(afMedicationClickListener, medication);
            ((AFSectionMedicationItemHolder)holder).undoButton.setVisibility(View.GONE);
            ((AFSectionMedicationItemHolder)holder).undoButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return aftmDataHolder.size();
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    /**
     * Does nothing if the item is already pending, so repeated swipes never post a second removal
     * for the same medId. For example, swiping row 2 marks it and shows undo, and after 1800 ms it
     * is removed unless undo was pressed.
     */
    public void pendingRemoval(int position) {
        final PatientMedication patientMedication = aftmDataHolder.get(position);
        if (!itemsPendingRemoval.containsKey(patientMedication.getMedId())) {
            itemsPendingRemoval.put(patientMedication.getMedId(), patientMedication);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is resolved when the timer fires, not at swipe time. If row 1 is
                    // removed in the meantime, an item swiped at position 3 is removed at position
                    // 2.
                    remove(aftmDataHolder.indexOf(patientMedication));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnable.put(patientMedication.getMedId(), pendingRemovalRunnable);
        }
    }

    /**
     * Called by the delayed runnable or directly. It clears the pending mark, removes the item,
     * tells the listener which section and medId were deleted, then notifies the RecyclerView so
     * the row animates out.
     */
    public void remove(int position) {
        PatientMedication patientMedication = aftmDataHolder.get(position);
        if (itemsPendingRemoval.containsKey(patientMedication.getMedId())) {
            itemsPendingRemoval.remove(patientMedication.getMedId());
        }
        if (aftmDataHolder.contains(patientMedication)) {
            aftmDataHolder.remove(position);
            Log.i("Med_Removed", patientMedication.getMedId());

            afMedicationClickListener.deleteMedication(patientMedication.getSection(), patientMedication.getMedId());
            notifyItemRemoved(position);
        }
    }

    /**
     * Lets callers ask whether the row at this position is currently showing undo.
     */
    public boolean isPendingRemoval(int position) {
        PatientMedication patientMedication = aftmDataHolder.get(position);
        return itemsPendingRemoval.containsKey(patientMedication.getMedId());
    }

}
