/*
 * Common base holder for treatment manager rows, adding nothing beyond RecyclerView.ViewHolder.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AFTMHolder extends RecyclerView.ViewHolder {

    public AFTMHolder(View itemView) {
        super(itemView);
    }

}
