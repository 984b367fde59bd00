/*
 * Callback interface with one method taking a clicked item's date.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

public interface ScoreClickListener {
    void onItemClick(String date);
}
