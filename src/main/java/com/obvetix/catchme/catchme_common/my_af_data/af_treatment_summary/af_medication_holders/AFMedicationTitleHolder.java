/*
 * Looks up the section title view once, when the holder is created; this class never sets its
 * text, so callers must fill txtViewTitle.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

/**
 * Section title row of the medication list.
 */
public class AFMedicationTitleHolder extends RecyclerView.ViewHolder {

    public TextView txtViewTitle;

    public AFMedicationTitleHolder(View itemView) {
        super(itemView);

        // This is null if the inflated layout has no textViewMedTitle.
        txtViewTitle = (TextView) itemView.findViewById(R.id.textViewMedTitle);
    }
}
