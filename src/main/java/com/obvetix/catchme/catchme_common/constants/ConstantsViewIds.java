package com.obvetix.catchme.catchme_common.constants;

/**
 * All identifiers are compile-time String constants, so other classes compile their values in;
 * after changing a value, every class that uses it must be recompiled. Values must also be unique,
 * because two constants with the same string cannot be told apart.
 */
public class ConstantsViewIds {
    /**
     * Menu view identifiers
     */
    public static final String TOC_VIEW = "TOC_VIEW";
    /**
     * Menu identifiers such as FEEDBACK and RATE_APP carry no "_VIEW" suffix, so the suffix cannot
     * be used to tell views from other entries.
     */
    public static final String IMPRINT_VIEW = "IMPRINT_VIEW";
    public static final String SUPPORT_VIEW = "SUPPORT_VIEW";
    public static final String FEEDBACK = "FEEDBACK";
    public static final String RATE_APP = "RATE_APP";
    public static final String TELL_A_FRIEND = "TELL_A_FRIEND";
    public static final String LOAD_EXTERNAL_LINK = "LOAD_EXTERNAL_LINK";


    /**
     * BottomBar view identifiers
     */
    public static final String BOTTOM_BAR = "BOTTOM_BAR";
    /**
     * These share one string space with every view identifier in this class, so their values must
     * not collide with any of them.
     */
    public static final String HISTORY_NEXT = "HISTORY_NEXT";
    public static final String HISTORY_PREVIOUS = "HISTORY_PREVIOUS";
    public static final String SEARCH_VIEW = "SEARCH_VIEW";
    /**
     * The value is "NOTE_VIEW", not "NOTES_VIEW". String comparisons see the value, so renaming
     * the constant must not change it.
     */
    public static final String NOTES_VIEW = "NOTE_VIEW";
    public static final String BOOKMARK_VIEW = "BOOKMARK_VIEW";


    /**
     * Home view identifiers
     */
    public static final String HOME_VIEW = "HOME_VIEW";


    /**
     * Forget Password View identifiers
     */
    public static final String FORGET_PASSWORD = "FORGET_PASSWORD";


    /**
     * Change Password View identifiers
     */
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";


    /**
     * Consultation View identifiers
     */
    public static final String CONSULTATION = "CONSULTATION";


    /**
     * Info Screen View identifiers
     */
    public static final String INFO_SCREEN_VIEW = "INFO_SCREEN_VIEW";


    /**
     * Score view identifiers
     */
    public static final String SCORE_RISK_LIST_VIEW = "SCORE_VIEW";


    /**
     * Health Condition VIew identifiers
     */
    public static final String MY_HEALTH_CONDITION = "MY_HEALTH_CONDITION";


    /**
     * Further Info View identifiers
     */
    public static final String MY_FURTHER_INFO = "MY_FURTHER_INFO";


    /**
     * MED/Interactive brwoser click identifiers
     */
    public static final String MED_VIEW = "MED_VIEW";
    public static final String MED_LIST_VIEW = "MED_LIST_VIEW";


    /**
     * Content view identifiers
     */
    public static final String CONTENT_VIEW = "CONTENT_VIEW";


    /**
     * Af Episodes list view identifiers
     */
    public static final String AF_EPISODES_LIST_VIEW = "AF_EPISODES_LIST";


    /**
     * Graph view identifiers
     */
    public static final String MY_GRAPH_VIEW = "MY_GRAPH_VIEW";


    /**
     * Af Summary List view identifiers
     */
    public static final String AF_SUMMARY_LIST = "AF_SUMMARY_LIST";


    /**
     * String of AF_Summary
     */
    public static final String AF_SUMMARY = "AF_SUMMARY";


    /**
     * AFTM view identifiers
     */
    public static final String AFTM_VIEW = "AFTM_VIEW";


    /**
     * Af Episodes view identifiers
     */
    public static final String AF_EPISODES_VIEW = "AF_EPISODES_VIEW";


    /**
     * Ok dialog identifiers
     */
    public static final String OK_DIALOG_VIEW = "OK_DIALOG_VIEW";


    /**
     * My Af Data  view identifiers
     */
    public static final String MY_AF_DATA_VIEW = "MY_AF_DATA_VIEW";


    /**
     * Af Patients  view identifiers
     */
    public static final String AF_PATIENTS_VIEW = "AF_PATIENTS_VIEW";


    /**
     * Patient Request View identifiers
     */
    public static final String PATIENT_REQUEST = "PATIENT_REQUEST";


    /**
     * Patient View Requests View identifiers
     */
    public static final String PATIENT_VIEWING_REQUEST = "PATIENT_VIEWING_REQUEST";


    /**
     * Personal Data view identifiers
     */
    public static final String PERSONAL_DATA_VIEW = "PERSONAL_DATA_VIEW";


    /**
     * Login View identifiers
     */
    public static final String USER_LOGIN = "USER_LOGIN";


    /**
     * User Registration View identifiers
     */
    public static final String USER_REGISTRATION = "USER_REGISTRATION";
    /**
     * This value starts with "USER_REGISTRATION", so a startsWith check on that string matches
     * both registration identifiers.
     */
    public static final String USER_REGISTRATION_PHASE2 = "USER_REGISTRATION_PHASE2";


    /**
     * User Account View identifiers
     */
    public static final String MY_ACCOUNT = "MY_ACCOUNT";


    /**
     * Pin view identifiers
     */
    public static final String PIN_VIEW = "PIN_VIEW";


    /**
     * User Account Popup identifiers
     */
    public static final String USER_ACCOUNT_POPUP = "USER_ACCOUNT_POPUP";


    /**
     * Stroke Risk Score view identifiers
     */
    public static final String STROKE_RIST_SCORE_LIST_VIEW = "STROKE_RIST_SCORE_LIST_VIEW";
    public static final String STROKE_RISK_SCORE_VIEW = "STROKE_RISK_SCORE_VIEW";


    /**
     * mEHRA  Score view identifiers
     */
    public static final String mEHRA_SCORE_VIEW = "mEHRA_SCORE";
    /**
     * Like mEHRA_SCORE_VIEW above, the value drops the "_VIEW" suffix that the name carries,
     * giving "mEHRA_SCORE_LIST".
     */
    public static final String mEHRA_SCORE_LIST_VIEW = "mEHRA_SCORE_LIST";


    /**
     * Health Today View identifiers
     */
    public static final String MY_HEALTH_TODAY = "MY_HEALTH_TODAY";


    /**
     * Password Access View identifiers
     */
    public static final String PASSWORD_ACCESS_VIEW = "PASSWORD_ACCESS_VIEW";


    /**
     * AFTM Native View identifiers
     */
    public static final String AFTM_NATIVE = "AFTM_NATIVE";


    /**
     * Interactive Browser and User Guide view identifiers
     */
    public static final String INTERACTIVE_BROWSER = "INTERACTIVE_BROWSER";
    public static final String USER_GUIDE = "USER_GUIDE";


    /**
     * Next Info Data View identifiers
     */
    public static final String NEXT_INFO_DATA_VIEW = "NEXT_INFO_DATA_VIEW";


    /**
     * Manage Patients Identifiers
     */
    public static final String MANAGE_PATIENTS = "MANAGE_PATIENTS";
}
