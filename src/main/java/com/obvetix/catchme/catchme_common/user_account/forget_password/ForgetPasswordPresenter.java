/*
 * Turns a reset-password request into a call on UserAccountWsManager and adapts the ResultReceiver
 * reply into a WsResponse handed to the caller's Callback. The receiver's Handler is bound to the
 * calling thread's Looper, so the callback runs on that thread, and resetPassword must be called
 * from a thread that has a Looper, such as the main thread.
 */
package com.obvetix.catchme.catchme_common.user_account.forget_password;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;

public class ForgetPasswordPresenter extends Presenter {


    /**
     * This is called for resetting the password. Provide the new password in
     * correct format as it is not validating here.
     */
    public void resetPassword(final Context context, String emailAddress, String newPassword, String resetCode, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // result code 1 marks a successful web service call
                if (resultCode == 1 && resultData != null) {
                    // The JSON body is read from the bundle under this fixed key.
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    // Any other result code, or a missing bundle, produces a failure response
                    // built from the context and the possibly null bundle.
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        };
        // The password is sent as Base64 of its bytes in the platform default charset; trim drops
        // the trailing newline that the DEFAULT flag appends. The email and reset code are sent as
        // plain text.
        UserAccountWsManager.resetPassword(context, receiver, emailAddress, Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT).trim(), resetCode);
    }


}
