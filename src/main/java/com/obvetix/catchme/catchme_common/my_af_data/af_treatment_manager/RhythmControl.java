/*
 * Per-item integer fields start at -1 rather than Java's default 0, and a map links integer keys
 * to result text.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import java.util.HashMap;

public class RhythmControl {

    int amiodarone = -1;
    int dronedorone = -1;
    int flecainide = -1;
    int propafenone = -1;
    int soltalol = -1;
    int catheterAblation = -1;
    int signsOfFluidOverload = -1;

    HashMap<Integer, String> rhythmControlResults = new HashMap<>();
}
