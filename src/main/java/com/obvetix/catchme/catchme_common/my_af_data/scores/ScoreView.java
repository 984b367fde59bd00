/*
 * Empty interface with no methods; setScoreContext takes one as a parameter.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

public interface ScoreView {

}
