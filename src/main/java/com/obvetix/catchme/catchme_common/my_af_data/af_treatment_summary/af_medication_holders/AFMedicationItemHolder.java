package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders;

import android.view.View;

import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders.AFSectionMedicationItemHolder;

/**
 * Medication row of the summary list: the same row as the treatment manager's section lists.
 */
public class AFMedicationItemHolder extends AFSectionMedicationItemHolder {

    public AFMedicationItemHolder(View itemView) {
        super(itemView);
    }
}
