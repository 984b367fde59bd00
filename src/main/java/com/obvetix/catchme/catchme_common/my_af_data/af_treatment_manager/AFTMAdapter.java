/*
 * Builds the rows of the treatment manager list from a list of mixed objects, where each Integer
 * entry gives the row type. getItemViewType reads that code, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder connects only the three add-medication rows to
 * the shared click listener. The section codes 1 to 3 are also given to each add row so it knows
 * which section it adds to.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders.RateControlHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders.RhythmControlHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders.StrokePreventionHolder;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationAddItem;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders.AFMedicationHeaderHolder;

import java.util.ArrayList;

public class AFTMAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's own list rather than a copy, so item count and row types follow any
     * changes to it; this adapter sends no change notifications itself.
     */
    private ArrayList<Object> aftmDataHolder;
    AFMedicationClickListener afMedicationClickListener;

    /**
     * Section row types; the same values also tag the add-medication holders.
     */
    private final int STROKE_PREVENTION = 1;
    private final int RATE_CONTROL = 2;
    private final int RHYTHM_CONTROL = 3;

    /**
     * Codes in the 100s keep medication row types apart from the section codes 1 to 3.
     */
    private final int MED_HEADER = 101;
    private final int MED_ITEM = 102;
    private final int MED_ADD_SP = 103;
    private final int MED_ADD_RC = 104;
    private final int MED_ADD_RHYC = 105;

    /**
     * The context argument is not stored; layouts are inflated from the parent's context instead.
     */
    public AFTMAdapter (Context context,
                        ArrayList<Object> aftmDataHolder, AFMedicationClickListener afMedicationClickListener) {
        this.aftmDataHolder = aftmDataHolder;
        this.afMedicationClickListener = afMedicationClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case STROKE_PREVENTION:
                view = inflater.inflate(R.layout.layout_stroke_prevention, parent, false);
                recyclerViewHolder = new StrokePreventionHolder(view);
                break;
            case RATE_CONTROL:
                view = inflater.inflate(R.layout.layout_rate_control, parent, false);
                recyclerViewHolder = new RateControlHolder(view);
                break;
            case RHYTHM_CONTROL:
                view = inflater.inflate(R.layout.layout_rhythm_control, parent, false);
                recyclerViewHolder = new RhythmControlHolder(view);
                break;
            case MED_HEADER:
                view = inflater.inflate(R.layout.layout_af_med_table_header, parent, false);
                recyclerViewHolder = new AFMedicationHeaderHolder(view);
                break;
            // All three add rows share one layout and differ only in the section given to the
            // holder; for example, code 104 yields an add row for section 2.
            case MED_ADD_SP:
                view = inflater.inflate(R.layout.layout_add_medication, parent, false);
                recyclerViewHolder = new AFMedicationAddItem(view, STROKE_PREVENTION);
                break;
            case MED_ADD_RC:
                view = inflater.inflate(R.layout.layout_add_medication, parent, false);
                recyclerViewHolder = new AFMedicationAddItem(view, RATE_CONTROL);
                break;
            case MED_ADD_RHYC:
                view = inflater.inflate(R.layout.layout_add_medication, parent, false);
                recyclerViewHolder = new AFMedicationAddItem(view, RHYTHM_CONTROL);
                break;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Section and header rows are left as inflated; only add rows receive the listener and
        // their adapter position.
        switch (holder.getItemViewType()) {
            case MED_ADD_SP:
                ((AFMedicationAddItem)holder).bind(afMedicationClickListener, position);
                break;
            case MED_ADD_RC:
                ((AFMedicationAddItem)holder).bind(afMedicationClickListener, position);
                break;
            case MED_ADD_RHYC:
                ((AFMedicationAddItem)holder).bind(afMedicationClickListener, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return aftmDataHolder.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer entries are unboxed and used as the view type, so an entry of 103 becomes the
        // stroke prevention add row; any other object gives -1.
        return (aftmDataHolder.get(position) instanceof Integer) ? ((int)aftmDataHolder.get(position)) : -1;
    }

}
