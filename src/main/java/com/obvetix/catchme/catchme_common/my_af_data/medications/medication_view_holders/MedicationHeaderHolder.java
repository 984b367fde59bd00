/*
 * Row holder for a medication header row; it keeps no views and only wraps the row view.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders;

import android.view.View;

public class MedicationHeaderHolder extends MainMedicationViewHolder {
    public MedicationHeaderHolder(View itemView) {
        super(itemView);


    }
}
