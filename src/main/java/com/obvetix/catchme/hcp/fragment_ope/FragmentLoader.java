/*
 * Routes navigation requests to the app's screens. Each request carries a string view id, which is
 * also the tag the screen's fragment gets in the support fragment manager. One loadView entry
 * point takes a Target whose string extras are parsed into factory arguments. The other takes a
 * HistoryPiece and rebuilds a screen from a saved history entry through the fragments' getInstance
 * factories. Both first look up a fragment under the id: if one exists and the caller passes
 * identifierExist, that same instance is removed and loaded again; otherwise a switch picks a
 * private loader, and a few Target ids start an email, link, rating or dialog instead of a screen.
 */
package com.obvetix.catchme.hcp.fragment_ope;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.content_view.ContentView;
import com.obvetix.catchme.catchme_common.imprint.ImprintFragment;
import com.obvetix.catchme.catchme_common.infoscreen.InfoScreenFragment;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserFragment;
import com.obvetix.catchme.catchme_common.manage_patients.ManagePatientsFragment;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeListFragment;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodesFragment;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph.DisplayGraphFragment;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.FragmentAFTM;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummaryFragment;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFTMSummaryListFragment;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationFragment;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoFragment;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionFragment;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationFragment;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationListFragment;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayFragment;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreFragment;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreListFragment;
import com.obvetix.catchme.catchme_common.notes_bookmarks.NotesBookmarksFragment;
import com.obvetix.catchme.catchme_common.request_management.InvitationFragment;
import com.obvetix.catchme.catchme_common.search.SearchFragment;
import com.obvetix.catchme.catchme_common.support.SupportFragment;
import com.obvetix.catchme.catchme_common.toc.TocFragment;
import com.obvetix.catchme.catchme_common.user_account.PasswordAccessFragment;
import com.obvetix.catchme.catchme_common.user_account.change_password.ChangePasswordFragment;
import com.obvetix.catchme.catchme_common.user_account.forget_password.ForgetPasswordFragment;
import com.obvetix.catchme.catchme_common.user_account.login.LoginFragment;
import com.obvetix.catchme.catchme_common.user_account.my_account.MyAccountFragment;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationFragment;
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationFragment;
import com.obvetix.catchme.catchme_common.user_guide.UserGuideFragment;
import com.obvetix.catchme.hcp.R;
import com.obvetix.catchme.hcp.aftm.AFTMFragment;
import com.obvetix.catchme.hcp.homescreen.HomeScreenFragment;
import com.obvetix.catchme.hcp.my_af_data.MyAfDataFragment;

/**
 * Extends the common loader and relies on its inherited helpers loadNextFragment and
 * hideMasterView, adding the mapping from this app's view ids to its screens.
 */
public class FragmentLoader extends com.obvetix.catchme.catchme_common.fragment.FragmentLoader{

    /**
     * Read at call time by every loader that calls loadNextFragment, so its value when loadView
     * runs is the animation argument the next screen gets. Nothing in this class writes it, so it
     * keeps the language default of false unless set from elsewhere.
     */
    public static boolean noAnimation;


    /**
     * Shows the new home screen under HOME_VIEW, the same string both loadView switches match on,
     * so a later lookup by that id finds this fragment.
     */
    private static void loadHomeScreen(AppCompatActivity activity) {
        loadNextFragment(HomeScreenFragment.newInstance(), activity, "HOME_VIEW", noAnimation);
    }

    /**
     * The content string is the first Target extra, or an empty string when the Target had no
     * extras.
     */
    private static void loadLoginView(AppCompatActivity activity, String content) {
        loadNextFragment(LoginFragment.newInstance(content), activity, "USER_LOGIN", noAnimation);
    }

    /**
     * The constant 2 is the first factory argument, the same value passed to ContentView and
     * PersonalDataFragment. Both names are null when the Target had fewer than two extras.
     */
    private static void loadRegistrationView(AppCompatActivity activity, String fName, String sName) {

        loadNextFragment(RegistrationFragment.newInstance(2, fName, sName), activity, "USER_REGISTRATION", noAnimation);
    }
    /**
     * The email is the first Target extra; loadView reads it without a length check, so the Target
     * must carry at least one extra.
     */
    private static void loadRegistrationPhase2View(AppCompatActivity activity, String email) {
        loadNextFragment(Phase2RegistrationFragment.newInstance(email), activity, "USER_REGISTRATION_PHASE2", noAnimation);
    }

    /**
     * Joins the path, reference flag and reference from the Target with the guideline name from
     * the app's string resources, so callers never supply that name themselves.
     */
    private static void loadContentView(AppCompatActivity activity,String mPath, boolean mIsContentWithReference, String mReference) {
        loadNextFragment(ContentView.newInstance(mPath,activity.getString(R.string.guidelineName),2,mIsContentWithReference,mReference),activity,"CONTENT_VIEW",noAnimation);
    }

    private static void loadSearch(AppCompatActivity activity) {
        loadNextFragment(SearchFragment.newInstance(),activity,"SEARCH_VIEW",noAnimation);
    }

    /**
     * pos is 1 when the Target's extra string is empty, otherwise the first extra parsed as an
     * int.
     */
    private static void loadTocView(AppCompatActivity activity,int pos) {
        loadNextFragment(TocFragment.newInstance(pos), activity, "TOC_VIEW", noAnimation);
    }
    private static void loadContentTocView(AppCompatActivity activity) {
        loadNextFragment(TocFragment.newContentTocInstance(), activity, "TOC_VIEW", noAnimation);
    }
    /**
     * Notes and bookmarks share one fragment class, each built with 0. The tags NOTE_VIEW and
     * BOOKMARK_VIEW keep the two apart in the fragment manager.
     */
    private static void loadNoteView(AppCompatActivity activity) {
        loadNextFragment(NotesBookmarksFragment.newInstanceForNote(0), activity, "NOTE_VIEW", noAnimation);
    }
    private static void loadBookmarkView(AppCompatActivity activity) {
        loadNextFragment(NotesBookmarksFragment.newInstanceForBookmark(0), activity, "BOOKMARK_VIEW", noAnimation);
    }


    /**
     * Unlike the other loaders, puts the bottom bar straight into the layoutBottom container with
     * replace, so any fragment already there is swapped out and loadNextFragment and noAnimation
     * are not involved. commitAllowingStateLoss lets the transaction run even after the activity
     * has saved its state, but then the change is not part of that saved state.
     */
    public static void loadBottomBar(AppCompatActivity activity) {
        BottomBarFragment fragment = BottomBarFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutBottom, fragment, "BOTTOM_BAR").commitAllowingStateLoss();
    }

    private static void loadMyAccountView(AppCompatActivity activity) {
        loadNextFragment(MyAccountFragment.newInstance(), activity, "MY_ACCOUNT", noAnimation);
    }
    /**
     * tab is parsed from the Target's single extra string, so Integer.parseInt throws
     * NumberFormatException for non-numeric text before this method is reached.
     */
    private static void loadHealthConditionView(AppCompatActivity activity, int tab) {
        loadNextFragment(HealthConditionFragment.newInstance(tab), activity, "MY_HEALTH_CONDITION", noAnimation);
    }

    /**
     * Keeps the same leading 2 as the registration and content screens; tab comes from the
     * Target's single extra string.
     */
    private static void loadPersonalData(AppCompatActivity activity, int tab) {
        loadNextFragment(PersonalDataFragment.newInstance(2, tab),activity,"PERSONAL_DATA_VIEW",noAnimation);
    }

    private static void loadMyAfDataView(AppCompatActivity activity) {
        loadNextFragment(MyAfDataFragment.newInstance(), activity, "MY_AF_DATA_VIEW", noAnimation);
    }

    /**
     * tab is parsed from the single extra string, as for the health condition screen.
     */
    private static void loadMyFurtherInfoView(AppCompatActivity activity, int tab) {
        loadNextFragment(FurtherInfoFragment.newInstance(tab), activity, "MY_FURTHER_INFO", noAnimation);
    }

    private static void loadInfoScreenInfoView(AppCompatActivity activity) {
        loadNextFragment(InfoScreenFragment.newInstance(), activity, "INFO_SCREEN_VIEW", noAnimation);
    }

    private static void loadImprintInfoView(AppCompatActivity activity) {
        loadNextFragment(ImprintFragment.newInstance(), activity, "IMPRINT_VIEW", noAnimation);
    }
    private static void loadSupportInfoView(AppCompatActivity activity) {
        loadNextFragment(SupportFragment.newInstance(), activity, "SUPPORT_VIEW", noAnimation);
    }


    /**
     * Unlike similar screens, the tab here comes from the first element of the extras array, not
     * from the single extra string.
     */
    private static void loadConsultationView(AppCompatActivity activity, int tab) {
        loadNextFragment(ConsultationFragment.newInstance(tab), activity, "CONSULTATION", noAnimation);
    }


    /**
     * Builds a readable device name from the build constants. Example: manufacturer samsung with
     * model SM-G900 gives Samsung SM-G900. A model that already starts with the manufacturer, such
     * as LGE with LGE Nexus, is returned alone so the brand is not repeated. startsWith is
     * case-sensitive, so only an exact prefix counts.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter of each whitespace-separated word and copies every other
     * character unchanged; null or empty input is returned as given. A word that starts with a
     * non-letter keeps waiting for its first letter: "xiaomi mi 9" becomes "Xiaomi Mi 9" and
     * "9abc" becomes "9Abc".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // continue skips the shared append below, since the upper-cased character is already
            // added and must not be added twice.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
    /**
     * Collects the OS release and the app version name, then hands them with the feedback address,
     * subject and body from resources to the shared sendEmail helper. No screen is loaded and
     * noAnimation is not used.
     */
    private static void sendFeedback(AppCompatActivity context) {
        // INFO about the APP
        String osVersion = Build.VERSION.RELEASE;
        String BUILD_MODEL       = Build.DEVICE;
        String versionName = "";
        // Flag 0 asks for the basic package info, which already holds versionName. If the lookup
        // throws, the trace is printed and versionName stays an empty string, so the email is
        // still composed.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Appends the device details after the resource body in this order: OS release, app
        // version name, then the name from getDeviceName.
        ConstantsMethods.sendEmail(context,context.getString(R.string.feedbackEmailAddress),null,context.getString(R.string.feedbackSubject),context.getString(R.string.feedbackMainBody)
                + "Software Version of the device: " + osVersion + "\n    App-Version: " + "\n"
                + versionName + "    Device Type: " + getDeviceName(),null);

    }
    /**
     * Passes the recommendation subject and body from resources with a null recipient and nulls
     * for the other optional arguments.
     */
    private static void tellAFriend(AppCompatActivity context) {
        ConstantsMethods.sendEmail(context,null,null,context.getString(R.string.recommendationSubject),context.getString(R.string.recommendationMainBody),null);
    }
    /**
     * A dialog shown with show, not through loadNextFragment, so noAnimation plays no part. It is
     * still tagged FORGET_PASSWORD, so the loadView lookup by that id can find it while it is
     * added.
     */
    private static void loadForgetPasswordView(AppCompatActivity activity,String mail) {
        ForgetPasswordFragment.newInstance(mail).show(activity.getSupportFragmentManager(),"FORGET_PASSWORD");
    }
    /**
     * Same dialog handling as the forgotten-password screen, tagged CHANGE_PASSWORD; mail is the
     * Target's single extra.
     */
    private static void loadChangePasswordView(AppCompatActivity activity,String mail) {
        ChangePasswordFragment.newInstance(mail).show(activity.getSupportFragmentManager(),"CHANGE_PASSWORD");
    }
    /**
     * The user type and the numeric active screen id come from the first two extras.
     */
    private static void loadAfEpisodes(AppCompatActivity activity,String mUserType,int mActiveScrnId) {
        loadNextFragment(AfEpisodesFragment.newInstance(mUserType,mActiveScrnId),activity,"AF_EPISODES_VIEW",noAnimation);
    }
    private static void loadAfEpisodesList(AppCompatActivity activity,int mActiveScrnId) {
        loadNextFragment(AfEpisodeListFragment.newInstance(mActiveScrnId),activity,"AF_EPISODES_LIST",noAnimation);
    }
    /**
     * The list fragment gets 1 as its first argument here and 2 for the stroke risk list, the same
     * pair the single-score loaders pass to ScoreFragment.
     */
    private static void loadmEHRAScoreList(AppCompatActivity activity,int mActiveScrnId) {
        loadNextFragment(ScoreListFragment.newInstance(1,mActiveScrnId),activity,"mEHRA_SCORE_LIST",noAnimation);
    }
    /**
     * The tag must match the case labels exactly, spelled STROKE_RIST_SCORE_LIST_VIEW, or lookup
     * and both switches will not find this screen.
     */
    private static void loadStrokeRiskScoreList(AppCompatActivity activity,int mActiveScrnId) {
        loadNextFragment(ScoreListFragment.newInstance(2,mActiveScrnId),activity,"STROKE_RIST_SCORE_LIST_VIEW",noAnimation);
    }
    private static void loadStrokeRiskScore(AppCompatActivity activity,String user,int mActiveScrnId) {
        loadNextFragment(ScoreFragment.newInstance(2,user, mActiveScrnId),activity,"STROKE_RISK_SCORE_VIEW",noAnimation);
    }

    /**
     * Uses the same ScoreFragment factory as the stroke risk score, told apart by the leading 1
     * instead of 2 and by its own tag.
     */
    private static void loadmEHRAScore(AppCompatActivity activity, String user, int mActiveScrnId) {
        loadNextFragment(ScoreFragment.newInstance(1,user, mActiveScrnId), activity, "mEHRA_SCORE", noAnimation);
    }

    private static void loadMedList(AppCompatActivity activity) {
        loadNextFragment(MedicationListFragment.newInstance(), activity, "MED_LIST_VIEW", noAnimation);
    }
    private static void loadMedication(AppCompatActivity activity,int pos) {
        loadNextFragment(MedicationFragment.newInstance(pos), activity, "MED_VIEW", noAnimation);
    }

    /**
     * Boolean.valueOf gives true only for the text true, in any letter case; any other text gives
     * false, and a null extra also yields false.
     */
    private static void loadAfPatientsView(AppCompatActivity activity,boolean showAll) {
        loadNextFragment(AfPatientsFragment.newInstance(showAll),activity,"AF_PATIENTS_VIEW",noAnimation);
    }

    private static void loadPatientRequest(AppCompatActivity activity) {
        loadNextFragment(InvitationFragment.newInstanceForPatientRequest(),activity,"PATIENT_REQUEST",noAnimation);
    }
    private static void loadPatientViewingRequest(AppCompatActivity activity) {
        loadNextFragment(InvitationFragment.newInstanceForPatientViewingRequest(),activity,"PATIENT_VIEWING_REQUEST",noAnimation);
    }

    private static void loadHealthTodayView(AppCompatActivity activity, int activeScrnId) {
        loadNextFragment(MyHealthTodayFragment.newInstance(activeScrnId), activity, "MY_HEALTH_TODAY", noAnimation);
    }
    /**
     * hideMasterView runs only after loadNextFragment has been called for the new screen.
     */
    private static void loadAFTMView(AppCompatActivity activity) {
        loadNextFragment(AFTMFragment.newInstance(), activity, "AFTM_VIEW", noAnimation);
        // On a phone the screen is in the master view, so it is hidden only in tablet mode.
        if(DeviceInfo.isDeviceInTabletMode(activity.getApplicationContext())) {
            hideMasterView(activity);
        }
    }
    /**
     * _lastUrl is the Target's extra string and gaNeeded is element 1 of the extras parsed with
     * Boolean.valueOf, false when there is no second element.
     */
    private static void loadInteractiveBrowser(AppCompatActivity activity, String _lastUrl,boolean gaNeeded) {
        loadNextFragment(InteractiveBrowserFragment.newInstance(_lastUrl,gaNeeded),activity, "INTERACTIVE_BROWSER",noAnimation);
    }

    private static void loadManagePatients(AppCompatActivity activity) {
        loadNextFragment(ManagePatientsFragment.newInstance(),activity,"MANAGE_PATIENTS",noAnimation);
    }

    /**
     * Target overload: the graph is built from the parsed active screen id. The HistoryPiece
     * overload below shares the MY_GRAPH_VIEW tag.
     */
    private static void loadGraphView(AppCompatActivity activity, int mActiveScrnId) {
        loadNextFragment(DisplayGraphFragment.newInstance(mActiveScrnId), activity, "MY_GRAPH_VIEW", noAnimation);
    }

    /**
     * Picked by loadView(HistoryPiece) because that switch passes hp; the graph is rebuilt from
     * the history entry instead of a screen id.
     */
    private static void loadGraphView(AppCompatActivity activity, HistoryPiece hp) {
        DisplayGraphFragment fragment=DisplayGraphFragment.newInstance(hp);
        loadNextFragment(fragment, activity, "MY_GRAPH_VIEW", noAnimation);
    }

    private static void loadAFSummaryList(AppCompatActivity activity, int mActiveScrnId) {
        loadNextFragment(AFTMSummaryListFragment.newInstance(mActiveScrnId), activity, "AF_SUMMARY_LIST", noAnimation);
    }
    /**
     * afType and activeScrnId come from the first two extras parsed as ints, and startDate is the
     * third extra as is, so AF_SUMMARY needs at least three extras.
     */
    private static void loadAFSummary(AppCompatActivity activity, int afType,int activeScrnId,String startDate) {
        loadNextFragment(AFSummaryFragment.newInstance(afType, activeScrnId, startDate), activity, "AF_SUMMARY", noAnimation);
    }

    private static void loadPasswordView(AppCompatActivity activity) {
        loadNextFragment(PasswordAccessFragment.newInstance(), activity, "PASSWORD_ACCESS_VIEW", noAnimation);
    }
    /**
     * Same order as loadAFTMView: the fragment is loaded first, then the master view is hidden in
     * tablet mode only.
     */
    private static void loadAFTMNative(AppCompatActivity activity, int activeScrnId) {
        loadNextFragment(FragmentAFTM.newInstance(activeScrnId), activity, "AFTM_NATIVE", noAnimation);
        if(DeviceInfo.isDeviceInTabletMode(activity.getApplicationContext())) {
            hideMasterView(activity);
        }
    }
    private static void loadUserGuide(AppCompatActivity activity) {
        loadNextFragment(UserGuideFragment.newInstance(), activity, "USER_GUIDE", noAnimation);
    }
    /**
     * Loads the screen named by target.getId(). identifierExist asks to reuse a fragment already
     * held under that id instead of building a new one.
     */
    public static void loadView(Target target, AppCompatActivity activity, boolean identifierExist) {
        Fragment fragmentToLoad = FragmentLoader.findFragmentByTagName(activity, target.getId());

// if fragment already exist, just reload it
        if (fragmentToLoad != null  && identifierExist) {
            // The removal is committed and then run at once with executePendingTransactions, so
            // the instance is out of the manager before loadNextFragment adds the same object
            // under the same tag. A fragment that is still added cannot be added again.
            activity.getSupportFragmentManager().beginTransaction().remove(fragmentToLoad).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            FragmentLoader.loadNextFragment(fragmentToLoad, activity, target.getId(),noAnimation);
        } else {
            // Ids with no case match nothing and do nothing. Most cases read extras by position
            // and parse them with Integer.parseInt, so callers must supply every needed element in
            // the expected form.
            switch (target.getId()) {
                case "HOME_VIEW":
                    loadHomeScreen(activity);
                    break;
                case "CONTENT_VIEW":
                    // Three or more extras give path, a flag parsed with Boolean.parseBoolean, and
                    // a reference. Fewer extras give just the path, with false and an empty
                    // reference.
                    if (target.getExtras().length > 2)
                        loadContentView(activity, target.getExtras()[0], Boolean.parseBoolean(target.getExtras()[1]), target.getExtras()[2]);
                    else
                        loadContentView(activity, target.getExtras()[0], false,"");
                    break;
                case "TOC_VIEW":


                   // An empty extra string opens position 1; otherwise the first extras element is
                   // parsed as the position.
                   if(target.getExtra().length()<1) {

                       loadTocView(activity,1);
                   }else {
                       loadTocView(activity, Integer.parseInt(target.getExtras()[0]));
                   }

                    break;
                case "SEARCH_VIEW":
                    loadSearch(activity);
                    break;
                case "NOTE_VIEW":
                    loadNoteView(activity);
                    break;
                case "BOOKMARK_VIEW":
                    loadBookmarkView(activity);
                    break;
                case "USER_LOGIN":
                    // A null or empty extras array falls back to an empty content string.
                    if(target.getExtras()!=null && target.getExtras().length>0)
                    loadLoginView(activity, target.getExtras()[0]);
                    else
                        loadLoginView(activity, "");
                    break;
                case "USER_REGISTRATION":
                    // Both names are passed only when at least two extras exist; otherwise the
                    // registration screen gets nulls.
                    if(target.getExtras()!=null && target.getExtras().length>1 )
                        loadRegistrationView(activity, target.getExtras()[0],target.getExtras()[1]);
                    else
                        loadRegistrationView(activity,null,null);
                    break;
                case "USER_REGISTRATION_PHASE2":
                    loadRegistrationPhase2View(activity,target.getExtras()[0]);
                    break;
                case "MY_ACCOUNT":
                    loadMyAccountView(activity);
                    break;
                case "PERSONAL_DATA_VIEW":

                    // The tab comes from the single extra string parsed as an int.
                    loadPersonalData(activity, Integer.parseInt(target.getExtra()));
                    break;
                case "MY_AF_DATA_VIEW":
                    loadMyAfDataView(activity);
                    break;
                case "MY_FURTHER_INFO":

                    loadMyFurtherInfoView(activity, Integer.parseInt(target.getExtra()));
                    break;
                case "MY_HEALTH_CONDITION":
                    loadHealthConditionView(activity, Integer.parseInt(target.getExtra()));
                    break;
                case "INFO_SCREEN_VIEW":

                    loadInfoScreenInfoView(activity);
                    break;
                case "IMPRINT_VIEW":

                    loadImprintInfoView(activity);
                    break;
                case "SUPPORT_VIEW":

                    loadSupportInfoView(activity);
                    break;

                // This case and the next three start an action through ConstantsMethods or an
                // email instead of a screen. None of them calls loadNextFragment.
                case "LOAD_EXTERNAL_LINK":
                    ConstantsMethods.loadLink(activity,target.getExtra());
                    break;
                case "FEEDBACK":
                    sendFeedback(activity);
                    break;
                case "TELL_A_FRIEND":
                    tellAFriend(activity);
                    break;
                case "RATE_APP":
                    ConstantsMethods.doRate(activity);
                    break;
                case "CONSULTATION":
                    loadConsultationView(activity, Integer.parseInt(target.getExtras()[0]));
                    break;
                // The two password cases open dialogs with the extra string as the mail address.
                case "FORGET_PASSWORD":
                    loadForgetPasswordView(activity,target.getExtra());
                    break;
                case "CHANGE_PASSWORD":
                    loadChangePasswordView(activity,target.getExtra());
                    break;
                case "AF_EPISODES_VIEW":
                    // extras[0] is the user type and extras[1] the numeric active screen id.
                    loadAfEpisodes(activity,target.getExtras()[0],Integer.parseInt(target.getExtras()[1]));
                    break;
                case "AF_EPISODES_LIST":
                    loadAfEpisodesList(activity,Integer.parseInt(target.getExtras()[0]));
                    break;
                case "mEHRA_SCORE":
                    // Same two-extra layout as AF_EPISODES_VIEW: a user string, then the numeric
                    // screen id.
                    loadmEHRAScore(activity,target.getExtras()[0],Integer.parseInt(target.getExtras()[1]));
                    break;
                case "STROKE_RISK_SCORE_VIEW":
                    loadStrokeRiskScore(activity,target.getExtras()[0],Integer.parseInt(target.getExtras()[1]));
                    break;
                case "mEHRA_SCORE_LIST":
                    loadmEHRAScoreList(activity,Integer.parseInt(target.getExtras()[0]));
                    break;
                case "STROKE_RIST_SCORE_LIST_VIEW":
                    loadStrokeRiskScoreList(activity,Integer.parseInt(target.getExtras()[0]));
                    break;
                case "MED_LIST_VIEW":
                    loadMedList(activity);
                    break;
                case "MED_VIEW":
                    loadMedication(activity,Integer.parseInt(target.getExtra()));
                    break;

                case "AF_PATIENTS_VIEW":
                    // Only a null extra falls back to false; any other text goes through
                    // Boolean.valueOf.
                    if(target.getExtra()!=null)
                        loadAfPatientsView(activity,Boolean.valueOf(target.getExtra()));
                    else
                        loadAfPatientsView(activity,false);
                    break;
                case "PATIENT_REQUEST":
                    loadPatientRequest(activity);
                    break;
                case "PATIENT_VIEWING_REQUEST":
                    loadPatientViewingRequest(activity);
                    break;
                case "AFTM_VIEW":
                    loadAFTMView(activity);
                    break;
                case "INTERACTIVE_BROWSER":
                    // The boolean flag is read only when a second extras element exists; otherwise
                    // it is false.
                    if(target.getExtras().length>1)
                    loadInteractiveBrowser(activity, target.getExtra(),Boolean.valueOf(target.getExtras()[1]));
                    else
                        loadInteractiveBrowser(activity, target.getExtra(),false);
                    break;
                // Shows a dialog with the extra as its argument instead of loading a screen.
                case "OK_DIALOG_VIEW":
                    ConstantsMethods.showOkButtonDialog(activity, target.getExtra());
                    break;
                case "MANAGE_PATIENTS":
                    loadManagePatients(activity);
                    break;
                case "MY_HEALTH_TODAY":
                    loadHealthTodayView(activity, Integer.parseInt(target.getExtra()));
                    break;
                case "MY_GRAPH_VIEW":
                    loadGraphView(activity, Integer.parseInt(target.getExtras()[0]));
                    break;
                case "AF_SUMMARY_LIST":
                    loadAFSummaryList(activity,Integer.parseInt(target.getExtras()[0]));
                    break;
                case "AF_SUMMARY":
                    // Needs three extras: two parsed as ints, then the start date as text.
                    loadAFSummary(activity, Integer.parseInt(target.getExtras()[0]), Integer.parseInt(target.getExtras()[1]),target.getExtras()[2]);
                    break;
                case "AFTM_NATIVE":
                    loadAFTMNative(activity, Integer.parseInt(target.getExtras()[0]));
                    break;
                case "USER_GUIDE":
                    loadUserGuide(activity);
                    break;
                case "PASSWORD_ACCESS_VIEW":
                    loadPasswordView(activity);
                    break;
            }
        }
    }



    /**
     * The history loaders mirror the Target ones but build fragments from the HistoryPiece through
     * getInstance-style factories instead of parsed extras. They use the same tags, so either
     * entry point finds fragments added by the other.
     */
    private static void loadHomeScreen(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(HomeScreenFragment.getInstance(), activity, "HOME_VIEW", noAnimation);
    }

    private static void loadSearch(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(SearchFragment.getInstance(),activity,"SEARCH_VIEW", noAnimation);
    }


    /**
     * The history path rebuilds the table of contents from hp, while the Target path uses a
     * numeric position.
     */
    private static void loadContentTocView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(TocFragment.getInstance(hp), activity, "TOC_VIEW", noAnimation);
    }
    private static void loadNoteView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(NotesBookmarksFragment.getInstanceForNote(0), activity, "NOTE_VIEW", noAnimation);
    }
    private static void loadBookmarkView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(NotesBookmarksFragment.getInstanceForBookmark(0), activity, "BOOKMARK_VIEW", noAnimation);
    }

    private static void loadMyAccountView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(MyAccountFragment.getInstance(), activity, "MY_ACCOUNT", noAnimation);
    }

    /**
     * Keeps the same leading 2 as the Target path, with the tab state taken from hp instead of an
     * extra.
     */
    private static void loadPersonalData(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(PersonalDataFragment.getInstance(2, hp),activity,"PERSONAL_DATA_VIEW", noAnimation);
    }

    private static void loadMyAfDataView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(MyAfDataFragment.getInstance(), activity, "MY_AF_DATA_VIEW", noAnimation);
    }

    private static void loadMyFurtherInfoView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(FurtherInfoFragment.getInstance(hp), activity, "MY_FURTHER_INFO", noAnimation);
    }

    private static void loadHealthConditionView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(HealthConditionFragment.getInstance(hp), activity, "MY_HEALTH_CONDITION", noAnimation);
    }

    private static void loadInfoScreenInfoView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(InfoScreenFragment.getInstanceForHistory(), activity, "INFO_SCREEN_VIEW", noAnimation);
    }

    private static void loadImprintInfoView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(ImprintFragment.getInstance(), activity, "IMPRINT_VIEW", noAnimation);
    }
    private static void loadSupportInfoView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(SupportFragment.getInstance(hp), activity, "SUPPORT_VIEW", noAnimation);
    }


    private static void loadConsultationView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(ConsultationFragment.getInstance(hp), activity, "CONSULTATION", noAnimation);
    }


    private static void loadAfEpisodes(AppCompatActivity activity,HistoryPiece hp) {
        loadNextFragment(AfEpisodesFragment.getInstance(hp),activity,"AF_EPISODES_VIEW", noAnimation);
    }
    private static void loadAfEpisodesList(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(AfEpisodeListFragment.newInstance(hp),activity,"AF_EPISODES_LIST", noAnimation);
    }
    /**
     * Both score lists use the same factory call with hp; only the tag differs, so which list
     * appears depends on what the history entry holds.
     */
    private static void loadmEHRAScoreList(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(ScoreListFragment.getInstance(hp),activity,"mEHRA_SCORE_LIST", noAnimation);
    }
    private static void loadStrokeRiskScoreList(AppCompatActivity activity,HistoryPiece hp) {
        loadNextFragment(ScoreListFragment.getInstance(hp),activity,"STROKE_RIST_SCORE_LIST_VIEW", noAnimation);
    }
    /**
     * Both single-score screens likewise share ScoreFragment.getInstance(hp) and differ only in
     * their tag.
     */
    private static void loadStrokeRiskScore(AppCompatActivity activity,HistoryPiece hp) {
        loadNextFragment(ScoreFragment.getInstance(hp),activity,"STROKE_RISK_SCORE_VIEW", noAnimation);
    }

    private static void loadmEHRAScore(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(ScoreFragment.getInstance(hp), activity, "mEHRA_SCORE", noAnimation);
    }

    private static void loadMedication(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(MedicationFragment.getInstance(hp), activity, "MED_VIEW", noAnimation);
    }

    private static void loadAfPatientsView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(AfPatientsFragment.getInstance(hp),activity,"AF_PATIENTS_VIEW", noAnimation);
    }

    private static void loadPatientRequest(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(InvitationFragment.getInstanceForPatientRequest(hp),activity,"PATIENT_REQUEST", noAnimation);
    }
    private static void loadPatientViewingRequest(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(InvitationFragment.getInstanceForPatientViewingRequest(hp),activity,"PATIENT_VIEWING_REQUEST", noAnimation);
    }

    private static void loadHealthTodayView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(MyHealthTodayFragment.getInstance(hp), activity, "MY_HEALTH_TODAY", noAnimation);
    }
    /**
     * Unlike loadAFTMView, this overload does not call hideMasterView in tablet mode.
     */
    private static void loadAFTMView(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(AFTMFragment.getInstance(hp), activity, "AFTM_VIEW", noAnimation);
    }
    private static void loadInteractiveBrowser(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(InteractiveBrowserFragment.getInstance(hp),activity, "INTERACTIVE_BROWSER", noAnimation);
    }
    private static void loadManagePatients(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(ManagePatientsFragment.getInstance(hp),activity,"MANAGE_PATIENTS", noAnimation);
    }

    private static void loadUserGuide(AppCompatActivity activity,HistoryPiece hp) {
        loadNextFragment(UserGuideFragment.getInstance(hp), activity, "USER_GUIDE", noAnimation);
    }
    private static void loadAFSummary(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(AFSummaryFragment.getInstance(hp), activity, "AF_SUMMARY", noAnimation);
    }
    /**
     * Like the AFTM_VIEW history loader, this does not hide the master view, unlike its Target
     * counterpart.
     */
    private static void loadAFTMNative(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(FragmentAFTM.getInstance(hp), activity, "AFTM_NATIVE", noAnimation);
    }
    private static void loadAFSummaryList(AppCompatActivity activity, HistoryPiece hp) {
        loadNextFragment(AFTMSummaryListFragment.getInstance(hp), activity, "AF_SUMMARY_LIST", noAnimation);
    }

    /**
     * Restores the screen saved in a history entry, keyed by hp.viewId, with the same reuse rule
     * as the Target version.
     */
    public static void loadView(HistoryPiece hp, AppCompatActivity activity, boolean identifierExist) {

        Fragment fragmentToLoad = FragmentLoader.findFragmentByTagName(activity, hp.viewId);

        // The active patient is set from the entry's patient email before any fragment is reused
        // or created, so this step always runs before loading.
        if(hp.dataObject!=null && hp.dataObject.patientEmail!=null) {

            AfDataPresenter.setActivePatient(activity,hp.dataObject.patientEmail);

        }

        if (fragmentToLoad != null  && identifierExist) {

            // Same remove-then-execute steps as the Target path. Here the removal uses
            // commitAllowingStateLoss, so it does not throw if the activity has already saved its
            // state.
            activity.getSupportFragmentManager().beginTransaction().remove(fragmentToLoad).commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
            FragmentLoader.loadNextFragment(fragmentToLoad, activity, hp.viewId, noAnimation);
        } else {
            // Handles fewer ids than the Target switch: content, login, registration, password,
            // medication list, action and dialog ids have no case here, so such entries load
            // nothing.
            switch (hp.viewId) {
                case "HOME_VIEW":
                    loadHomeScreen(activity, hp);
                    break;
                case "INFO_SCREEN_VIEW":

                    loadInfoScreenInfoView(activity, hp);
                    break;

                case "TOC_VIEW":

                    loadContentTocView(activity, hp);
                    break;

                case "NOTE_VIEW":
                    loadNoteView(activity, hp);
                    break;
                case "BOOKMARK_VIEW":
                    loadBookmarkView(activity, hp);
                    break;
                case "SEARCH_VIEW":
                    loadSearch(activity, hp);
                    break;

                case "MY_ACCOUNT":
                    loadMyAccountView(activity, hp);
                    break;
                case "PERSONAL_DATA_VIEW":

                    loadPersonalData(activity, hp);
                    break;
                case "MY_AF_DATA_VIEW":
                    loadMyAfDataView(activity, hp);
                    break;
                case "MY_FURTHER_INFO":

                    loadMyFurtherInfoView(activity, hp);
                    break;
                case "MY_HEALTH_CONDITION":
                    loadHealthConditionView(activity, hp);
                    break;
                case "IMPRINT_VIEW":

                    loadImprintInfoView(activity, hp);
                    break;
                case "SUPPORT_VIEW":

                    loadSupportInfoView(activity, hp);
                    break;

                case "CONSULTATION":
                    loadConsultationView(activity, hp);
                    break;
                    case "AF_EPISODES_VIEW":
                        loadAfEpisodes(activity,hp);
                    break;
                case "AF_EPISODES_LIST":
                        loadAfEpisodesList(activity,hp);
                    break;
                case "mEHRA_SCORE":
                        loadmEHRAScore(activity,hp);
                    break;
                case "STROKE_RISK_SCORE_VIEW":
                        loadStrokeRiskScore(activity, hp);
                    break;
                case "mEHRA_SCORE_LIST":
                        loadmEHRAScoreList(activity,hp);
                    break;
                case "STROKE_RIST_SCORE_LIST_VIEW":
                        loadStrokeRiskScoreList(activity,hp);
                    break;
                case "MED_VIEW":
                    loadMedication(activity,hp);
                    break;
                case "AF_PATIENTS_VIEW":
                    loadAfPatientsView(activity, hp);
                    break;
                case "PATIENT_REQUEST":
                    loadPatientRequest(activity, hp);
                    break;
                case "PATIENT_VIEWING_REQUEST":
                    loadPatientViewingRequest(activity, hp);
                    break;
                case "AFTM_VIEW":
                    loadAFTMView(activity, hp);
                    break;
                case "INTERACTIVE_BROWSER":
                        loadInteractiveBrowser(activity, hp);
                    break;

                case "MANAGE_PATIENTS":
                    loadManagePatients(activity,hp);
                    break;
                case "MY_HEALTH_TODAY":
                    loadHealthTodayView(activity,hp);
                    break;
                case "MY_GRAPH_VIEW":
                    loadGraphView(activity, hp);
                    break;
                case "AF_SUMMARY_LIST":
                        loadAFSummaryList(activity, hp);
                    break;
                case "AF_SUMMARY":
                        loadAFSummary(activity, hp);
                    break;
                case "AFTM_NATIVE":
                    loadAFTMNative(activity, hp);
                    break;
                case "USER_GUIDE":
                    loadUserGuide(activity,hp);
                    break;

            }
        }
    }


    /**
     * Returns the fragment the support manager holds under this tag, or null if there is none.
     * Since both loadView methods use view ids as tags, this shows whether a screen has already
     * been added.
     */
    public static Fragment findFragmentByTagName(AppCompatActivity activity, String target) {
        return activity.getSupportFragmentManager().findFragmentByTag(target);
    }

}
