/*
 * Shows a mixed list in one RecyclerView, where each entry's Java type picks its row type. Integer
 * entries name a row type directly, Strings become titles, AfComments becomes the comment box and
 * PatientMedication becomes a medication row. Edits and deletions go to AFMedicationClickListener.
 * Deletion takes two steps: pendingRemoval marks a row by a medId#section key and redraws it in an
 * undo state. A Handler then runs remove after a delay unless the undo button cancels it first,
 * and remove drops the entry from the list the caller passed in and tells the listener.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AfComments;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationAddItem;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationCommentHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationHeaderHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationItemHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationTitleHolder;
import com.obvetix.catchme.catchme_common.my_af_data.medications.Medication;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.util.ArrayList;
import java.util.HashMap;

public class AFMedicationAdapter extends RecyclerView.Adapter {

    /**
     * Row type codes; an Integer placed in the list is returned unchanged as its type, so it must
     * equal one of these (2 for the header, 4 for the add row) to get a matching layout.
     */
    private final int MED_ITEM = 99;
    private final int MED_HEADER = 2;
    private final int MED_TITLE = 1;
    private final int MED_COMMENT = 3;
    private final int MED_ADD_OTHER = 4;
    private final int MED_ITEM_AF = 5;

    //Define for interactivity and deletion
    AFMedicationClickListener medClickListener;
    /**
     * Keys are medId + "#" + section, e.g. medId "12" in section 4 gives "12#4", so the same id in
     * two sections is tracked separately.
     */
    HashMap<String, Medication> itemsPendingRemoval;
    boolean undoOn;
    private Handler handler;
    /**
     * Delayed removal tasks under the same keys, kept so the undo button can cancel them with
     * handler.removeCallbacks.
     */
    HashMap<String, Runnable> pendingRunnable = new HashMap<>();
    /**
     * Delay before a marked row is actually removed; undo must be pressed within it.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 1800; //milliseconds

    //Contain items holder
    ArrayList<Object> medicationsView;

    public AFMedicationAdapter(ArrayList<Object> medicationsView, AFMedicationClickListener medClickListener) {
        // The Handler binds to the constructing thread's looper, so that thread must have one, and
        // delayed removals run on it.
        this.handler = new Handler();
        // Kept by reference: remove edits this same list, so the caller's list loses deleted
        // entries too.
        this.medicationsView = medicationsView;

        //Define interaction behaviours
        this.medClickListener = medClickListener;
        itemsPendingRemoval = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // MED_ITEM and MED_ITEM_AF share a layout and holder class; they differ only in binding,
        // where just MED_ITEM rows can show the undo state.
        switch (viewType) {
            case MED_TITLE:
                view = inflater.inflate(R.layout.layout_medication_title, parent, false);
                viewHolder = new AFMedicationTitleHolder(view);
                break;
            case MED_HEADER:
                view = inflater.inflate(R.layout.layout_af_med_table_header, parent, false);
                viewHolder = new AFMedicationHeaderHolder(view);
                break;
            case MED_COMMENT:
                view = inflater.inflate(R.layout.layout_comment_holder, parent, false);
                viewHolder = new AFMedicationCommentHolder(view);
                break;
            case MED_ADD_OTHER:
                view = inflater.inflate(R.layout.layout_add_medication, parent, false);
                viewHolder = new AFMedicationAddItem(view, MED_ADD_OTHER);
                break;
            case MED_ITEM_AF:
                view = inflater.inflate(R.layout.layout_med_item, parent, false);
                viewHolder = new AFMedicationItemHolder(view);
                break;
            case MED_ITEM:
                view = inflater.inflate(R.layout.layout_med_item, parent, false);
                viewHolder = new AFMedicationItemHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case MED_HEADER:
                break;

            case MED_ADD_OTHER:
                AFMedicationAddItem afMedicationAddItem = (AFMedicationAddItem) holder;
                afMedicationAddItem.bind(medClickListener, position);
                break;

            case MED_ITEM:
                final PatientMedication medication = (PatientMedication) medicationsView.get(position);
                final AFMedicationItemHolder finalItemHolder = (AFMedicationItemHolder) holder;
                // A marked row hides its fields behind a red background and an undo button; the
                // click re-finds the row with indexOf because its position may have shifted since
                // binding.
                if (itemsPendingRemoval.containsKey(medication.getMedId()+"#"+medication.getSection())) {
                    // we need to act differently here if user wants to undo the delete process

                    // we need to show the "undo" state of the row
                    finalItemHolder.itemView.setBackgroundColor(Color.RED);
                    finalItemHolder.medLayout.setVisibility(View.GONE);
                    finalItemHolder.undoButton.setVisibility(View.VISIBLE);
                    finalItemHolder.undoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // user wants to undo the removal, let's cancel the pending task
                            Runnable pendingRemovalRunnable = pendingRunnable.get(medication.getMedId()+"#"+medication.getSection());
                            pendingRunnable.remove(medication.getMedId()+"#"+medication.getSection());
                            // Cancelling the runnable and clearing the mark stops the pending
                            // remove; notifyItemChanged then rebinds the row in the normal state.
                            if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                            itemsPendingRemoval.remove(medication.getMedId()+"#"+medication.getSection());
                            // this will rebind the row in "normal" state
                            notifyItemChanged(medicationsView.indexOf(medication));
                        }
                    });
                } else {
                    // we need to show the "normal" state
                    // fill table
                    finalItemHolder.itemView.setBackgroundColor(Color.WHITE);
                    finalItemHolder.medLayout.setVisibility(View.VISIBLE);
                    finalItemHolder.txtAfMedName.setText(medication.getMedName());
                    finalItemHolder.txtAfMedWhen.setText(medication.getWhen());
                    // Detach the dose watcher first so the setText calls below do not report the
                    // stored dose through the previous binding; bind then attaches a new watcher
                    // after the text is in place.
                    finalItemHolder.unbindDose();
                    finalItemHolder.editAfTextDose.setText(medication.getDose());
                    // An empty dose or the literal text "null" displays as a blank field.
                    if (medication.getDose().equals("") || medication.getDose().equals(null) || medication.getDose().equals("null") ){
                        finalItemHolder.editAfTextDose.setText("");
                    } else {finalItemHolder.editAfTextDose.setText(medication.getDose());}
                    if (medication.getWhen().equals("") || medication.getWhen().equals(null) || medication.getWhen().equals("null") ){
                        finalItemHolder.txtAfMedWhen.setText("");
                    } else {finalItemHolder.txtAfMedWhen.setText(medication.getWhen());}
                    finalItemHolder.txtAfMedSince.setText(MyDateFormatter.getMonthYear(medication.getSince()));
                    finalItemHolder.bind(medClickListener,medication);
                    //Hide the undo button in the normal state
                    finalItemHolder.undoButton.setVisibility(View.GONE);
                    // Holders are recycled, so the undo button and its handler must be cleared
                    // here or a holder last used for a marked row would keep them.
                    finalItemHolder.undoButton.setOnClickListener(null);
                }
                break;

            case MED_TITLE:
                AFMedicationTitleHolder titleHolder = (AFMedicationTitleHolder) holder;
                // The String entry is itself the title text.
                titleHolder.txtViewTitle.setText((String) medicationsView.get(position));
                break;


            case MED_COMMENT:
                AFMedicationCommentHolder commentHolder = (AFMedicationCommentHolder) holder;
                commentHolder.bind(medClickListener);
                AfComments comments = (AfComments) medicationsView.get(position);
                commentHolder.editTextComment.setText(comments.comments);
                break;

            case MED_ITEM_AF:
                // AF rows always bind in the normal state; they have no undo branch, so a pending
                // mark on one is not shown, though pendingRemoval's delayed remove still runs for
                // it.
                final PatientMedication medicationItem = (PatientMedication) medicationsView.get(position);
                final AFMedicationItemHolder itemHolder = (AFMedicationItemHolder) holder;
                itemHolder.itemView.setBackgroundColor(Color.WHITE);
                itemHolder.medLayout.setVisibility(View.VISIBLE);
                itemHolder.txtAfMedName.setText(medicationItem.getMedName());
                itemHolder.unbindDose();
                if (medicationItem.getDose().equals("") || medicationItem.getDose().equals(null) || medicationItem.getDose().equals("null") ){
                    itemHolder.editAfTextDose.setText("");
                } else {itemHolder.editAfTextDose.setText(medicationItem.getDose());}
                if (medicationItem.getWhen().equals("") || medicationItem.getWhen().equals(null) || medicationItem.getWhen().equals("null") ){
                    itemHolder.txtAfMedWhen.setText("");
                } else {itemHolder.txtAfMedWhen.setText(medicationItem.getWhen());}
                itemHolder.txtAfMedSince.setText(MyDateFormatter.getMonthYear(medicationItem.getSince()));
                itemHolder.bind(medClickListener,medicationItem);
                //Hide the undo button in the normal state
                itemHolder.undoButton.setVisibility(View.GONE);
                itemHolder.undoButton.setOnClickListener(null);
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return medicationsView.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Checks run in order: Integer, String, AfComments, then PatientMedication; any other
        // object yields -1.
        if (medicationsView.get(position) instanceof Integer) {
            return (Integer) medicationsView.get(position);
        } else if (medicationsView.get(position) instanceof String) {
            return MED_TITLE;
        } else if (medicationsView.get(position) instanceof AfComments){
            return MED_COMMENT;
        } else if (medicationsView.get(position) instanceof PatientMedication) {
            int section_id = ((PatientMedication) medicationsView.get(position)).getSection();
            // Section 4 holds other medications, the same split AFSummary makes: section 4 gives
            // MED_ITEM (99), section 1 gives MED_ITEM_AF (5).
            if (section_id == 4){
                return MED_ITEM; // OTHER MEDICATIONS
            } else {
                return MED_ITEM_AF;
            }
        }

        return -1;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    //Define interaction
    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }


    /**
     * A second call for an already marked key does nothing, so one row gets only one delayed
     * removal. The runnable captures the item and looks up its index only when it runs, because
     * rows removed in the meantime shift positions.
     */
    public void pendingRemoval(final int position) {

        final PatientMedication item = (PatientMedication) medicationsView.get(position);
        if (!itemsPendingRemoval.containsKey(item.getMedId()+"#"+item.getSection())) {
            itemsPendingRemoval.put(item.getMedId()+"#"+item.getSection(),item);
            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    remove(medicationsView.indexOf(item)); //We need to use index of item list to get final right position
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnable.put(item.getMedId()+"#"+item.getSection(),pendingRemovalRunnable);
        }

    }

    /**
     * Clears any pending mark, then removes the entry at position and reports deleteMedication
     * with its section and id before notifying the view.
     */
    public void remove(int position) {

        PatientMedication medication = (PatientMedication) medicationsView.get(position);
        if (itemsPendingRemoval.containsKey((medication.getMedId()+"#"+medication.getSection()))) {
            itemsPendingRemoval.remove((medication.getMedId()+"#"+medication.getSection()));
        }

        if (medicationsView.contains(medication)) {
            medicationsView.remove(position);
            medClickListener.deleteMedication(medication.getSection(),medication.getMedId());
            notifyItemRemoved(position);
        }
    }

    /**
     * True while the row's key is marked, that is between pendingRemoval and either undo or
     * remove.
     */
    public boolean isPendingRemoval(int position) {
        PatientMedication medication = (PatientMedication) medicationsView.get(position);
        return itemsPendingRemoval.containsKey((medication.getMedId()+"#"+medication.getSection()));
    }

}
