/*
 * Presenter that holds the current patient and login user and converts yes/no/not-answered answers
 * between stored strings ("1", "0", "-1") and radio button ids. initializeUserInfo loads the
 * active patient from the settings table and personal data, then sets the login user if the
 * account is logged in. The radio helpers do not touch any state. The settings methods each build
 * a new AfDataCommonDbManager and delegate to it.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import android.content.Context;
import android.os.Bundle;

import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;

public class AfDataPresenter extends Presenter {
    public Patient patientInfo;
    public User loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Loads the active patient and, when logged in, the login user.
     */
    public void initializeUserInfo(Context context) {
        // Runs only while patientInfo is null, so later calls keep the already loaded patient even
        // if the active patient setting changes.
        if (patientInfo == null) {
            patientInfo = new Patient();
            AfDataCommonDbManager dbHelper = new AfDataCommonDbManager(context);
            // With no active patient stored, patientInfo stays an empty Patient with default
            // fields.
            if (dbHelper.getActivePatient() != null) {
                patientInfo.emailAddress = dbHelper.getActivePatient();
                patientInfo = PersonalDataBaseManager.getInstance(context).getPersonalData(patientInfo.emailAddress);

                // If the personal data lookup finds nothing, an empty Patient carrying only the
                // email is used, so patientInfo is never null after this block.
                if (patientInfo == null) {
                    patientInfo = new Patient();
                    patientInfo.emailAddress = dbHelper.getActivePatient();
                }
            }
        }

        // Runs once per presenter, only while logged in, and only when loginUser has not been set
        // yet.
        if (isLoggedIn(context) && loginUser == null) {
            // in the patient app the login user is the patient itself
            if (new AppInfo(context).getAppType() == 1) {
                // The login user is the same object as patientInfo, so changes made through either
                // field show in both.
                loginUser = patientInfo;
            } else {
                // In the other app type the login user gets only the email address from the
                // account handler.
                loginUser = new User();
                UserAccountDataBaseHandler accountDataBaseHandler = new UserAccountDataBaseHandler(context);
                loginUser.emailAddress = accountDataBaseHandler.getEmailAddress();
            }
        }
    }

    /**
     * Maps "" to 0 (no button), "0" to noBtn and "1" to yesBtn, and maps anything else, such as
     * "-1", to notAnsweredBtn. A null input throws NullPointerException.
     */
    public int getRadioButtonInput(String inputValue, int yesBtn, int noBtn, int notAnsweredBtn) {
        int checkedButton = yesBtn;
        if (inputValue.length() == 0) {
            checkedButton = 0;
        } else if (inputValue.equals("0")) {
            checkedButton = noBtn;
        } else if (!inputValue.equals("1")) {
            checkedButton = notAnsweredBtn;
        }
        return checkedButton;
    }

    /**
     * Two-button variant: "" gives 0 and "1" gives yesBtn, while "0", "-1" or any other text
     * selects noBtn.
     */
    public int getRadioButtonInput(String inputValue, int yesBtn, int noBtn) {
        int checkedButton = yesBtn;
        if (inputValue.length() == 0) {
            checkedButton = 0;
        } else if (!inputValue.equals("1")) {
            checkedButton = noBtn;
        }
        return checkedButton;
    }

    /**
     * An id matching neither button returns "", which getRadioButtonInput maps back to 0. If
     * yesBtn equals noBtn, the yes branch wins.
     */
    public String setRadioButtonInput(int btnId, int yesBtn, int noBtn) {
        String radioButtonStatus = "";
        if (btnId == yesBtn) {
            radioButtonStatus = "1";
        } else if (btnId == noBtn) {
            radioButtonStatus = "0";
        }
        return radioButtonStatus;
    }

    /**
     * Checked in order, so if ids coincide the earlier branch wins. Not answered is stored as
     * "-1", and the four-argument getRadioButtonInput maps that back to notAnsweredBtn.
     */
    public String setRadioButtonInput(int btnId, int yesBtn, int noBtn, int noBtnAnweredID) {
        String radioButtonStatus = "";
        if (btnId == yesBtn) {
            radioButtonStatus = "1";
        } else if (btnId == noBtn) {
            radioButtonStatus = "0";
        } else if (btnId == noBtnAnweredID) {
            radioButtonStatus = "-1";
        }
        return radioButtonStatus;
    }

    public boolean dontShowLoginAgain(Context context) {
        AfDataCommonDbManager dbHelper = new AfDataCommonDbManager(context);
        return dbHelper.dontShowLoginDialog();
    }

    public boolean isLoggedIn(Context context) {
        return new UserAccountDataBaseHandler(context).isLoggedIn();
    }

    public void setLoginDialogDontShow(Context context, boolean status) {
        AfDataCommonDbManager dbHelper = new AfDataCommonDbManager(context);
        dbHelper.setLoginDialogDontShow(status);
    }

    public static void setActivePatient(Context context, String emailAddress) {
        AfDataCommonDbManager dbHelper = new AfDataCommonDbManager(context);
        dbHelper.setActivePatient(emailAddress);
    }
}
