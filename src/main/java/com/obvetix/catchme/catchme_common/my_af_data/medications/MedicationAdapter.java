/*
 * Drives a RecyclerView from one mixed list. Integer entries stand for header, title and add rows
 * by their type code, and PatientMedication entries are medication rows. getItemViewType turns
 * each entry into a view type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Deleting a row takes two steps: pendingRemoval marks the row and
 * redraws it red with an undo button, then a delayed Runnable calls remove. remove drops the row
 * from the list and reports it through deleteMedication, unless the undo button cancels the
 * Runnable first.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders.MainMedicationViewHolder;
import com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders.MedicationAddItem;
import com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders.MedicationHeaderHolder;
import com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders.MedicationItemHolder;
import com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders.MedicationTitleHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list is shared with the caller and remove edits it in place. Entries are expected to be
     * Integer type codes from the constants below or PatientMedication objects.
     */
    ArrayList<Object> medicationsView;

    /**
     * An Integer entry is used directly as its view type, so the list must hold these exact
     * values; for example, Integer 2 gives the AF title row.
     */
    private final int MED_ITEM=99;
    private final int MED_HEADER=1;
    private final int MED_TITLE_AF =2;
    private final int MED_TITLE_OTHER =3;
    private final int MED_ADD_AF = 4;
    private final int MED_ADD_OTHER = 5;
    boolean undoOn;
    /**
     * Keys are medId + "#" + section, for example "42#1", so the same medication listed in two
     * sections is tracked separately. The values are the rows now in the undo state.
     */
    HashMap<String,Medication> itemsPendingRemoval;
    private static final int PENDING_REMOVAL_TIMEOUT = 1800; // milliseconds
    /**
     * Uses the same medId + "#" + section key as itemsPendingRemoval, so the undo click can find
     * and cancel the timer for its row.
     */
    HashMap<String,Runnable> pendingRunnable = new HashMap<>(); // map of items to pending runnable so we can cancel removal if need be

    MedicationClickListener medClickListener;
    /**
     * new Handler() needs a Looper on the thread that builds the adapter, and the delayed removals
     * run on that thread.
     */
    private Handler handler = new Handler();

    public MedicationAdapter(ArrayList<Object> medicationsView, MedicationClickListener medClickListener) {
        this.medicationsView = medicationsView;
        this.medClickListener = medClickListener;
        itemsPendingRemoval= new HashMap<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainMedicationViewHolder holder=null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType){
            case MED_HEADER:
                View header = inflater.inflate(R.layout.layout_med_table_header, parent, false);
                holder =  new MedicationHeaderHolder(header);
                break;
            case MED_TITLE_AF:
                View title = inflater.inflate(R.layout.layout_medication_title, parent, false);
                holder =  new MedicationTitleHolder(title);
                break;
            case MED_ITEM:
                View item = inflater.inflate(R.layout.layout_med_item, parent, false);
                holder =  new MedicationItemHolder(item);
                break;
            case MED_TITLE_OTHER:
                View title2 = inflater.inflate(R.layout.layout_medication_title, parent, false);
                holder =  new MedicationTitleHolder(title2);
                break;
            case MED_ADD_AF:
                View add = inflater.inflate(R.layout.layout_add_medication, parent, false);
                holder =  new MedicationAddItem(add, 1);
                break;
            case MED_ADD_OTHER:
                View add2 = inflater.inflate(R.layout.layout_add_medication, parent, false);
                holder =  new MedicationAddItem(add2, 2);
                break;


        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType())
        {
            case MED_HEADER:
                // nothing to do here
                break;
            case MED_TITLE_AF:
                ((MedicationTitleHolder)holder).txtViewTitle.setText("AF management plan");
                break;
            case MED_ITEM:
                final MedicationItemHolder itemHolder = (MedicationItemHolder)holder;
                final PatientMedication medication = (PatientMedication)medicationsView.get(position);
                // Holders are recycled, so both branches reset the background, layout visibility
                // and undo button. Otherwise a reused holder could keep the red undo look of
                // another row.
                if (itemsPendingRemoval.containsKey(medication.medId+"#"+medication.getSection())) {
                    // we need to show the "undo" state of the row
                    itemHolder.itemView.setBackgroundColor(Color.RED);
                    itemHolder.medLayout.setVisibility(View.GONE);
                    itemHolder.undoButton.setVisibility(View.VISIBLE);
                    itemHolder.undoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // user wants to undo the removal, let's cancel the pending task
                            Runnable pendingRemovalRunnable = pendingRunnable.get(medication.medId+"#"+medication.getSection());
                            pendingRunnable.remove(medication.medId+"#"+medication.getSection());
                            if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                            itemsPendingRemoval.remove(medication.medId+"#"+medication.getSection());
                            // this will rebind the row in "normal" state
                            notifyItemChanged(medicationsView.indexOf(medication));

                        }
                    });
                } else {
                    // we need to show the "normal"  state
                    itemHolder.itemView.setBackgroundColor(Color.WHITE);
                    itemHolder.medLayout.setVisibility(View.VISIBLE);
                    itemHolder.txtMedName.setText(medication.medName);
                    itemHolder.unbindDose();

                    // An empty dose or the literal text "null" shows as a blank field, so the dose
                    // "null" displays as "" rather than the word.
                    if(!medication.getDose().equals("")&&!medication.getDose().equals(null)&&!medication.getDose().equals("null")) {
                        itemHolder.editTextDose.setText(medication.getDose());
                    }
                    else{
                        itemHolder.editTextDose.setText("");
                    }
                    if(!medication.getWhen().equals("")&&!medication.getWhen().equals(null)&&!medication.getWhen().equals("null")) {
                        itemHolder.txtMedWhen.setText(medication.getWhen());
                    }
                    else{
                        itemHolder.txtMedWhen.setText("");
                    }
                    itemHolder.txtMedSince.setText(MyDateFormatter.getMonthYear(medication.since));

                    itemHolder.bind(medClickListener,medication);
                    itemHolder.undoButton.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row from keeping an undo action for a
                    // medication it no longer shows.
                    itemHolder.undoButton.setOnClickListener(null);
                }
                break;
            case MED_TITLE_OTHER:
                ((MedicationTitleHolder)holder).txtViewTitle.setText("Other Medications");
                break;
            case MED_ADD_AF:
               ((MedicationAddItem)holder).bind(medClickListener);
                break;
            case MED_ADD_OTHER:
                ((MedicationAddItem)holder).bind(medClickListener);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return medicationsView.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An Integer entry carries its own type code; for example, an entry of 5 yields
        // MED_ADD_OTHER and an entry of 1 yields the header.
        if (medicationsView.get(position) instanceof Integer)
            return (int)medicationsView.get(position);
        else if (medicationsView.get(position) instanceof PatientMedication)
            return MED_ITEM;
        else
            return -1;
    }



    public boolean isUndoOn() {
        return undoOn;
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    /**
     * Does nothing if the row is already pending, so a second call never posts a second Runnable.
     * The position must hold a PatientMedication or the cast fails.
     */
    public void pendingRemoval(int position) {
        final PatientMedication item = (PatientMedication) medicationsView.get(position);
        if (!itemsPendingRemoval.containsKey(item.medId+"#"+item.getSection())) {
            itemsPendingRemoval.put(item.medId+"#"+item.getSection(),item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is found when the timer fires, since other rows may have moved
                    // this one during the 1800 ms wait.
                    remove(medicationsView.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            // The Runnable is stored so the undo button can pass it to handler.removeCallbacks
            // before it fires.
            pendingRunnable.put(item.medId+"#"+item.getSection(), pendingRemovalRunnable);
        }
    }

    /**
     * Clears any pending mark, then removes the row from the list. It tells the listener the
     * section and id before notifying the view, so the stored data and the display change
     * together.
     */
    public void remove(int position) {
        PatientMedication item = (PatientMedication) medicationsView.get(position);
        if (itemsPendingRemoval.containsKey(item.medId+"#"+item.getSection())) {
            itemsPendingRemoval.remove(item.medId+"#"+item.getSection());
        }
        if (medicationsView.contains(item)) {
            medicationsView.remove(position);
            medClickListener.deleteMedication(item.getSection(),item.medId);
            notifyItemRemoved(position);
        }
    }

    /**
     * Reports whether the row at position is showing the undo state; the position must hold a
     * PatientMedication.
     */
    public boolean isPendingRemoval(int position) {

        PatientMedication item = (PatientMedication)medicationsView.get(position);
        return itemsPendingRemoval.containsKey(item.medId+"#"+item.getSection());
    }
}
