/*
 * Connects the change-password dialog to UserAccountWsManager.changePassword by reading the stored
 * security question, Base64-encoding both passwords and turning the ResultReceiver's result into a
 * WsResponse for the caller's callback. getSecurityQuestion reads the local database on every call
 * and is also used by the dialog for its label.
 */
package com.obvetix.catchme.catchme_common.user_account.change_password;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;

public class ChangePasswordPresenter extends AfDataPresenter {

    /**
     * The old and new passwords arrive in that order but are handed to the web-service manager as
     * new then old, matching its parameter order.
     */
    public void changePassword(final Context context, String emailAddress, String oldPassword, String newPassword,
                               String answer, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        Phase2RegistrationPresenter.SecurityQuestion securityQuestion = getSecurityQuestion(context);
        // new Handler() binds to the calling thread's Looper, so onReceiveResult and the callback
        // run there, which for the dialog's click handler is the UI thread.
        UserAccountWsManager.changePassword(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // result code 1 marks a successful service call
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    // The response JSON is read from the bundle key written by the network service
                    // and parsed into a WsResponse.
                    WsResponse wsResponse = WsResponse.init(json);
                    callback.callback(wsResponse);
                } else {
                    // Any other result code, or a success code with a null bundle, is turned into
                    // a failed WsResponse.
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, emailAddress, Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT).trim(),
                Base64.encodeToString(oldPassword.getBytes(), Base64.DEFAULT).trim(),
                securityQuestion.questionId, answer);

    }

    public Phase2RegistrationPresenter.SecurityQuestion getSecurityQuestion(Context context) {
        // A new database handler is created per call, and its result may be null, which the dialog
        // checks for.
        UserAccountDataBaseHandler userAccountDataBaseHandler = new UserAccountDataBaseHandler(context);
        return userAccountDataBaseHandler.getSecurityQuestion();
    }
}
