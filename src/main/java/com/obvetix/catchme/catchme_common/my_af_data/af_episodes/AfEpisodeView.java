/*
 * Callbacks for showing an AF question screen or switching to a scale.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

public interface AfEpisodeView {

    void setAfScreen(AfQuestion afQuestion);
    void switchToScale();
}
