/*
 * Holds one consultation (patient and HCP addresses, date, note text, timestamp) and converts it
 * to and from JSON strings. Incoming web-service JSON goes through extractObject, either from a
 * "Details" array or from a "Consultations" value. Outgoing service JSON is delegated to
 * ConsultationWsManager.wrapConsultation. A separate hand-built JSON string is produced for the
 * PDF export. compare decides which neighbouring records ConsultationWsManager puts in the same
 * group.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a consultation on the patient
 */

public class ConsultationProfile {
    /**
     * all five values are kept as plain strings exactly as received; nothing here parses the date
     * or timestamp.
     */
    private String patientEmailAdderss, date, hcpEmailAdderss, consultationNoteText, timeStamp;

    public ConsultationProfile() {
    }

    public ConsultationProfile(String patientEmailAdderss, String date, String hcpEmailAdderss, String consultationNoteText, String timeStamp) {
        this.patientEmailAdderss = patientEmailAdderss;
        this.date = date;
        this.hcpEmailAdderss = hcpEmailAdderss;
        this.consultationNoteText = consultationNoteText;
        this.timeStamp = timeStamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHcpEmailAdderss() {
        return hcpEmailAdderss;
    }

    public void setHcpEmailAdderss(String hcpEmailAdderss) {
        this.hcpEmailAdderss = hcpEmailAdderss;
    }

    public String getConsultationNoteText() {
        return consultationNoteText;
    }

    public void setConsultationNoteText(String consultationNoteText) {
        this.consultationNoteText = consultationNoteText;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPatientEmailAdderss() {
        return patientEmailAdderss;
    }

    public void setPatientEmailAdderss(String patientEmailAdderss) {
        this.patientEmailAdderss = patientEmailAdderss;
    }

    // <editor-fold desc="Ws Data Manager">
    public static ArrayList<ConsultationProfile> extractDataFromWsResponse(String json) {
        ArrayList<ConsultationProfile> dataObjects = new ArrayList<ConsultationProfile>();
        try {
            JSONObject jobject = new JSONObject(json);
            // only the "Details" array is read; if the JSON is malformed or lacks that key, the
            // exception is printed and the list built so far is returned, so callers get a partial
            // or empty list rather than an error.
            JSONArray jArray = jobject.getJSONArray("Details");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                dataObjects.add(extractObject(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObjects;
    }

    public static ConsultationProfile extractDataObject(JSONObject jobject) throws JSONException {
        // get throws JSONException when "Consultations" is missing; a present but non-array value
        // gives null, and an empty array makes getJSONObject(0) throw.
        Object result = jobject.get("Consultations");
        if (result instanceof JSONArray) {
            JSONArray jArray = (JSONArray) result;
            // only the first element is used; any further consultations in the array are ignored.
            return extractObject(jArray.getJSONObject(0));
        } else {
            return null;
        }
    }

    public static ArrayList<ConsultationProfile> extractDataObjects(JSONObject jobject) throws JSONException {
        ArrayList<ConsultationProfile> dataObjects = new ArrayList<ConsultationProfile>();
        Object result = jobject.get("Consultations");
        if (result instanceof JSONArray) {
            JSONArray jArray = (JSONArray) result;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                dataObjects.add(extractObject(jsonObject));
            }
        } else {
            // a non-array "Consultations" value yields null, not an empty list, so callers must
            // check for null; an empty array yields an empty list.
            return null;
        }
        return dataObjects;
    }

    private static ConsultationProfile extractObject(JSONObject jsonObject) throws JSONException {
        // getString throws if any of the five keys is missing, which aborts the whole loop in the
        // callers above.
        return new ConsultationProfile(jsonObject.getString("PATIENT_USER_NAME"),
                jsonObject.getString("CONSULTATION_DATE"),
                jsonObject.getString("HCP_USER_NAME"),
                jsonObject.getString("CONSULTATION_NOTES"),
                jsonObject.getString("TIMESTAMP"));
    }

    public boolean compare(ConsultationProfile dataObject) {
        // true only when both HCP and patient addresses match; timestamp, date and notes are
        // ignored. The argument's two addresses must be non-null because equals is called on them.
        return dataObject.hcpEmailAdderss.equals(hcpEmailAdderss) && dataObject.patientEmailAdderss.equals(patientEmailAdderss);
    }

    public static String wrapDataToJson(ArrayList<ConsultationProfile> dataObjects) {
        // returns a bare "key": value fragment with no surrounding braces, so the caller must
        // place it inside a JSON object.
        return "\"Consultations\":" + ConsultationWsManager.wrapConsultation(dataObjects);
    }
    // </editor-fold>

    // <editor-fold desc="Pdf Data Manager">
    public static String wrapDataForPdf(ArrayList<ConsultationProfile> dataObjects) {
        String result = "";
        int count = 0;
        for (ConsultationProfile dataObject : dataObjects) {
            // count++ != 0 puts a comma before every element except the first, e.g. three profiles
            // give "A,B,C".
            if (count++ != 0) {
                result += ",";
            }
            // string concatenation in a loop; each step copies the whole result so far.
            result += wrapAConsultation(dataObject);
        }
        // the single top-level key is the literal "My Consultant", holding one object per
        // consultation.
        return "  {" +
                "    \"" + "My Consultant" + "\": [" +
                result +
                "    ]" +
                "  }";
    }

    private static String wrapAConsultation(ConsultationProfile dataObject) {
        // each consultation becomes an "empty" array of three one-entry objects in the order HCP,
        // date, notes, where whatever ConstantsMethods.prepareValueForPdf returns sits in the key
        // position and the value is the literal "empty"; patient address and timestamp are left
        // out.
        return "      {" +
                "        \"empty\": [" +
                "          {" +
                "            " + ConstantsMethods.prepareValueForPdf(dataObject.hcpEmailAdderss) + ": \"empty\"" +
                "          }," +
                "          {" +
                "            " + ConstantsMethods.prepareValueForPdf(dataObject.date) + ": \"empty\"" +
                "          }," +
                "          {" +
                "            " + ConstantsMethods.prepareValueForPdf(dataObject.consultationNoteText) + ": \"empty\"" +
                "          }" +
                "        ]" +
                "      }";
    }
    // </editor-fold>
}
