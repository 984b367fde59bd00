/*
 * Shared RecyclerView.ViewHolder supertype for the medication rows; it adds nothing and only
 * passes the row view up.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MainMedicationViewHolder extends RecyclerView.ViewHolder{



    public MainMedicationViewHolder(View itemView) {
        super(itemView);
    }
}
