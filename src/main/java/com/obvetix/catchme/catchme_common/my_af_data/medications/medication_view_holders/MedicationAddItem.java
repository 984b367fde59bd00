/*
 * Row holder for the "add medication" row of a section. It finds the clickable layout once, and on
 * bind it reports clicks together with the section number given at construction.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders;

import android.view.View;
import android.widget.LinearLayout;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationClickListener;

public class MedicationAddItem extends MainMedicationViewHolder{
    LinearLayout medLayout;
    int section;
    public MedicationAddItem(View itemView, int section) {
        super(itemView);
        this.section = section;

        medLayout = (LinearLayout)itemView.findViewById(R.id.llAddMed);
    }


    /**
     * Sets a fresh click listener on each call, replacing any earlier one, so rebinding never
     * stacks handlers.
     */
    public void bind(MedicationClickListener listener){
        medLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddItemClick(section);
            }
        });

    }

}
