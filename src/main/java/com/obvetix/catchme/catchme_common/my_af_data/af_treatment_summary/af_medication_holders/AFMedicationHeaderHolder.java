package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Column header row of a medication table; it binds no views.
 */
public class AFMedicationHeaderHolder extends RecyclerView.ViewHolder {

    public AFMedicationHeaderHolder(View itemView) {
        super(itemView);
    }
}
