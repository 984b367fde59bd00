/*
 * Holds one patient's full data set and moves it between server JSON, the local database, outgoing
 * save requests and PDF JSON text. extractDataObject and extractDataObjects parse download
 * responses by handing one shared "category" object to each section's own parser.
 * loadPatientDataFromDataBase fills the same fields from the per-section database managers, keyed
 * by the patient's unique id. The two save-request builders and isUnSynced ask each manager
 * whether its section is synced, so only unsynced sections are serialized. Parsing an all-patients
 * response also replaces the static invite lists as a side effect.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.SingleEpisode;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummary;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationProfile;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.Score;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;
import com.obvetix.catchme.catchme_common.request_management.InviteProfile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientDataProfile {

    /**
     * Public so callers can read the patient. Its emailAddress is the key for every database
     * lookup and save request, so the save and PDF methods need it non-null.
     */
    public Patient personalData;
    ArrayList<SingleEpisode> afEpisodesList;
    FurtherInfoProfile furtherInfoProfile;
    HealthConditionProfile healthConditionProfile;
    ArrayList<ConsultationProfile> consultationProfilesList;
    ArrayList<PatientMedication> medicationsList;
    ArrayList<Score> mEHRAScoresList;
    ArrayList<Score> strokeRistScoresList;
    MyHealthTodayObj healthTodayProfile;
    /**
     * Filled only by the JSON parsers. loadPatientDataFromDataBase leaves this, hcpsList,
     * aftmSummary and both app-setting flags at their defaults.
     */
    DataStatusProfile dataStatusList;
    ArrayList<InviteProfile> hcpsList;
    ArrayList<AFSummary> aftmSummary;
    /**
     * Both flags stay false unless a single-patient response has an "appSetting" object whose
     * value is the string "1". The all-patients parser never sets them.
     */
    boolean autoSyncData;
    boolean researchDataApproval;

    /**
     * Static and shared by all instances. It is replaced each time an all-patients response
     * contains "Invite_List" and keeps its old value when that key is absent.
     */
    static ArrayList<InviteProfile> inviteProfileList;

    /**
     * Same rule as the invite list, for "Read_Only_Patient_List".
     */
    static ArrayList<InviteProfile> readOnlyInviteProfileList;

    /**
     * Leaves every field null or false. The static parsers and the database loader assign fields
     * directly after construction.
     */
    public PatientDataProfile() {
    }


    /**
     * Sets only five sections; episodes, scores, health-today and the rest stay null.
     * healthTodayProfile must be set before wrapDataForPdf, since that path calls a method on it.
     */
    public PatientDataProfile(Patient personalData, FurtherInfoProfile furtherInfoProfile,
                              HealthConditionProfile healthConditionProfile, ArrayList<ConsultationProfile> consultationProfilesList, ArrayList<PatientMedication> medicationsList) {
        this.personalData = personalData;
        this.furtherInfoProfile = furtherInfoProfile;
        this.healthConditionProfile = healthConditionProfile;
        this.consultationProfilesList = consultationProfilesList;
        this.medicationsList = medicationsList;
    }

    /**
     * extract data from profile downloaded data
     *
     * @param profileDataResponse
     * @return
     */
    public static PatientDataProfile extractDataObject(String profileDataResponse) {

        // The profile is created before parsing, so a JSONException partway through still returns
        // it, with only the sections parsed so far filled and the later ones null.
        PatientDataProfile profile = new PatientDataProfile();

        try {
            JSONObject jsonResponse = new JSONObject(profileDataResponse);
            // getJSONObject throws when "category" is missing, which leaves every section null.
            JSONObject category = jsonResponse.getJSONObject("category");

            profile.furtherInfoProfile = FurtherInfoProfile.extractDataObject(category);

            profile.healthConditionProfile = HealthConditionProfile.extractDataObject(category);

            profile.consultationProfilesList = ConsultationProfile.extractDataObjects(category);

            profile.medicationsList = PatientMedication.extractDataObject(category);

            // Both score keys are required. A missing "mEHRA_Score" or "Stroke_Risk" throws and
            // skips every later section, including personal data.
            profile.mEHRAScoresList = Score.extractDataObject(category.getJSONObject("mEHRA_Score"));

            profile.strokeRistScoresList = Score.extractDataObject(category.getJSONObject("Stroke_Risk"));

            profile.healthTodayProfile = MyHealthTodayObj.extractDataObject(category);

            profile.afEpisodesList = SingleEpisode.extractDataObject(category);

            profile.personalData = Patient.extractDataObject(category);

            // The AF summary parser is given the patient's email, so it runs only when personal
            // data was parsed; otherwise aftmSummary stays null.
            if(profile.personalData != null) {
                profile.aftmSummary = AFSummary
                        .extractDataObject(category, profile.personalData.emailAddress);
            }

            profile.hcpsList = InviteProfile.extractAssociatedHcps(category);

            profile.dataStatusList = DataStatusProfile.extractDataObject(category);

            // optJSONObject yields null when "appSetting" is absent, so this block is optional,
            // unlike "category". Inside it getString still throws on a missing key, but because
            // this runs last only the flags are affected.
            JSONObject appSettings = jsonResponse.optJSONObject("appSetting");
            if(appSettings!=null){
                profile.researchDataApproval = ConstantsMethods.getValueWithSafeNull(appSettings
                        .getString("RESEARCH_DATA_APPROVE")).equals("1");
                profile.autoSyncData = ConstantsMethods.getValueWithSafeNull(appSettings
                        .getString("SYNC_DATA_AUTO")).equals("1");
            }


        } catch (JSONException e) {
            // Errors are only printed. The caller gets a partly filled profile, never null, so the
            // return value alone does not show whether parsing failed.
            e.printStackTrace();
        }

        return profile;

    }

    /**
     * extract data from all hcp's patients
     *
     * @param allPatientsDataResponse: the response returned from server
     * @return profile
     */
    public static HashMap<String, PatientDataProfile> extractDataObjects(String allPatientsDataResponse) {

        // Keyed by each entry's patient_id string. A later entry with the same id replaces the
        // earlier profile.
        HashMap<String, PatientDataProfile> patientsDataMap = new HashMap<String, PatientDataProfile>();

        try {
            JSONObject jsonResponse = new JSONObject(allPatientsDataResponse);

            // "HCP_Patient_List" is required; without it the outer catch runs and an empty map is
            // returned.
            JSONArray patientsArray = jsonResponse.getJSONArray("HCP_Patient_List");
            try {
                // Each optional list has its own try, so a missing key skips only that list and
                // not the patient loop. These errors are dropped without logging.
                JSONArray inviteListArray = jsonResponse.getJSONArray("Invite_List");
                inviteProfileList = InviteProfile.extractDataObjects(inviteListArray);
            } catch (JSONException e) {
            }

            try {
                JSONArray roPatientListArray = jsonResponse.getJSONArray("Read_Only_Patient_List");
                readOnlyInviteProfileList = InviteProfile.extractDataObjects(roPatientListArray, 2);

            } catch (JSONException e) {
            }

            for (int i = 0; i < patientsArray.length(); i++) {
                JSONObject patientObj = patientsArray.getJSONObject(i);
                String patientEmailAddress = patientObj.getString("patient_id");
                // Matches the literal text "null", which is what getString gives for a JSON null.
                // Such entries are skipped and never enter the map.
                if (patientEmailAddress.equals("null")) {
                    continue;//if patient_id gets null, then pass current data
                }
                JSONObject category = patientObj.getJSONObject("category");

                // Same section order as extractDataObject, without the app settings. A
                // JSONException for any patient ends the whole loop, so the map keeps only the
                // patients completed before it.
                PatientDataProfile profile = new PatientDataProfile();

                profile.furtherInfoProfile = FurtherInfoProfile.extractDataObject(category);

                profile.healthConditionProfile = HealthConditionProfile.extractDataObject(category);

                profile.consultationProfilesList = ConsultationProfile.extractDataObjects(category);

                profile.medicationsList = PatientMedication.extractDataObject(category);

                profile.mEHRAScoresList = Score.extractDataObject(category.getJSONObject("mEHRA_Score"));

                profile.strokeRistScoresList = Score.extractDataObject(category.getJSONObject("Stroke_Risk"));

                profile.healthTodayProfile = MyHealthTodayObj.extractDataObject(category);

                profile.afEpisodesList = SingleEpisode.extractDataObject(category);

                profile.personalData = Patient.extractDataObject(category);

                if(profile.personalData != null) {
                    profile.aftmSummary = AFSummary
                            .extractDataObject(category, profile.personalData.emailAddress);
                }

                profile.hcpsList = InviteProfile.extractAssociatedHcps(category);

                profile.dataStatusList = DataStatusProfile.extractDataObject(category);

                // The put runs only after every section parsed, so a patient whose parsing throws
                // is never added.
                patientsDataMap.put(patientEmailAddress, profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return patientsDataMap;
    }

    /**
     * method to wrap all patient's profile instance data into a instance json containing all data
     *
     * @param context
     * @return patientJson
     */
    public String generateSavePatientRequest(Context context, String hcpEmailAddress, boolean forceEdit) {

        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        // Every section below except personal data is checked by this unique id; personal data is
        // checked by email.
        int uniqueId = personalDataBaseManager.getPatientUniqueId(personalData.emailAddress);
        AfEpisodeDbManager afEpisodeDbManager = new AfEpisodeDbManager(context);
        FurtherInfoDbHandler furtherInfoDbHandler = new FurtherInfoDbHandler(context);
        HealthConditionDbHandler healthConditionDbHandler = new HealthConditionDbHandler(context);
        PatientMedDbManager patientMedDbManager = new PatientMedDbManager(context);
        ConsultationDbHandler consultationDbHandler = new ConsultationDbHandler(context);
        ScoreDbManager scoreDbManager = new ScoreDbManager(context);

        // JSON is built by concatenation. The two email fields are always present, and each
        // section is appended with its leading comma only when its manager reports it unsynced.
        // For example, if only medications are unsynced, the result is the two emails, a comma and
        // the medication text. Both score sections share one isSynced check, so they are included
        // together or not at all. A null hcpEmailAddress is written as an empty string.
        String res = "{\"hcpEmailAddress\": \""
                + (hcpEmailAddress != null ? hcpEmailAddress : "") + "\",\n  \"patientEmailAddress\": \""
                + personalData.emailAddress + "\""
                        + (personalDataBaseManager.isSynced(personalData.emailAddress) ? "" : ",\"Stamm_Data\": "
                        + Patient.wrapDataToJson(personalData, hcpEmailAddress, forceEdit))
                        + (afEpisodeDbManager.isSynced(uniqueId) ? "" : ","
                        + SingleEpisode.wrapDataToJson(personalData.emailAddress,
                        afEpisodesList, hcpEmailAddress, forceEdit))
                        + (furtherInfoDbHandler.isSynced(uniqueId) ? "" : ",\"Further_Information\":"
                        + FurtherInfoProfile.wrapDataToJson(furtherInfoProfile, hcpEmailAddress, forceEdit))
                        + (healthConditionDbHandler.isSynced(uniqueId) ? "" : ",\"Health_Conditions\":"
                        + HealthConditionProfile.wrapDataToJson(healthConditionProfile, hcpEmailAddress, forceEdit))
                        + (MyHealthTodayObj.isSynced(context, uniqueId) ? "" : ","
                        + healthTodayProfile.wrapDataObject(personalData.emailAddress, hcpEmailAddress, forceEdit))
                        + (patientMedDbManager.isSynced(uniqueId) ? "" : ","
                        + PatientMedication.wrapDataToJson(medicationsList, hcpEmailAddress, forceEdit))
                        + (consultationDbHandler.isSynced(uniqueId) ? "" : ","
                        + ConsultationProfile.wrapDataToJson(consultationProfilesList))
                        + (scoreDbManager.isSynced(uniqueId) ? "" : ","
                        + Score.wrapmEHRADataToJson(hcpEmailAddress, mEHRAScoresList, forceEdit))
                        + (scoreDbManager.isSynced(uniqueId) ? "" : ","
                        + Score.wrapStrokeRiskDataToJson(hcpEmailAddress, strokeRistScoresList, forceEdit))

                + "}";

        return
                //escape the json so that it can be sent inside the xml request
                res.replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;")
                        .replaceAll("&", "&amp;");
    }

    /**
     * method to wrap all patient's profile instance data into a instance json containing all data
     *
     * @param context
     * @return patientJson
     */
    public String generateSavePatientRequestForPatientApp(Context context, String hcpEmailAddress, boolean forceEdit) {

        // Differs from generateSavePatientRequest in two ways: the hcpEmailAddress field is always
        // written empty, and consultations are never included. The passed hcpEmailAddress still
        // goes to each section wrapper.
        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        int uniqueId = personalDataBaseManager.getPatientUniqueId(personalData.emailAddress);
        AfEpisodeDbManager afEpisodeDbManager = new AfEpisodeDbManager(context);
        FurtherInfoDbHandler furtherInfoDbHandler = new FurtherInfoDbHandler(context);
        HealthConditionDbHandler healthConditionDbHandler = new HealthConditionDbHandler(context);
        PatientMedDbManager patientMedDbManager = new PatientMedDbManager(context);
        ScoreDbManager scoreDbManager = new ScoreDbManager(context);

        String res = "{\"hcpEmailAddress\": \""
                + ""
                + "\",\n  \"patientEmailAddress\": \""
                + personalData.emailAddress + "\""
                        + (personalDataBaseManager.isSynced(personalData.emailAddress) ? "" : ",\"Stamm_Data\": "
                        + Patient.wrapDataToJson(personalData, hcpEmailAddress, forceEdit))
                        + (afEpisodeDbManager.isSynced(uniqueId) ? "" : ","
                        + SingleEpisode.wrapDataToJson(personalData.emailAddress,
                        afEpisodesList, hcpEmailAddress, forceEdit))
                        + (furtherInfoDbHandler.isSynced(uniqueId) ? "" : ",\"Further_Information\":"
                        + FurtherInfoProfile.wrapDataToJson(furtherInfoProfile, hcpEmailAddress, forceEdit))
                        + (healthConditionDbHandler.isSynced(uniqueId) ? "" : ",\"Health_Conditions\":"
                        + HealthConditionProfile.wrapDataToJson(healthConditionProfile, hcpEmailAddress, forceEdit))
                        + (MyHealthTodayObj.isSynced(context, uniqueId) ? "" : ","
                        + healthTodayProfile.wrapDataObject(personalData.emailAddress, hcpEmailAddress, forceEdit))
                        + (patientMedDbManager.isSynced(uniqueId) ? "" : ","
                        + PatientMedication.wrapDataToJson(medicationsList, hcpEmailAddress, forceEdit))

                        + (scoreDbManager.isSynced(uniqueId) ? "" : ","
                        + Score.wrapmEHRADataToJson(hcpEmailAddress, mEHRAScoresList, forceEdit))

                        + (scoreDbManager.isSynced(uniqueId) ? "" : ","
                        + Score.wrapStrokeRiskDataToJson(hcpEmailAddress, strokeRistScoresList, forceEdit))

                + "}";

        return
                //escape the json so that it can be sent inside the xml request
                res.replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;")
                        .replaceAll("&", "&amp;");
    }

    /**
     * ANDs the sync flags of the same sections generateSavePatientRequest checks. It returns true
     * as soon as any one section is unsynced, which is when that method would append at least one
     * section.
     */
    public static boolean isUnSynced(Context context, String patientEmailAddress) {
        boolean isSynced = true;
        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        int uniqueId = personalDataBaseManager.getPatientUniqueId(patientEmailAddress);
        isSynced &= personalDataBaseManager.isSynced(patientEmailAddress);
        isSynced &= new AfEpisodeDbManager(context).isSynced(uniqueId);
        isSynced &= new FurtherInfoDbHandler(context).isSynced(uniqueId);
        isSynced &= new HealthConditionDbHandler(context).isSynced(uniqueId);
        isSynced &= MyHealthTodayObj.isSynced(context, uniqueId);
        isSynced &= new PatientMedDbManager(context).isSynced(uniqueId);
        isSynced &= new ConsultationDbHandler(context).isSynced(uniqueId);
        ScoreDbManager scoreDbManager = new ScoreDbManager(context);
        isSynced &= scoreDbManager.isSynced(uniqueId);
        isSynced &= scoreDbManager.isSynced(uniqueId);
        return !isSynced;
    }

    public String generateHealthTodayForPdf(Context context) {
        // Requires healthTodayProfile to be non-null, which the five-argument constructor does not
        // ensure.
        return healthTodayProfile.wrapDataForPdf(context);
    }

    /**
     * Looks up the unique id for userEmail, reads personal data by email, and reads every other
     * section by that id. Sync state, HCPs, data status and app settings are not loaded.
     */
    public static PatientDataProfile loadPatientDataFromDataBase(Context context, String userEmail) {
        PatientDataProfile patientDataProfile = new PatientDataProfile();
        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        int uniqueId = personalDataBaseManager.getPatientUniqueId(userEmail);
        patientDataProfile.personalData = personalDataBaseManager.getPersonalData(userEmail);
        patientDataProfile.afEpisodesList = (new AfEpisodeDbManager(context)).getAllAfEpisodes(uniqueId);
        FurtherInfoDbHandler furtherInfoDbHandler = new FurtherInfoDbHandler(context);
        patientDataProfile.furtherInfoProfile = furtherInfoDbHandler.queryInfo(uniqueId);
        // The query result is used directly, so it must be non-null. The email is attached so the
        // profile carries it alongside the id-keyed data, and the same applies to health
        // conditions below.
        patientDataProfile.furtherInfoProfile.setPatientEmailAddress(userEmail);
        HealthConditionDbHandler healthConditionDbHandler = new HealthConditionDbHandler(context);
        patientDataProfile.healthConditionProfile = healthConditionDbHandler.query(uniqueId);
        patientDataProfile.healthConditionProfile.setPatientEmailAddress(userEmail);
        patientDataProfile.healthTodayProfile = MyHealthTodayPresenter.getMyHealthToday(context, uniqueId);
        patientDataProfile.medicationsList = (new PatientMedDbManager(context)).getAllMedications(uniqueId);
        ConsultationDbHandler consultationDbHandler = new ConsultationDbHandler(context);
        patientDataProfile.consultationProfilesList = consultationDbHandler.queryAll(uniqueId);
        ScoreDbManager scoreDbManager = new ScoreDbManager(context);

        patientDataProfile.mEHRAScoresList = scoreDbManager.getMEHRAScores(uniqueId);
        patientDataProfile.strokeRistScoresList = scoreDbManager.getStrokeRiskScores(uniqueId);
        return patientDataProfile;
    }

    /**
     * Joins nine section texts into a bracketed, comma-separated array in a fixed order: personal
     * data, health today, further info, health conditions, mEHRA, stroke risk, medications,
     * consultations, episodes. personalData, healthTodayProfile, furtherInfoProfile and
     * healthConditionProfile are called directly and must be non-null.
     */
    public String wrapDataForPdf(Context context) {
        return "["
                + personalData.wrapDataForPdf()
                + ","
                + generateHealthTodayForPdf(context)
                + ","
                + furtherInfoProfile.wrapDataForPdf()
                + ","
                + healthConditionProfile.wrapDataForPdf()
                + ","
                + Score.wrapEHRADataForPdf(mEHRAScoresList)
                + ","
                + Score.wrapStrokeDataForPdf(strokeRistScoresList)
                + ","
                + PatientMedication.wrapDataForPdf(medicationsList)
                + ","
                + ConsultationProfile.wrapDataForPdf(consultationProfilesList)
                + ","
                + SingleEpisode.wrapDataForPdf(context, afEpisodesList)
                + "]";
    }
}
