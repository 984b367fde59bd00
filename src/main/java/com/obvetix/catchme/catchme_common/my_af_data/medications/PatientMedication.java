/*
 * Models one patient medication on top of Medication, adding dose, when, since, a section (1 for
 * AF, 2 for other), the owner emails and a timestamp. Static helpers turn server JSON into lists
 * of these objects through the private JSONObject-based wrapObject. Others turn lists back into
 * JSON text for upload and for a PDF. The output is built by joining strings, so the callers get
 * fragments to embed, not complete JSON documents.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.support.annotation.Nullable;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientMedication extends Medication {

    /**
     * The database and JSON code in this package read these package-private fields directly, not
     * just through the getters.
     */
    String dose = "", since;
    String when = "";
    int section;

    String patientEmail;
    String hcpEmail;
    String timeStamp;

    public PatientMedication(String med_id, String med_name) {
        super(med_id, med_name);
    }

    public PatientMedication(String med_id, String med_name, String dose, String since, String when, int section, String patientEmail, String hcpEmail, String timeStamp) {
        super(med_id, med_name);
        this.dose = dose;
        this.since = since;
        this.when = when;
        this.section = section;
        this.patientEmail = patientEmail;
        this.hcpEmail = hcpEmail;
        this.timeStamp = timeStamp;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }


    /**
     * Reads Medications.List. If List is anything other than an array, the method returns null; an
     * empty array gives an empty list. A missing Medications object or a malformed item throws
     * JSONException to the caller.
     */
    public static ArrayList<PatientMedication> extractDataObject(JSONObject data) throws JSONException {
        JSONObject medications = data.getJSONObject("Medications");
        Object o = medications.get("List");
        if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            ArrayList<PatientMedication> medicationList = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                PatientMedication patientMedication = wrapObject(item);
                medicationList.add(patientMedication);
            }
            return medicationList;
        } else {
            return null;
        }

    }

    /**
     * The literal text "null" for DOSE is checked after trimming, but any other value is kept
     * untrimmed. "null" for SINCE becomes an empty string. A MEDICATION_TYPE of "AF" gives section
     * 1 and any other value gives 2. patientEmail is filled from PATIENT_NAME and hcpEmail from
     * HCP_NAME. The timestamp is passed through getDateFromTimeStamp.
     */
    private static PatientMedication wrapObject(JSONObject item) throws JSONException {
        // section 1 = AF medication, 2 = other medication
        return new PatientMedication(item.getString("MEDICATION_ID"),
                item.getString("MEDICATION_NAME"),
                item.getString("DOSE").trim().equals("null") ? "" : item.getString("DOSE"),
                item.getString("SINCE").equals("null")?"":item.getString("SINCE"),
                item.getString("FREQUENCY"),
                (item.getString("MEDICATION_TYPE").equals("AF") ? 1 : 2),
                item.getString("PATIENT_NAME"),
                item.getString("HCP_NAME"),
                MyDateFormatter.getDateFromTimeStamp(item.getString("TIMESTAMP")));
    }


    /**
     * Reads the Details array. On a JSONException it prints the stack trace and returns the items
     * parsed so far: an empty list if the response itself fails to parse, or the first two if the
     * third item fails.
     */
    public static ArrayList<PatientMedication> extractDataFromWsResponse(String response) {
        ArrayList<PatientMedication> medications = new ArrayList<>();
        try {
            JSONObject reponseObj = new JSONObject(response);
            JSONArray allPatients = reponseObj.getJSONArray("Details");
            for (int i = 0; i < allPatients.length(); i++) {
                medications.add(wrapObject(allPatients.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return medications;
    }


    /**
     * Returns a "Medications" key and its value without outer braces, so the caller must embed it
     * in an object. The cc counter puts commas only between items, so two medications give
     * "{...},{...}".
     */
    public static String wrapDataToJson(ArrayList<PatientMedication> medications, @Nullable String hcpEmail, boolean autoDataFetch) {
        String medicationsJson = "\"Medications\": {\"MedicationList\": [";
        String details = "";
        int cc = 0;
        for (PatientMedication medicationSuggestion : medications) {
            if (cc != 0) {
                details = details + ",";
            }
            details = details + wrapObject(medicationSuggestion, autoDataFetch);
            cc++;
        }
        return medicationsJson + details + "    ]}";
    }


    // autoDataFetch is used as defined in ConstantsMethods.appendOwenerHcpEmail()
    private static String wrapObject(PatientMedication medication, boolean autoDataFetch) {
        // Any section other than 1, including 0, is sent as "OTH". Only dose is escaped with
        // JSONObject.quote; the other values are inserted as they are. The text from
        // appendOwenerHcpEmail is placed between the OwnerHCPEmail and medicationId entries.
        String medType = medication.getSection() == 1 ? "AF" : "OTH";
        return "{" +
                "        \"doseUnit\": \"1\"," +
                "        \"frequency\": \"" + medication.getWhen() + "\"," +
                "        \"frequencyUnit\": \"\"," +
                "        \"OwnerHCPEmail\": \"" + medication.hcpEmail + "\"," + ConstantsMethods.appendOwenerHcpEmail(medication.hcpEmail, autoDataFetch) +
                "        \"medicationId\": \"" + medication.medId + "\"," +
                "        \"dose\": " + JSONObject.quote(String.valueOf(medication.dose)) + "," +
                "        \"since\": \"" + medication.since + "\"," +
                "        \"till\": \"\"," +
                "        \"MEDICATION_TYPE\": \"" + medType + "\"" +
                "      }";
    }


    /**
     * The first array entry is a fixed header object listing the column titles Dose, When and
     * Since. Each medication then adds a leading comma and its own object. One medication named X
     * gives [{"empty":[...]},{X:[dose,when,since]}].
     */
    public static String wrapDataForPdf(ArrayList<PatientMedication> medications) {
        String details = "";
        for (PatientMedication m : medications) {
            details = details + "," + wrapAMedicine(m);
        }
        String data = "  {" +
                "    \"My Treatment\": [" +
                "      {" +
                "        \"empty\": [" +
                "              \"Dose\"," +
                "              \"When\"," +
                "              \"Since\"" +
                "            ]" +
                "      }" + details + "    ]" +
                "  }";
        return data;
    }


    /**
     * Each name and value goes through prepareValueForPdf. since is first converted by
     * getDateFromTimeStamp, while dose and when are used as they are.
     */
    private static String wrapAMedicine(PatientMedication medicine) {
        return "{" +
                ConstantsMethods.prepareValueForPdf(medicine.getMedName()) + ": [" +
                ConstantsMethods.prepareValueForPdf(medicine.dose) + ","+ConstantsMethods.prepareValueForPdf(medicine.when) + ","+ConstantsMethods.prepareValueForPdf(MyDateFormatter.getDateFromTimeStamp(medicine.since)) +
                "]" +
                "}";
    }

}
