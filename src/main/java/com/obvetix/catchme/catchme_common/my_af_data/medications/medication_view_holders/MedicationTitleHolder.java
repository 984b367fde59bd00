/*
 * Row holder for a medication title row; it looks up the title TextView once so callers can set
 * its text directly.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders;

import android.view.View;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

public class MedicationTitleHolder extends MainMedicationViewHolder {

    public TextView txtViewTitle;

    public MedicationTitleHolder(View itemView) {

        super(itemView);

        txtViewTitle = (TextView)itemView.findViewById(R.id.textViewMedTitle);

    }
}
