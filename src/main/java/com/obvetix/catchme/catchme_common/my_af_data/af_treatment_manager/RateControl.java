/*
 * Plain holder: a flag plus heart rate, lvef and target rate.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

public class RateControl {

    boolean kindOfRateControl;

    int heartRate;
    int lvef;
    int targetHeartRate;
}
