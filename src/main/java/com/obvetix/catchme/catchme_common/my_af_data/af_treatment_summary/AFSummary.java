/*
 * Parses treatment summaries from a JSON response into AFSummary objects, each holding a note, a
 * creation date and medications split into AF and other lists. extractDataObject walks the
 * summaries, and extractMedication builds each PatientMedication. It assigns section 4 unless
 * getMedicationType marks the entry as AF, in which case the section comes from the JSON sub type.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFSummary {

    public ArrayList<PatientMedication> afPatientMedicationList = new ArrayList<>();
    /**
     * Null on a bare new AFSummary(); extractDataObject assigns both lists before filling them.
     */
    public ArrayList<PatientMedication> otherMedicationList;
    String createdDate = MyDateFormatter.getDateTime();
    String summaryNote = "";


    /**
     * Returns null when AFTreatmentSummary is not an array; a missing key, or a missing
     * NEXT_STEPS, TIMESTAMP or HCP_NAME in any summary, throws JSONException out of the whole
     * call.
     */
    public static ArrayList<AFSummary> extractDataObject(JSONObject object, String PATIENT_ID) throws JSONException {
        ArrayList<AFSummary> AFTreatmentSummaries = new ArrayList<>();

        Object ob = object.get("AFTreatmentSummary");

        if (ob instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray) ob;
            for (int i = 0; i < jsonArray.length(); i++) {
                AFSummary sum = new AFSummary();
                sum.afPatientMedicationList = new ArrayList<PatientMedication>();
                sum.otherMedicationList = new ArrayList<PatientMedication>();
                JSONObject summary = jsonArray.getJSONObject(i);
                sum.summaryNote = summary.getString("NEXT_STEPS");
                String timestamp = summary.getString("TIMESTAMP");
                sum.createdDate = MyDateFormatter.getYyyyMmDdFromDdMmYyyy(timestamp);
                String name_hcp = summary.getString("HCP_NAME");

                // A missing or malformed MedicationList is swallowed, so the summary is still
                // added, keeping any medications parsed before the failure.
                try {
                    JSONArray jMedArray = summary.getJSONArray("MedicationList");
                    for (int j = 0; j < jMedArray.length(); j++) {
                        PatientMedication pM = extractMedication(jMedArray.getJSONObject(j), PATIENT_ID, name_hcp,sum.createdDate);
                        // Section 4 goes to the other list, the same split the adapter uses for
                        // its row types.
                        if (pM.getSection() == 4) {
                            sum.otherMedicationList.add(pM);
                        } else {
                            sum.afPatientMedicationList.add(pM);
                        }
                    }
                } catch (JSONException ignored) {
                }
                AFTreatmentSummaries.add(sum);
            }
        } else {
            return null;
        }

        return AFTreatmentSummaries;
    }

    private static PatientMedication extractMedication(JSONObject jsonMedObject, String PATIENT_ID, String name_hcp,String createdDate) throws JSONException {
        String medId = jsonMedObject.getString("MEDICATION_ID");
        String medName = jsonMedObject.getString("MEDICATION_NAME");
        String medDose = jsonMedObject.getString("MEDICATION_DOSE");
        String medSinceDateObtained = jsonMedObject.getString("MEDICATION_SINCE");
        String medWhenObtained = jsonMedObject.getString("MEDICATION_WHEN");
        String typeString = jsonMedObject.getString("MEDICATION_TYPE");

        // Non-AF types always land in section 4, whatever sub type the JSON carries.
        int section = 4; //Other
        //Get section/type of an antiarrhythmic (AF)
        if (getMedicationType(typeString) == 1) {
            section = jsonMedObject.getInt("MEDICATION_SUB_TYPE");
        }
        return new PatientMedication(medId, medName, medDose, medSinceDateObtained, medWhenObtained, section, PATIENT_ID,name_hcp,createdDate);
    }

    /**
     * Exact, case-sensitive match: "AF" gives 1, anything else, including "af", gives 2.
     */
    public static int getMedicationType(String type){
        int intType;
        if (type.equals("AF")){
            intType = 1;
        } else {
            intType = 2;
        }
        return intType;
    }
}
