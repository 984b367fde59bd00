/*
 * Holds one patient's further-information questionnaire answers as strings, plus an integer
 * approval status, and converts them between three forms. extractDataFromWsResponse parses a
 * server reply into a map keyed by USER_NAME. It hands each entry to extractDataObject, which
 * builds a profile through the constructor so that literal "null" answers become empty via
 * getString. wrapDataToJson turns a profile into the request body that FurtherInfoWsManager.save
 * sends. wrapDataForPdf builds sectioned JSON-style text for a PDF from the instance's own fields.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.support.annotation.Nullable;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FurtherInfoProfile {
    /**
     * Has no default, so it stays null until extractDataFromWsResponse or the setter fills it; the
     * constructor never sets it.
     */
    private String patientEmailAddress;
    /**
     * Answer fields start as empty strings so a profile made with the no-argument constructor
     * holds blanks rather than nulls.
     */
    private String haveYouSmokedTobocco = "";
    private String noOfYearsYouHaveSmoked = "";
    private String noOfCigarettes = "";
    private String doYouHaveMoreThan8Drinks = "";
    private String counterPainKiller = "";
    private String pregnancy = "";
    private String familyMemberHA$Stroke = "";
    private String familyMemberSufferedFromAF = "";
    private String sportOnProfessionalLevel = "";
    private String workOutRegularly = "";

    /**
     * Filled from APPROVAL_STATUS when parsed; wrapDataToJson does not send it.
     */
    private int approvalStatus;

    public FurtherInfoProfile() {
    }

    /**
     * Parameter order differs from field order: the smoking answer comes first and the cigarette
     * count and smoking years come last, and extractDataObject passes its keys in exactly this
     * order. Every string goes through getString, so none may be null, because equals on null
     * throws NullPointerException.
     */
    public FurtherInfoProfile(String haveYouSmokedLast30Days, String doYouHaveMoreThan8Drinks, String counterPainKiller, String pregnancy, String familyMemberHA$Stroke, String familyMemberSufferedFromAF, String sportOnProfessionalLevel, String workOutRegularly, String noOfCigarettes, String noOfYearsYouHaveSmoked, int approvalStatus) {
        this.haveYouSmokedTobocco = getString(haveYouSmokedLast30Days);
        this.doYouHaveMoreThan8Drinks = getString(doYouHaveMoreThan8Drinks);
        this.counterPainKiller = getString(counterPainKiller);
        this.pregnancy = getString(pregnancy);
        this.familyMemberHA$Stroke = getString(familyMemberHA$Stroke);
        this.familyMemberSufferedFromAF = getString(familyMemberSufferedFromAF);
        this.sportOnProfessionalLevel = getString(sportOnProfessionalLevel);
        this.workOutRegularly = getString(workOutRegularly);
        this.noOfCigarettes = getString(noOfCigarettes);
        this.noOfYearsYouHaveSmoked = getString(noOfYearsYouHaveSmoked);
        this.approvalStatus = approvalStatus;
    }

    public String getCounterPainKiller() {
        return counterPainKiller;
    }

    public void setCounterPainKiller(String counterPainKiller) {
        this.counterPainKiller = counterPainKiller;
    }

    public String getDoYouHaveMoreThan8Drinks() {
        return doYouHaveMoreThan8Drinks;
    }

    public void setDoYouHaveMoreThan8Drinks(String doYouHaveMoreThan8Drinks) {
        this.doYouHaveMoreThan8Drinks = doYouHaveMoreThan8Drinks;
    }

    public String getFamilyMemberHA$Stroke() {
        return familyMemberHA$Stroke;
    }

    public void setFamilyMemberHA$Stroke(String familyMemberHA$Stroke) {
        this.familyMemberHA$Stroke = familyMemberHA$Stroke;
    }

    public String getFamilyMemberSufferedFromAF() {
        return familyMemberSufferedFromAF;
    }

    public void setFamilyMemberSufferedFromAF(String familyMemberSufferedFromAF) {
        this.familyMemberSufferedFromAF = familyMemberSufferedFromAF;
    }

    public String getHaveYouSmokedTobocco() {
        return haveYouSmokedTobocco;
    }

    public void setHaveYouSmokedTobocco(String haveYouSmokedLast30Days) {
        this.haveYouSmokedTobocco = haveYouSmokedLast30Days;
    }

    public String getNoOfCigarettes() {
        return noOfCigarettes;
    }

    public void setNoOfCigarettes(String noOfCigarettes) {
        this.noOfCigarettes = noOfCigarettes;
    }

    public String getNoOfYearsYouHaveSmoked() {
        return noOfYearsYouHaveSmoked;
    }

    public void setNoOfYearsYouHaveSmoked(String noOfYearsYouHaveSmoked) {
        this.noOfYearsYouHaveSmoked = noOfYearsYouHaveSmoked;
    }

    public String getPregnancy() {
        return pregnancy;
    }

    /**
     * Setters skip the getString conversion and store values as given; wrapDataForPdf calls equals
     * on pregnancy, so it needs a non-null value here.
     */
    public void setPregnancy(String pregnancy) {
        this.pregnancy = pregnancy;
    }

    public String getSportOnProfessionalLevel() {
        return sportOnProfessionalLevel;
    }

    public void setSportOnProfessionalLevel(String sportOnProfessionalLevel) {
        this.sportOnProfessionalLevel = sportOnProfessionalLevel;
    }

    public String getWorkOutRegularly() {
        return workOutRegularly;
    }

    public void setWorkOutRegularly(String workOutRegularly) {
        this.workOutRegularly = workOutRegularly;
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
     * Expects a top-level object with a "Details" array whose elements each carry USER_NAME. A
     * JSONException anywhere stops the loop and returns the entries gathered so far; for example,
     * an unparsable string yields an empty map. If two elements share a USER_NAME, HashMap.put
     * keeps the later one.
     */
    public static HashMap<String, FurtherInfoProfile> extractDataFromWsResponse(String wsResponseString) {
        HashMap<String, FurtherInfoProfile> map = new HashMap<>();
        try {
            JSONArray detailsArrayJO = new JSONObject(wsResponseString).getJSONArray("Details");
            for (int i = 0; i < detailsArrayJO.length(); i++) {
                JSONObject jsonObject = detailsArrayJO.getJSONObject(i);
                FurtherInfoProfile furtherInfoProfile = extractDataObject(jsonObject);
                // extractDataObject returns null when the entry has no answer array, so the email
                // is set only on a real profile.
                if (furtherInfoProfile != null)
                    furtherInfoProfile.setPatientEmailAddress(jsonObject.getString("USER_NAME"));
                // A null profile is still stored, so containsKey reports true for a user who has
                // no answers.
                map.put(jsonObject.getString("USER_NAME"), furtherInfoProfile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    @Nullable
    public static FurtherInfoProfile extractDataObject(JSONObject jsonObject) throws JSONException {
        // get throws JSONException when the key is absent, which ends the whole loop in
        // extractDataFromWsResponse.
        Object detailsObject = jsonObject.get("Further_Information");

        // A non-array value, such as an object, means no answers and yields null instead of an
        // exception.
        if (!(detailsObject instanceof JSONArray)) // empty object passed probably
            return null;

        JSONArray detailsArray = (JSONArray) detailsObject;
        // Only the first element is read; an empty array makes getJSONObject(0) throw
        // JSONException.
        JSONObject obj = detailsArray.getJSONObject(0);

        // Server keys map positionally onto the constructor parameters, for example
        // SMOKING_30_DAYS to the smoking answer and SMOKING_YEAR to the years smoked.
        return new FurtherInfoProfile(obj.getString("SMOKING_30_DAYS"),
                obj.getString("ALCOHAL_8_DRINKS_WEEK"), obj.getString("COUNTER_PAIN_KILLER"),
                obj.getString("PREGNANCY"), obj.getString("HEART_ATTACK_UNDER_65"), obj.getString("AF_UNDER_65"),
                obj.getString("PROFESSIONAL_SPORT"), obj.getString("REGULAR_WORKOUT"),
                obj.getString("CIGARETTES_PER_DAY"), obj.getString("SMOKING_YEAR"), obj.getInt("APPROVAL_STATUS"));
    }

    /**
     * Builds the JSON text by concatenation, inserting each value between quotes as it stands.
     * Whatever appendOwenerHcpEmail returns sits right after the opening brace, so it must be
     * empty or end in a comma for the object to stay well formed. Both smoking30Days and
     * smokingPast carry haveYouSmokedTobocco. An unset patientEmailAddress is written as the text
     * null by string concatenation.
     */
    public static String wrapDataToJson(FurtherInfoProfile data, @Nullable String hcpEmailAddress, boolean isUserHcp) {
        return "{" +
                ConstantsMethods.appendOwenerHcpEmail(hcpEmailAddress, isUserHcp) +
                "\"emailAddress\":\"" + data.patientEmailAddress + "\"," +
                "\"smoking30Days\":\"" + data.getHaveYouSmokedTobocco() + "\"," +
                "\"smokingPast\":\"" + data.getHaveYouSmokedTobocco() + "\"," +
                "\"smokingYear\":\"" + data.noOfYearsYouHaveSmoked + "\"," +

                "\"cigarettesPerDay\":\"" + data.getNoOfCigarettes() + "\"," +
                "\"alcohal8DrinksWeek\":\"" + data.getDoYouHaveMoreThan8Drinks() + "\"," +
                "\"counterPainKiller\":\"" + data.getCounterPainKiller() + "\"," +
                "\"pregnancy\":\"" + data.getPregnancy() + "\"," +
                "\"heartAttackUnder65\":\"" + data.getFamilyMemberHA$Stroke() + "\"," +
                "\"afUnder65\":\"" + data.getFamilyMemberSufferedFromAF() + "\"," +
                "\"professionalSport\":\"" + data.getSportOnProfessionalLevel() + "\"," +
                "\"regularWorkout\":\"" + data.getWorkOutRegularly() + "\"" +
                "}";
    }

    /*
     * This method wraps the data for the pdf
     */
    public String wrapDataForPdf() {
        // Emits six sections in fixed order: smoking, alcohol, anti-inflammatory drugs, pregnancy,
        // family history and sports. A {"separator": "empty"} object sits between each pair. The
        // cigarette count and smoking years go through prepareValueForPdfDouble, and the other
        // answers go through prepareValueForPdf. An empty pregnancy answer bypasses the helper and
        // writes a bare NA.
        return "{" +
                "\"Further information\":[" +
                "{" +
                "    \"Smoking\": [" +
                "      {" +
                "        \"Have you smoked in the last 30 days/ in the past?\": " + ConstantsMethods.prepareValueForPdf(haveYouSmokedTobocco) +
                "      }," +
                "      {" +
                "        \"Number of cigarettes per day\": " + ConstantsMethods.prepareValueForPdfDouble(noOfCigarettes) +
                "      }," +
                "      {" +
                "        \"Number of years you have smoked?\": " + ConstantsMethods.prepareValueForPdfDouble(noOfYearsYouHaveSmoked) +
                "      }" +
                "    ]" +
                "  }," +
                "{" +
                "        \"separator\": \"empty\" }," +
                "  {" +
                "    \"Alcohol\": [" +
                "      {" +
                "        \"Do you have more than 8 drinks a week containing alcohol?\": " + ConstantsMethods.prepareValueForPdf(doYouHaveMoreThan8Drinks) +
                "      }" +
                "    ]" +
                "  }," +
                "{" +
                "        \"separator\": \"empty\" }," +
                "  {" +
                "    \"Anti-inflamatory drugs\": [" +
                "      {" +
                "        \"Do you regularly take over the counter pain killers?\": " + ConstantsMethods.prepareValueForPdf(counterPainKiller) +
                "      }" +
                "    ]" +
                "  }," +
                "{" +
                "        \"separator\": \"empty\" }," +
                "  {" +
                "    \"Pregnancy\": [" +
                "      {" +
                "        \"Are You Pregnant?\": " + (pregnancy.equals("") ? "NA" : ConstantsMethods.prepareValueForPdf(pregnancy)) +
                "      }" +
                "    ]" +
                "  }," +
                "{" +
                "        \"separator\": \"empty\" }," +
                "  {" +
                "    \"Family history\": [" +
                "      {" +
                "        \"Has a first degree family member of yours suffered from heart attack or stroke before the age of 65?\": " + ConstantsMethods.prepareValueForPdf(familyMemberHA$Stroke) +
                "      }," +
                "      {" +
                "        \"Has a first degree family member of yours suffered from atrial fibrillation before the age of 65?\": " + ConstantsMethods.prepareValueForPdf(familyMemberSufferedFromAF) +
                "      }" +
                "    ]" +
                "  }," +
                "{" +
                "        \"separator\": \"empty\" }," +
                "  {" +
                "    \"Sports\": [" +
                "      {" +
                "        \"Have you ever performed sports on a professional level?\": " + ConstantsMethods.prepareValueForPdf(sportOnProfessionalLevel) +
                "      }," +
                "      {" +
                "        \"Do you work out regularly (3-5 times/week)?\": " + ConstantsMethods.prepareValueForPdf(workOutRegularly) +
                "      }" +
                "    ]" +
                "  }" +
                "]" +
                "}";
    }

    /**
     * Maps the literal text "null" to an empty string and returns anything else unchanged, for
     * example "null" to "" and "1" to "1". The argument must not be null.
     */
    public static String getString(String string) {
        if (string.equals("null")) {
            return "";
        }
        return string;
    }
}
