/*
 * Two callbacks: clear focus, and check a systolic blood pressure value.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

public interface IClearFocus {
    void clearFocus();
    void checkHypertension(int systolicBP);
}
