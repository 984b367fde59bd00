package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;

/**
 * Add row of one section. Every click reports the section it was built with and the row's
 * position to onAddItemClick.
 */
public class AFMedicationAddItem extends RecyclerView.ViewHolder {

    LinearLayout medLayout;
    int section;

    public AFMedicationAddItem(View itemView, int section) {
        super(itemView);
        this.section = section;

        medLayout = (LinearLayout) itemView.findViewById(R.id.llAddMed);
    }

    public void bind(final AFMedicationClickListener listener, final int position) {
        medLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddItemClick(section, position);
            }
        });
    }
}
