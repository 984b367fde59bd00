/*
 * Groups a patient's echo, ECG and lab values into one object and handles them together: parsing
 * the server's Health_Today entry, building the PDF fragment and the upload parameter, and marking
 * or checking sync state across the three local tables. The fields start as freshly built objects,
 * so the wrap methods have values to write even before any setter or parser runs.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthTodayObj {

    EchoValues echoValues = new EchoValues();
    ECGValues ecgValues = new ECGValues();
    LabValues labValues = new LabValues();

    public EchoValues getEchoValues() {
        return echoValues;
    }

    public void setEchoValues(EchoValues echoValues) {
        this.echoValues = echoValues;
    }

    public ECGValues getEcgValues() {
        return ecgValues;
    }

    public void setEcgValues(ECGValues ecgValues) {
        this.ecgValues = ecgValues;
    }

    public LabValues getLabValues() {
        return labValues;
    }

    public void setLabValues(LabValues labValues) {
        this.labValues = labValues;
    }

    public String wrapDataForPdf(Context context) {
        // The lab fragment opens the 'My Health Today' array and the echo and ECG fragments follow
        // it, so the trailing ']}' pairs with that array and with the brace written here; changing
        // the order of the three calls would change where that array starts.
        return "{" +
                labValues.wrapDataForPdf(context) + "," +
                echoValues.wrapDataForPdf(context) + "," +
                ecgValues.wrapDataForPdf(context) + "]}";
    }

    /**
     * @param myHealthTodayObject
     * @throws JSONException
     */
    public static MyHealthTodayObj extractDataObject(JSONObject myHealthTodayObject) throws JSONException {

        // get throws JSONException when the key is absent, and any value that is not an array
        // makes the method return null.
        Object myHealthTodayObj = myHealthTodayObject.get("Health_Today");
        if (myHealthTodayObj instanceof JSONArray) {

            JSONArray myHealthTodayArr = (JSONArray) myHealthTodayObj;
            // Only the first array element is read, and an empty array throws JSONException. All
            // three parsers read their keys from this same flat object.
            JSONObject myHealthTodayContent = myHealthTodayArr.getJSONObject(0);

            MyHealthTodayObj myHealthTodayData = new MyHealthTodayObj();
            myHealthTodayData.ecgValues = ECGValues.extractDataObject(myHealthTodayContent);
            myHealthTodayData.echoValues = EchoValues.extractDataObject(myHealthTodayContent);
            myHealthTodayData.labValues = LabValues.extractDataObject(myHealthTodayContent);

            return myHealthTodayData;
        }

        return null;
    }

    public String wrapDataObject(String deviceType, String deviceToken, boolean isLast) {

        // The value after the key is whatever MyHealthTodayWsManager builds from the token, the
        // device type and all three value objects.
        return "\"Health_Today\": " + MyHealthTodayWsManager.createParameter(deviceToken, deviceType, echoValues, ecgValues, labValues );
    }

    /**
     * Mark user's health today data as synced
     *
     * @param context
     * @param id
     */
    public static void markSynced(Context context, int id) {
        // The same id is passed to each of the three table managers.
        HealthTodayECGDbManager healthTodayECGDbManager = new HealthTodayECGDbManager(context);
        healthTodayECGDbManager.markSynced(id);

        HealthTodayEchoDbManager healthTodayEchoDbManager = new HealthTodayEchoDbManager(context);
        healthTodayEchoDbManager.markSynced(id);

        HealthTodayLabValuesDbManager healthTodayLabValuesDbManager = new HealthTodayLabValuesDbManager(context);
        healthTodayLabValuesDbManager.markSynced(id);
    }

    /**
     * Is user's health today data synced
     *
     * @param context
     * @param id
     */
    public static boolean isSynced(Context context, int id) {

        // Tables are checked in the order echo, ECG, lab, stopping at the first one that reports
        // unsynced. For lab values an empty table counts as synced; otherwise the row for this id
        // needs a non-empty syncStamp.
        HealthTodayEchoDbManager healthTodayEchoDbManager = new HealthTodayEchoDbManager(context);
        if(!healthTodayEchoDbManager.isSynced(id)) return false;

        HealthTodayECGDbManager healthTodayECGDbManager = new HealthTodayECGDbManager(context);
        if(!healthTodayECGDbManager.isSynced(id)) return false;

        HealthTodayLabValuesDbManager healthTodayLabValuesDbManager = new HealthTodayLabValuesDbManager(context);
        if(!healthTodayLabValuesDbManager.isSynced(id)){ return false;}


        return true;
    }
}
