/*
 * Holds one patient's health-condition answers as strings and converts them between three forms:
 * profiles parsed from a web-service JSON reply, a JSON request body for saving or approval, and a
 * label-to-value JSON text for a PDF. extractDataFromWsResponse walks the reply's Details array
 * and hands each entry to extractDataObject, which reads that entry's Health_Conditions data
 * through the setters. wrapDataToJson and wrapDataForPdf read the same fields back out by string
 * concatenation rather than through a JSON library. The condition fields start as empty strings,
 * so a profile built by hand writes empty values for unset answers instead of the text null.
 */
package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.support.annotation.Nullable;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthConditionProfile {

    /**
     * Every condition answer starts as an empty string rather than null, so the
     * string-concatenating serialisers below write "" for an unanswered question instead of the
     * word null.
     */
    private String bleeding = "";
    private String bleedingWithBloodTransfusion = "";
    private String bleedingWithHospitaliation = "";
    private String previousHeartAttack = "";
    private String coronaryStent = "";
    private String heartBypassSurgery = "";
    private String onTreatmentForHighBloodPressure = "";
    private String lungConditionThatAffectsYourBreathing = "";
    private String asthma = "";
    private String obstructiveAirwaysDisease = "";
    private String sleepApnoea = "";
    private String stroke = "";
    private String miniStrokesOrTIA = "";
    private String problemWithYourHeartValves = "";
    private String replacementHeartValves = "";
    private String symptomsOfHeartFailure = "";
    private String diabetes = "";
    private String peripheralArteryDisease = "";

    /**
     * Same empty-string default as above. replacementHeartValvesMechanical is the mechanical-valve
     * counterpart of replacementHeartValves, which extractDataObject fills from
     * REPLACE_HEART_VALVE_TISSUE.
     */
    private String problemAffectingYourLiver="";
    private String problemsAffectingYourThyroid="";
    private String replacementHeartValvesMechanical="";
    /**
     * No default: timeStamp and patientEmailAddress stay null until set, and wrapDataToJson reads
     * patientEmailAddress directly, so a null there becomes the text null inside the emailAddress
     * value.
     */
    private String timeStamp;
    private String patientEmailAddress;
    /**
     * patientId is never assigned by extractDataObject, so parsed profiles keep the int default 0
     * unless setPatientId is called. approvalStatus is copied from APPROVAL_STATUS and also
     * defaults to 0. Neither value is written by wrapDataToJson or wrapDataForPdf.
     */
    private int patientId;
    private int approvalStatus;

    public String getAsthma() {
        return asthma;
    }

    public void setAsthma(String asthma) {
        this.asthma = asthma;
    }

    public String getBleeding() {
        return bleeding;
    }

    public void setBleeding(String bleeding) {
        this.bleeding = bleeding;
    }

    public String getBleedingWithBloodTransfusion() {
        return bleedingWithBloodTransfusion;
    }

    public void setBleedingWithBloodTransfusion(String bleedingWithBloodTransfusion) {
        this.bleedingWithBloodTransfusion = bleedingWithBloodTransfusion;
    }

    public String getBleedingWithHospitaliation() {
        return bleedingWithHospitaliation;
    }

    public void setBleedingWithHospitaliation(String bleedingWithHospitaliation) {
        this.bleedingWithHospitaliation = bleedingWithHospitaliation;
    }

    public String getCoronaryStent() {
        return coronaryStent;
    }

    public void setCoronaryStent(String coronaryStent) {
        this.coronaryStent = coronaryStent;
    }

    public String getDiabetes() {
        return diabetes;
    }

    public void setDiabetes(String diabetes) {
        this.diabetes = diabetes;
    }

    public String getHeartBypassSurgery() {
        return heartBypassSurgery;
    }

    public void setHeartBypassSurgery(String heartBypassSurgery) {
        this.heartBypassSurgery = heartBypassSurgery;
    }

    public String getLungConditionThatAffectsYourBreathing() {
        return lungConditionThatAffectsYourBreathing;
    }

    public void setLungConditionThatAffectsYourBreathing(String lungConditionThatAffectsYourBreathing) {
        this.lungConditionThatAffectsYourBreathing = lungConditionThatAffectsYourBreathing;
    }

    public String getMiniStrokesOrTIA() {
        return miniStrokesOrTIA;
    }

    public void setMiniStrokesOrTIA(String miniStrokesOrTIA) {
        this.miniStrokesOrTIA = miniStrokesOrTIA;
    }

    public String getObstructiveAirwaysDisease() {
        return obstructiveAirwaysDisease;
    }

    public void setObstructiveAirwaysDisease(String obstructiveAirwaysDisease) {
        this.obstructiveAirwaysDisease = obstructiveAirwaysDisease;
    }

    public String getOnTreatmentForHighBloodPressure() {
        return onTreatmentForHighBloodPressure;
    }

    public void setOnTreatmentForHighBloodPressure(String onTreatmentForHighBloodPressure) {
        this.onTreatmentForHighBloodPressure = onTreatmentForHighBloodPressure;
    }

    public String getPreviousHeartAttack() {
        return previousHeartAttack;
    }

    public void setPreviousHeartAttack(String previousHeartAttack) {
        this.previousHeartAttack = previousHeartAttack;
    }

    public String getPeripheralArteryDisease() {
        return peripheralArteryDisease;
    }

    public String getProblemAffectingYourLiver() {
        return problemAffectingYourLiver;
    }

    public void setProblemAffectingYourLiver(String problemAffectingYourLiver) {
        this.problemAffectingYourLiver = problemAffectingYourLiver;
    }

    public String getProblemsAffectingYourThyroid() {
        return problemsAffectingYourThyroid;
    }

    public void setProblemsAffectingYourThyroid(String problemsAffectingYourThyroid) {
        this.problemsAffectingYourThyroid = problemsAffectingYourThyroid;
    }

    public String getProblemWithYourHeartValves() {
        return problemWithYourHeartValves;
    }

    public void setProblemWithYourHeartValves(String problemWithYourHeartValves) {
        this.problemWithYourHeartValves = problemWithYourHeartValves;
    }

    public String getReplacementHeartValves() {
        return replacementHeartValves;
    }

    public void setReplacementHeartValves(String replacementHeartValves) {
        this.replacementHeartValves = replacementHeartValves;
    }

    public String getReplacementHeartValvesMechanical() {
        return replacementHeartValvesMechanical;
    }

    public void setReplacementHeartValvesMechanical(String replacementHeartValvesMechanical) {
        this.replacementHeartValvesMechanical = replacementHeartValvesMechanical;
    }

    public String getSleepApnoea() {
        return sleepApnoea;
    }

    public void setSleepApnoea(String sleepApnoea) {
        this.sleepApnoea = sleepApnoea;
    }

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public String getSymptomsOfHeartFailure() {
        return symptomsOfHeartFailure;
    }

    public void setSymptomsOfHeartFailure(String symptomsOfHeartFailure) {
        this.symptomsOfHeartFailure = symptomsOfHeartFailure;
    }


    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void setPeripheralArteryDisease(String peripheralArteryDisease) {
        this.peripheralArteryDisease = peripheralArteryDisease;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPatientEmailAddress() {
        return patientEmailAddress;
    }

    public void setPatientEmailAddress(String patientEmailAddress) {
        this.patientEmailAddress = patientEmailAddress;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    /**
     * Parses a reply of the form {"Details":[...]} into a map from each entry's USER_NAME to its
     * profile. A JSONException is only printed, whether it comes from malformed text, a missing
     * Details key or a failure inside extractDataObject. The loop then stops and the entries
     * already added are returned, so JSON errors give a partial or empty map rather than an
     * exception.
     */
    public static HashMap<String, HealthConditionProfile> extractDataFromWsResponse(String jsonString) {
        HashMap<String, HealthConditionProfile> hashMap = new HashMap<>();
        try {
            JSONArray jArray = (new JSONObject(jsonString)).getJSONArray("Details");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // The profile is built before USER_NAME is read, so an entry lacking USER_NAME
                // throws after parsing and is not added. When extractDataObject returns null, null
                // is stored under that name.
                final HealthConditionProfile mydata = extractDataObject(json_data);
                // Keys come from the outer entry, not the inner object. A repeated USER_NAME
                // overwrites the earlier profile, so two entries with the same name leave only the
                // later one in the map.
                hashMap.put(json_data.getString("USER_NAME"), mydata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Builds a profile from one Details entry. Only the first object of its Health_Conditions
     * array is read, and any further elements are ignored.
     */
    public static HealthConditionProfile extractDataObject(JSONObject jsonObject) throws JSONException {

        // get throws JSONException when Health_Conditions is absent. A value that is present but
        // not an array, such as a string or an object, reaches the null return below instead.
        Object jsonObj = jsonObject.get("Health_Conditions");
        if (jsonObj instanceof JSONArray == false) {
            return null;
        }

        // getJSONObject(0) throws JSONException for an empty array, and also when the first
        // element is not an object.
        JSONObject innerJsonObject = ((JSONArray) jsonObj).getJSONObject(0);

        HealthConditionProfile mydata = new HealthConditionProfile();

        // Each key is read with getString, which throws JSONException when the key is absent. One
        // missing column therefore aborts this profile and, through the caller, the rest of the
        // Details loop. Most values pass through FurtherInfoProfile.getString before being stored,
        // but BLEEDING_1 and REPLACE_HEART_VALVE_TISSUE are stored as received.
        mydata.setBleeding(FurtherInfoProfile.getString(innerJsonObject.getString("BLEEDING")));
        mydata.setBleedingWithBloodTransfusion(innerJsonObject.getString("BLEEDING_1"));
        mydata.setBleedingWithHospitaliation(FurtherInfoProfile.getString(innerJsonObject.getString("BLEEDING_HOSPITALIZATION")));
        mydata.setPreviousHeartAttack(FurtherInfoProfile.getString(innerJsonObject.getString("PREVIOUS_HEART_ATTACK")));
        mydata.setCoronaryStent(FurtherInfoProfile.getString(innerJsonObject.getString("CORONARY_STENT")));
        mydata.setHeartBypassSurgery(FurtherInfoProfile.getString(innerJsonObject.getString("HAD_BYPASS_SURGERY")));
        mydata.setOnTreatmentForHighBloodPressure(FurtherInfoProfile.getString(innerJsonObject.getString("TREATMENT_HIGH_BP")));
        mydata.setLungConditionThatAffectsYourBreathing(FurtherInfoProfile.getString(innerJsonObject.getString("LUNG_CONDITION")));
        mydata.setAsthma(FurtherInfoProfile.getString(innerJsonObject.getString("ASTHMA")));
        mydata.setObstructiveAirwaysDisease(FurtherInfoProfile.getString(innerJsonObject.getString("OBST_AIRWAYS_DISEASE")));
        mydata.setSleepApnoea(FurtherInfoProfile.getString(innerJsonObject.getString("SLEEP_APNOEA")));
        mydata.setStroke(FurtherInfoProfile.getString(innerJsonObject.getString("STROKE")));
        mydata.setMiniStrokesOrTIA(FurtherInfoProfile.getString(innerJsonObject.getString("TIA")));
        mydata.setProblemWithYourHeartValves(FurtherInfoProfile.getString(innerJsonObject.getString("PROBLEMS_HEART_VALVE")));
        mydata.setReplacementHeartValves(innerJsonObject.getString("REPLACE_HEART_VALVE_TISSUE"));
        mydata.setReplacementHeartValvesMechanical(FurtherInfoProfile.getString(innerJsonObject.getString("REPLACE_HEART_VALVE_MECH")));
        mydata.setSymptomsOfHeartFailure(FurtherInfoProfile.getString(innerJsonObject.getString("SYMPTOMS_HEART_FAILURE")));
        mydata.setDiabetes(FurtherInfoProfile.getString(innerJsonObject.getString("DIABETES")));
        mydata.setPeripheralArteryDisease(FurtherInfoProfile.getString(innerJsonObject.getString("PERIPHERAL_ARTERY_DISEASE")));

        mydata.setProblemAffectingYourLiver(FurtherInfoProfile.getString(innerJsonObject.getString("PROBLEMS_AFFECTING_LIVER")));
        mydata.setProblemsAffectingYourThyroid(FurtherInfoProfile.getString(innerJsonObject.getString("PROBLEMS_AFFECTING_THYROID")));
        mydata.setTimeStamp(FurtherInfoProfile.getString(innerJsonObject.getString("TIMESTAMP")));
        // The email comes from the inner object's USER_NAME, whereas the map key in
        // extractDataFromWsResponse comes from the outer entry's USER_NAME.
        mydata.setPatientEmailAddress(FurtherInfoProfile.getString(innerJsonObject.getString("USER_NAME")));
        // getInt throws JSONException if APPROVAL_STATUS is absent or cannot be converted to an
        // int.
        mydata.setApprovalStatus(innerJsonObject.getInt("APPROVAL_STATUS"));

        return mydata;
    }

    /**
     * Serialises the profile into the JSON text sent to the server as the data parameter. The
     * fragment returned by ConstantsMethods.appendOwenerHcpEmail, chosen by hcpEmail and
     * approvalNeeded, goes directly after the opening brace and before emailAddress. Keys are
     * written in a fixed order. modSevereMitralStenosis, lvef, ecgFinding and echoFinding are
     * always sent as empty strings because no field holds them. Values are placed between quotes
     * as they are. For example, a fresh profile with only asthma set to Yes yields "asthma":"Yes"
     * and every other condition key as "". timeStamp, patientId and approvalStatus are not
     * written.
     */
    public static String wrapDataToJson(HealthConditionProfile obj, @Nullable String hcpEmail,
                                        boolean approvalNeeded) {
        /*
         * This function is common for both data sending data to approve(HCP), and
         * for sending data to update in the server side (Patient itself)
         */
        return "{" +
                ConstantsMethods.appendOwenerHcpEmail(
                        hcpEmail, approvalNeeded) +
                "\"emailAddress\":\"" + obj.patientEmailAddress + "\"," +
                "\"bleeding\":\"" + obj.getBleeding() + "\"," +
                "\"bleeding1\":\"" + obj.getBleedingWithBloodTransfusion() + "\"," +
                "\"bleedingHospitalization\":\"" + obj.getBleedingWithHospitaliation() + "\"," +
                "\"previousHeartAttack\":\"" + obj.getPreviousHeartAttack() + "\"," +
                "\"coronaryStent\":\"" + obj.getCoronaryStent() + "\"," +
                "\"hadBypassSurgery\":\"" + obj.getHeartBypassSurgery() + "\"," +
                "\"treatmentHighBp\":\"" + obj.getOnTreatmentForHighBloodPressure() + "\"," +
                "\"lungCondition\":\"" + obj.getLungConditionThatAffectsYourBreathing() + "\"," +
                "\"asthma\":\"" + obj.getAsthma() + "\"," +
                "\"obstAirwaysDisease\":\"" + obj.getObstructiveAirwaysDisease() + "\"," +
                "\"sleepApnoea\":\"" + obj.getSleepApnoea() + "\"," +
                "\"stroke\":\"" + obj.getStroke() + "\"," +
                "\"tia\":\"" + obj.getMiniStrokesOrTIA() + "\"," +
                "\"problemsHeartValve\":\"" + obj.getProblemWithYourHeartValves() + "\"," +
                "\"modSevereMitralStenosis\":\"\"," +
                "\"replaceHeartValveTissue\":\"" + obj.getReplacementHeartValves() + "\"," +
                "\"replaceHeartValveMech\":\"" + obj.getReplacementHeartValvesMechanical() + "\"," +
                "\"symptomsHeartFailure\":\"" + obj.getSymptomsOfHeartFailure() + "\"," +
                "\"lvef\":\"\"," +
                "\"ecgFinding\":\"\"," +
                "\"echoFinding\":\"\"," +
                "\"diabetes\":\"" + obj.getDiabetes() + "\"," +
                "\"peripheralArteryDisease\":\"" + obj.getPeripheralArteryDisease() + "\"," +
                "\"problemsAffectingLiver\":\"" + obj.getProblemAffectingYourLiver() + "\"," +
                "\"problemsAffectingThyroid\":\"" + obj.getProblemsAffectingYourThyroid() + "\"}";
    }


    /**
     * Builds JSON text for a PDF, pairing a readable question label with each answer. Each answer
     * is its own single-key object in the array under "Have you ever been found to have...?",
     * which sits in the one-element "Health conditions" array. The closing ] } ] } at the end
     * matches those four openings in reverse. The result of prepareValueForPdf is inserted without
     * quotes, so whatever it returns forms the whole value. Mitral stenosis is a fixed quoted NA,
     * LVEF passes NA through prepareValueForPdf, and the ECG row is a fixed dotted placeholder.
     * Liver comes before peripheral artery disease here, unlike in wrapDataToJson.
     */
    public String wrapDataForPdf() {
        return "  {" +
                "    \"Health conditions\": [" +
                "      {" +
                "        \"Have you ever been found to have...?\":[" +
                "{" +
                "        \"Bleeding\": " + ConstantsMethods.prepareValueForPdf(bleeding) +
                "      }," +
                "      {" +
                "        \"Bleeding with blood transfusion\": " + ConstantsMethods.prepareValueForPdf(bleedingWithBloodTransfusion) +
                "      }," +
                "      {" +
                "        \"Bleeding with hospitaliation\": " + ConstantsMethods.prepareValueForPdf(bleedingWithHospitaliation) +
                "      }," +
                "      {" +
                "        \"Previous heart attack\": " + ConstantsMethods.prepareValueForPdf(previousHeartAttack) +
                "      }," +
                "      {" +
                "        \"Coronary stent\": " + ConstantsMethods.prepareValueForPdf(coronaryStent) +
                "      }," +
                "      {" +
                "        \"Heart bypass surgery\": " + ConstantsMethods.prepareValueForPdf(heartBypassSurgery) +
                "      }," +
                "      {" +
                "        \"On treatment for high blood pressure\": " + ConstantsMethods.prepareValueForPdf(onTreatmentForHighBloodPressure) +
                "      }," +
                "      {" +
                "        \"Lung condition that affects your breathing\": " + ConstantsMethods.prepareValueForPdf(lungConditionThatAffectsYourBreathing) +
                "      }," +
                "      {" +
                "        \"Asthma\": " + ConstantsMethods.prepareValueForPdf(asthma) +
                "      }," +
                "      {" +
                "        \"Obstructive airways disease\": " + ConstantsMethods.prepareValueForPdf(obstructiveAirwaysDisease) +
                "      }," +
                "      {" +
                "        \"Sleep apnoea\": " + ConstantsMethods.prepareValueForPdf(sleepApnoea) +
                "      }," +
                "      {" +
                "        \"Stroke\": " + ConstantsMethods.prepareValueForPdf(stroke) +
                "      }," +
                "      {" +
                "        \"Mini-strokes or TIA\": " + ConstantsMethods.prepareValueForPdf(miniStrokesOrTIA) +
                "      }," +
                "      {" +
                "        \"Problems with your heart valves\": " + ConstantsMethods.prepareValueForPdf(problemWithYourHeartValves) +
                "      }," +
                "      {" +
                "        \"Moderate to severe mitral stenosis\": " + "\"NA\"" +
                "      }," +
                "      {" +
                "        \"Replacement heart valve (tissue)\": " + ConstantsMethods.prepareValueForPdf(replacementHeartValves) +
                "      }," +
                "      {" +
                "        \"Replacement heart valve (mechanical)\": " + ConstantsMethods.prepareValueForPdf(replacementHeartValvesMechanical) +
                "      }," +
                "      {" +
                "        \"Symptoms of heart failure?\": " + ConstantsMethods.prepareValueForPdf(symptomsOfHeartFailure) +
                "      }," +
                "      {" +
                "        \"LVEF < 40% Y N\": " + ConstantsMethods.prepareValueForPdf("NA") +
                "      }," +
                "      {" +
                "        \"Echocardiographic/ECG findings\": \"............................\"" +
                "      }," +
                "      {" +
                "        \"Diabetes\": " + ConstantsMethods.prepareValueForPdf(diabetes) +
                "      }," +
                "      {" +
                "        \"Problems affecting your liver\": " + ConstantsMethods.prepareValueForPdf(problemAffectingYourLiver) +
                "      }," +
                "      {" +
                "        \"Peripheral artery disease\": " + ConstantsMethods.prepareValueForPdf(peripheralArteryDisease) +
                "      }," +
                "      {" +
                "        \"Problems affecting your thyroid\": " + ConstantsMethods.prepareValueForPdf(problemsAffectingYourThyroid) +
                "      }" +
                "    ]" +
                "  }]}";
    }
}
