package com.obvetix.catchme.catchme_common.constants;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.brimemex.utility.R;

import java.io.File;

/**
 * Every getter builds its path at call time from getResourceRootPath, so nothing here caches a
 * path across a change of the currentLanguage resource.
 */
public class ConstantsPaths {
    /**
     * Not final, so this is one mutable value shared by the whole process that starts over at 0
     * whenever the process restarts; nothing in this class reads or writes it.
     */
    public static int CURRENT_PAGE=0;

    /**
     * BottomBar view behaviour file
     */
    public static String getBottomBarBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/BottomBar/BottomBar.json";
    }

    /**
     * Home view behaviour file
     */
    public static String getHomeScreenBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/HomeScreen/HomeScreen.json";
    }

    /**
     * Toc view behaviour file
     */
    public static String getTocBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Toc/Toc.json";
    }

    /**
     * Further info view behaviour file
     */
    public static String getFurtherInfoBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/FurtherInfo/FurtherInfo.json";
    }

    /**
     * Forget password view behaviour file
     */
    public static String getForgetPasswordBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/ForgetPassword/ForgetPassword.json";
    }

    /**
     * Change password view behaviour file
     */
    public static String getChangePasswordBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/ChangePassword/ChangePassword.json";
    }

    /**
     * Consultation view behaviour file
     */
    public static String getConsultationBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Consultation/Consultation.json";
    }

    /**
     * Info Screen view behaviour file
     */
    public static String getInfoViewBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/InfoView/InfoView.json";
    }

    /**
     * Imprint view behaviour file
     */
    public static String getImprintBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Imprint/Imprint.json";
    }

    /**
     * Support view behaviour file
     */
    public static String getSupportBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Support/Support.json";
    }

    /**
     * Same layout as the other behaviour files: <root>/HealthCondition/HealthCondition.json.
     */
    public static String getHealthConditionBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/HealthCondition/HealthCondition.json";
    }

    public static String getAfEpisodesBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/AfEpisodes/AfEpisodes.json";
    }

    /**
     * returns data file which is used as TOC data for content views
     */
    public static String getContentTocTocDataFile(Context context,String defaultViewId) {
        // defaultViewId is inserted as a folder name without checks: root "resources/en" with id
        // "X" gives "resources/en/Toc/X/TocTreeAF.json", and a null id yields a folder literally
        // named "null".
        return getResourceRootPath(context) + "/Toc/"+defaultViewId+"/TocTreeAF.json";
    }

    /**
     * returns data file which is used as TOC data for tool views
     */
    public static String getToolsTocDataFile(Context context) {
        // Same file as getToolsJsonFile; both must be edited together if Tools.json moves.
        return getResourceRootPath(context) + "/InteractiveBrowser/Tools.json";
    }

    /**
     * Content view behaviour file
     */
    public static String getContentViewBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/ContentView/ContentView.json";
    }

    /**
     * Search view behaviour file
     */
    public static String getSearchBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Search/Search.json";
    }

    /**
     * My Af Data Page behaviour file
     */
    public static String getMyAfDataBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/MyAfData/MyAfData.json";
    }

    /**
     * AfPatients Page behaviour file
     */
    public static String getMyAfPatientsBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/AfPatients/AfPatients.json";
    }

    /**
     * Login Page behaviour file
     */
    public static String getLoginBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Login/Login.json";
    }

    /**
     * My Account Page behaviour file
     */
    public static String getMyAccountBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/MyAccount/MyAccount.json";
    }

    /**
     * Pin code dialog behaviour file
     */
    public static String getPinAccessBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/PinAccess/PinAccess.json";
    }

    /**
     * Registration Fragment behaviour file
     */
    public static String getRegistrationBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Registration/Registration.json";
    }

    /**
     * Phase 2 Registration behaviour file
     */
    public static String getPhase2RegistrationBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Phase2Registration/Phase2Registration.json";
    }

    /**
     * Webservice behaviour file
     */
    public static String getWebserviceBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Webservice/Webservice.json";
    }

    /**
     * Returns the full text file path
     */
    public static String getFullTextSearchFile(Context context) {
        return getResourceRootPath(context) + "/Search/gts.json";
    }

    /**
     * Returns the bookmark file path
     */
    public static String getBookmarkFile(Context context) {
        return getResourceRootPath(context) + "/Bookmark/Bookmark.json";
    }

    /**
     * Returns the note file path
     */
    public static String getNoteFile(Context context) {
        return getResourceRootPath(context) + "/Note/Note.json";
    }

    /**
     * User Guide view behaviour file
     */
    public static String getUserGuideBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/UserGuide/UserGuide.json";
    }

    /**
     * User Guide Images path
     */
    public static String getUserGuideImagesPath(Context context) {
        return getResourceRootPath(context) + "/UserGuide/Images";
    }

    /**
     * Personal Data view behaviour file
     */
    public static String getPersonalDataBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/PersonalData/PersonalData.json";
    }

    /**
     * Patient Request view behaviour file
     */
    public static String getPatientRequestBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/PatientRequest/PatientRequest.json";
    }

    /**
     * Patient Viewing Request view behaviour file
     */
    public static String getPatientViewingRequestBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/PatientViewingRequest/PatientViewingRequest.json";
    }

    /**
     * Aftm. Native view behaviour file
     */
    public static String getAFTMBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/AftmNative/AF_treatment.json";
    }

    /**
     * Interactive Browser view behaviour file
     */
    public static String getInteractiveBrowserBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/InteractiveBrowser/InteractiveBrowser.json";
    }

    /**
     * Tool Json data file
     */
    public static String getToolsJsonFile(Context context) {
        // Same path as getToolsTocDataFile.
        return getResourceRootPath(context) + "/InteractiveBrowser/Tools.json";
    }

    /**
     * Manage patients view behaviour file
     */
    public static String getManagePatientsBehavior(Context context) {
        return getResourceRootPath(context) + "/ManagePatients/ManagePatients.json";
    }

    /**
     * Root of every path in this class. The language folder comes from the currentLanguage string
     * resource, resolved against the context's current configuration, so a value of "en" gives
     * "resources/en". There is no leading or trailing slash, and callers append "/..." segments.
     */
    public static String getResourceRootPath(Context context) {
        return "resources/" + context.getResources().getString(R.string.currentLanguage);
    }

    /**
     * Returns the android system resource id for the given resource file name
     */
    public static int getImageResourceIdFromName(Context context, String fileName) {
        // getIdentifier returns 0 instead of throwing when nothing matches, and it searches only
        // mipmap resources of this app's package; fileName must be the bare resource name without
        // an extension.
        int imageId = context.getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
        if (imageId == 0) {
            Log.i("NotFound", "'" + fileName + "' image not found");
        }

        // 0 is never a valid resource id, so callers must check for it before using the result.
        return imageId;
    }

    public static String getContentViewHtmlPath(Context context) {
        return "file:///android_asset/" + getResourceRootPath(context) + "/ContentView/Html";
    }

    public static String getAssetHtmlPath(Context context) {
        return "file:///android_asset/" + getResourceRootPath(context);
    }

    /**
     * returns the imprint Html path
     */
    public static String getImprintHtmlPath(Context context)
    {
        return "file:///android_asset/"+ getResourceRootPath(context) + "/Imprint/Html/impressum.html";
    }

    /**
     * returns the support Html path
     */
    public static String getSupportHtmlPath(Context context)
    {
        return "file:///android_asset/"+ getResourceRootPath(context) + "/Support/Html/support.html";
    }

    /**
     * returns the Sponsor Html path
     */
    public static String getSponsorHtmlPath(Context context)
    {
        return "file:///android_asset/"+ getResourceRootPath(context) + "/Imprint/Html/impressum.html";
    }

    /**
     * The folder language comes from the string resource, but the file suffix comes from
     * currentLanguage, so the two can differ: root "resources/de" with "en" gives
     * "resources/de/Abbreviations/Abbreviations_en.json".
     */
    public static String getAbbrFilePath(Context context,String currentLanguage) {
        return getResourceRootPath(context) + "/Abbreviations/Abbreviations_" + currentLanguage + ".json";
    }

    public static String getSplaceImagePath(Context context) {
        //check for device orientation
        String orientationPostfix = ".png";
        // Any orientation other than landscape, including portrait and undefined, falls back to
        // the plain ".png" name. Orientation is read at call time, so the path must be fetched
        // again after a rotation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationPostfix = "-land.png";
        }

        // For example, landscape with root "resources/en" gives
        // "resources/en/Splash/default-land.png".
        String spImagePath = getResourceRootPath(context) + "/Splash/default" + orientationPostfix;
        return spImagePath;
    }
    /**
     * Returns the temporary path directory for the exported pdf
     */
    public static File getTempPdfPath(Context context){
        // This is a child named "files" under getFilesDir() and is not created here; call mkdirs()
        // before writing into it.
        return new File(context.getFilesDir(), "files");
    }

    /**
     * Score behaviour file
     */
    public static String getScoreBehaviorFile(Context context) {
        // Both score files share the Score folder, and only the file name tells them apart.
        return getResourceRootPath(context) + "/Score/SymptomScore.json";
    }

    /**
     * Stroke risk score behaviour file
     */
    public static String getStrokeScoreBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Score/StrokeRiskScore.json";
    }

    /**
     * Medications Behavior file
     */
    public static String getMedicationsBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/Medications/MedicationsBehv.json";
    }

    /**
     * HealthToday Behavior file
     */
    public static String getHealthTodayBehaviorlFile(Context context) {
        return getResourceRootPath(context) + "/HealthToday/HealthToday.json";
    }

    /**
     * Graph view Behavior file
     */
    public static String getGraphBehaviorFile(Context context) {
        // Stored in the AfEpisodes folder, not in a GraphView folder of its own.
        return getResourceRootPath(context) + "/AfEpisodes/GraphView.json";
    }

    /**
     * AF Summary list Behavior file
     */
    public static String getAfSummaryBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/AfSummary/AfSummaryList.json";

    }


    /**
     * Aftm Medications file
     */
    public static String getAFTMMedications(Context context) {
        return getResourceRootPath(context) + "/AftmNative/aftm_medications.json";
    }

    /**
     * Aftm rhythm control result file path
     */
    public static String getRhythmResultFilePath(Context context) {
        return getResourceRootPath(context) + "/AftmNative/RhythmControl.json";
    }

    /**
     * Aftm Stroke result file
     */
    public static String getStrokeResultFilePath(Context context) {
        return getResourceRootPath(context) + "/AftmNative/ChoiceOfAnticoagulant.json";
    }

    /**
     * Password Access file
     */
    public static String getPasswordAccessBehaviorFile(Context context) {
        return getResourceRootPath(context) + "/PasswordAccess/PasswordAccess.json";
    }
}
