/*
 * Holder type for rate control rows, identical to its AFTMHolder base.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders;

import android.view.View;

public class RateControlHolder extends AFTMHolder {
    public RateControlHolder(View itemView) {
        super(itemView);
    }
}
