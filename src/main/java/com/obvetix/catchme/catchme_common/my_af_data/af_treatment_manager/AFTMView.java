/*
 * Callbacks through which treatment results reach a screen, mostly as ready-made strings. These
 * include symptom scores with popup text ids, kidney values, stroke and bleeding risk, and rate,
 * anticoagulation and rhythm control results. setInterconnections hands over the health, daily
 * health, further info and patient objects together.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

public interface AFTMView {

    void initSymptomScore(int[] popupText);

    void setSymptomScores(int scoreNumber, String score, int[] popupText, int btnTestId);

    void setGFR(String GFR);

    void setSerumCreatinine(String serumCreatinine);

    void setStrokeRiskScore(String strokeRiskScore);

    void setBleedingRisk(String bleedingRisk);

    void setRateControl(String rateControl);

    void setAntiCogResult(String antiCogResult);

    void setRhythmControlResult(String antiCogResult);

    void setInterconnections(HealthConditionProfile healthCondition, MyHealthTodayObj myHealthToday, FurtherInfoProfile furtherInfo, Patient patient);

}
