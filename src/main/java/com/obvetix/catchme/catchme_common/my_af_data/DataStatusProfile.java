/*
 * Holds a patient's email and the raw approval codes for seven data sections, filled either from a
 * data_status row or from server JSON through extractDataObject. calculateOverAllStatus and
 * calculateStatusOf turn the raw codes into the DATA_STATUS_* constants. The fields are
 * package-private so that DataStatusDbManager and the parser in this class can set them directly.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStatusProfile {

    String patientEmail;
    int stammData;
    int healthToday;
    int furtherInfo;
    int healthCondition;
    int scoreMEHRA;
    int scoreStroke;
    int medication;

    /**
     * Result codes returned by the calculate methods, and these are not the raw per-section
     * values.
     */
    public static final int DATA_STATUS_NEW = 1;
    public static final int DATA_STATUS_INCOMPLETE = 2;
    public static final int DATA_STATUS_APPROVED = 3;
    public static final int DATA_STATUS_NONE = 4;

    public DataStatusProfile(String patientEmail, int stammData, int healthToday, int furtherInfo, int healthCondition, int scoreMEHRA, int scoreStroke, int medication) {
        this.patientEmail = patientEmail;
        this.stammData = stammData;
        this.healthToday = healthToday;
        this.furtherInfo = furtherInfo;
        this.healthCondition = healthCondition;
        this.scoreMEHRA = scoreMEHRA;
        this.scoreStroke = scoreStroke;
        this.medication = medication;
    }

    public DataStatusProfile() {
    }

    public int calculateOverAllStatus() {
        int status = 0;

        // Bitwise AND of all seven codes. For example, seven 1s give 1, which means APPROVED. One
        // 0 or 2 gives 0, which means INCOMPLETE. All 3s give 3, which also means INCOMPLETE.
        int finalStatus = stammData & healthToday & furtherInfo & healthCondition & scoreMEHRA & scoreStroke & medication;

        if (finalStatus == 1) {
            status = DATA_STATUS_APPROVED;
        } else {
            status = DATA_STATUS_INCOMPLETE;
        }

        return status;
    }


    public int calculateStatusOf(String badgeId) {
        int status = 0;

        // Badge ids are matched exactly, and a null id throws NullPointerException.
        switch (badgeId) {
            case "PERSONAL_DATA_VIEW":
                status = stammData;
                break;
            case "MY_HEALTH_TODAY":
                status = healthToday;
                break;
            case "MY_FURTHER_INFO":
                status = furtherInfo;
                break;
            case "MY_HEALTH_CONDITION":
                status = healthCondition;
                break;
            case "mEHRA_SCORE_LIST":
                status = scoreMEHRA;
                break;
            case "STROKE_RIST_SCORE_LIST_VIEW":
                status = scoreStroke;
                break;
            case "MED_VIEW":
                status = medication;
                break;
            default:
                status = DATA_STATUS_NONE;
                break;
        }

        // A raw 1 becomes APPROVED and any other raw value, such as 0 or 3, becomes NEW. A raw 4
        // equals DATA_STATUS_NONE and is returned unchanged, as is an unknown badge id.
        if (status != DATA_STATUS_NONE) {
            if (status == DATA_STATUS_NEW) {
                status = DATA_STATUS_APPROVED;
            } else {
                status = DATA_STATUS_NEW;
            }
        }
        return status;
    }

    /**
     * The first four sections are read only when their value is a JSONArray, taking element 0.
     * Otherwise the field keeps its default, 0, and patientEmail stays null. A missing key throws
     * JSONException. The last three sections must be JSON objects.
     */
    public static DataStatusProfile extractDataObject(JSONObject object) throws JSONException {
        DataStatusProfile profile = new DataStatusProfile();
        JSONArray jsonArray;
        JSONObject jsonObject;

        /**
         * personal data
         */
        Object item = object.get("Stamm_Data");
        if (item instanceof JSONArray) {
            jsonArray = (JSONArray) item;
            // getJSONObject(0) throws JSONException when the array is empty.
            jsonObject = jsonArray.getJSONObject(0);

            profile.patientEmail = jsonObject.getString("USER_NAME");
            profile.stammData = jsonObject.getInt("APPROVAL_STATUS");
        }

        /**
         * further information
         */
        item = object.get("Further_Information");
        if (item instanceof JSONArray) {
            jsonArray = (JSONArray) item;
            jsonObject = jsonArray.getJSONObject(0);
            profile.furtherInfo = jsonObject.getInt("APPROVAL_STATUS");
        }

        /**
         * Health condition
         */
        item = object.get("Health_Conditions");
        if (item instanceof JSONArray) {
            jsonArray = (JSONArray) item;
            jsonObject = jsonArray.getJSONObject(0);
            profile.healthCondition = jsonObject.getInt("APPROVAL_STATUS");
        }

        /**
         * health today
         */
        item = object.get("Health_Today");
        if (item instanceof JSONArray) {
            jsonArray = (JSONArray) item;
            jsonObject = jsonArray.getJSONObject(0);
            profile.healthToday = jsonObject.getInt("APPROVAL_STATUS");
        }

        /**
         * the remaining entries are JSON objects, not arrays
         */

        item = object.getJSONObject("Medications");
        jsonObject = (JSONObject) item;
        profile.medication = jsonObject.getInt("APPROVAL_STATUS");

        item = object.getJSONObject("mEHRA_Score");
        jsonObject = (JSONObject) item;
        profile.scoreMEHRA = jsonObject.getInt("APPROVAL_STATUS");

        item = object.getJSONObject("Stroke_Risk");
        jsonObject = (JSONObject) item;
        profile.scoreStroke = jsonObject.getInt("APPROVAL_STATUS");

        return profile;
    }

}
