/*
 * Lets a caller react when an item, given as a String, is clicked.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

public interface AfEpisodeClickListener {
    void onItemClick(String item);
}
