/*
 * Static lookups that gather one patient's stored data from the section managers, so a caller
 * needs only a Context and an email or a patient id. The email-based methods first resolve the
 * patient's unique id through PersonalDataBaseManager and then query by that id. Every call builds
 * fresh manager objects, and no state is kept between calls.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import android.content.Context;

import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayECGDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayEchoDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayLabValuesDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.Score;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;

public class InterconnectionManager {

    public static Patient getPersonalData(String emailAddress, Context context) {
        return PersonalDataBaseManager.getInstance(context).getPersonalData(emailAddress);
    }

    /**
     * Queries the ECG, echo and lab value managers with the same id and puts the three results
     * into one MyHealthTodayObj.
     */
    public static MyHealthTodayObj getHealthToday(int selectedPatientId, Context context) {
        HealthTodayLabValuesDbManager labValuesDbManager = new HealthTodayLabValuesDbManager(context);
        HealthTodayEchoDbManager echoDbManager = new HealthTodayEchoDbManager(context);
        HealthTodayECGDbManager ecgDbManager = new HealthTodayECGDbManager(context);

        MyHealthTodayObj healthTodayObj = new MyHealthTodayObj();
        healthTodayObj.setEcgValues(ecgDbManager.getEcgValues(selectedPatientId));
        healthTodayObj.setEchoValues(echoDbManager.getEchoValues(selectedPatientId));
        healthTodayObj.setLabValues(labValuesDbManager.getLabValues(selectedPatientId));

        return healthTodayObj;
    }

    public static HealthConditionProfile getHealthCondition(String email, Context context) {
        HealthConditionDbHandler dbHandler = new HealthConditionDbHandler(context);
        // The email is turned into the numeric unique id before the health condition query,
        // because that handler is keyed by id.
        return dbHandler.query(PersonalDataBaseManager.getInstance(context).getPatientUniqueId(email));
    }

    public static FurtherInfoProfile getFurtherInfo(String email, Context context) {
        FurtherInfoDbHandler furtherInfoDbHandler = new FurtherInfoDbHandler(context);
        return furtherInfoDbHandler.queryInfo(PersonalDataBaseManager.getInstance(context).getPatientUniqueId(email));
    }

    /**
     * Differs from getSymptomScore only in the score type code passed to getLastScore.
     */
    public static Score getStrokeRiskScore(int uniquePatientId, Context context) {
        ScoreDbManager dbHandler = new ScoreDbManager(context);
        // score type 2: stroke risk
        return dbHandler.getLastScore(uniquePatientId, 2);
    }

    public static Score getSymptomScore(int patientUniqueID, Context context) {
        ScoreDbManager dbHelper = new ScoreDbManager(context);
        // score type 1: symptom score
        return dbHelper.getLastScore(patientUniqueID, 1);
    }
}
