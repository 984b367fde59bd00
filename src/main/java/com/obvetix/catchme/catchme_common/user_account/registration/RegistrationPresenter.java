/*
 * Wraps UserAccountWsManager calls for the registration screen. Each network method builds a
 * ResultReceiver whose onReceiveResult turns the service's reply into a WsResponse and passes it
 * to the caller's callback. Each Handler is created without a Looper, so these methods must be
 * called on a thread that has one, such as the main thread, and the callbacks run on it. A
 * NoInternetConnectionException from the manager passes straight through to the caller.
 */
package com.obvetix.catchme.catchme_common.user_account.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;

public class RegistrationPresenter extends Presenter {

    /**
     * Result code 1 with a Bundle means success, and the JSON is read under the shared result key;
     * any other code, or a null Bundle, goes through WsResponse.initOnFailed.
     */
    public void checkForUserExistence(final Context context, String email, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        ResultReceiver rs = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                  callback.callback(WsResponse.init(json))  ;
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        };
        UserAccountWsManager.checkUserExistence(context, rs, email);
    }

    public void registerUserAccount(final Context context, String email, String password, int userType, String parentEmail, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        ResultReceiver rs = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        };

        // The password bytes in the platform default charset are Base64-encoded. DEFAULT adds a
        // trailing newline that trim removes, so "abc" becomes "YWJj\n" and is sent as "YWJj".
        password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        UserAccountWsManager.registerUserAccount(context, rs, email, password.trim(), userType, parentEmail);
    }


    /**
     * Same reply handling and password encoding as registerUserAccount; the transfer key and the
     * permission flag are passed through unchanged.
     */
    public void validateTransferKey(final Context context, String email, String password, String transferKey, boolean dataUsePermissionStatus, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        ResultReceiver rs = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        };

        password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        UserAccountWsManager.validateTransferKey(context, rs, email, password.trim(), transferKey, dataUsePermissionStatus);
    }

    /**
     * Email-only request with the same success and failure mapping as the other calls.
     */
    public void checkUserActivationStatus(final Context context, String email, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        ResultReceiver rs = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        };

        UserAccountWsManager.checkUserActivationStatus(context, rs, email);
    }

    /**
     * Writes the email through UserAccountDataBaseHandler on the calling thread, with no network
     * call.
     */
    public void setEmailAddress(Context context, String emailAddress) {
        UserAccountDataBaseHandler handler = new UserAccountDataBaseHandler(context);
        handler.setEmailAddress(emailAddress);
    }

}
