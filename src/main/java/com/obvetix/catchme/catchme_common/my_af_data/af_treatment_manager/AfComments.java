/*
 * Holds free-text comments, starting empty rather than null.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

public class AfComments {
    public String comments = "";
}
