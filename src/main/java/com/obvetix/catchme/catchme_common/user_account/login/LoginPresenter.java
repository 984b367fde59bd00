/*
 * Wraps the account web-service and local account database calls used by the login screens.
 * doLogin and sendResetPasswordKey hand a ResultReceiver to UserAccountWsManager, and its
 * onReceiveResult turns the result code and Bundle into a WsResponse. doLogin and saveUserDetails
 * return RxJava Observables. sendResetPasswordKey reports through a Callback instead. No state is
 * kept between calls, since each method builds its own receiver or database handler.
 */
package com.obvetix.catchme.catchme_common.user_account.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.af_patients.CustomException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class LoginPresenter extends Presenter {
    public LoginPresenter() {
    }

    /**
     * Emits one WsResponse whose items are SecurityQuestion objects parsed from the login reply,
     * then completes. A failed reply is emitted as a CustomException that carries the failure
     * message.
     */
    public Observable<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>> doLogin(final Context context,
                                                                                        final String emailAddress,
                                                                                        final String password,
                                                                                        final int userType) {
        // The ResultReceiver's Handler is created on the subscribing thread and needs a Looper
        // there, so subscribeOn pins subscription to the main thread. The password is sent as
        // Base64 of its default-charset bytes; Base64.DEFAULT appends a line break, which trim
        // removes.
        return Observable.create((ObservableOnSubscribe<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>>) emitter ->
                UserAccountWsManager.doLogin(context, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Result code 1 with a non-null Bundle counts as success; the reply JSON
                        // is read from the Bundle under the network result key.
                        if (resultCode == 1 && resultData != null) {

                            WsResponse<Phase2RegistrationPresenter.SecurityQuestion> wsResponse = WsResponse.init(resultData.getString("com.brimemex.utils.network.result.json"),
                                    new Callback<Phase2RegistrationPresenter.SecurityQuestion, JSONObject>() {
                                        @Override
                                        public Phase2RegistrationPresenter.SecurityQuestion callback(JSONObject jsonObject) {
                                            // optString yields an empty string rather than
                                            // throwing when QuestionId or QuestionText is absent.
                                            return new Phase2RegistrationPresenter.SecurityQuestion(jsonObject.optString("QuestionId"), jsonObject.optString("QuestionText"));
                                        }
                                    });
                            emitter.onNext(wsResponse);
                        } else {
                            // Any other code, or a null Bundle with code 1, is routed through
                            // WsResponse.initOnFailed to build the error message.
                            emitter.onError(new CustomException(WsResponse.initOnFailed(context, resultData).message));
                        }
                        emitter.onComplete();
                    }
                }, emailAddress, Base64.encodeToString(password.getBytes(), Base64.DEFAULT).trim(), userType)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands the callback a WsResponse on every result, success or failure, so callers must check
     * the response rather than expect an exception.
     */
    public void sendResetPasswordKey(final Context context, final String userName, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        UserAccountWsManager.sendResetPasswordKey(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String message = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(message));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, userName);
    }

    /**
     * Stores the email, logged-in flag and security question answer in the local account database
     * and emits true. Downstream operators run on the io scheduler; the writes themselves run on
     * the subscribing thread.
     */
    public Observable<Boolean> saveUserDetails(final Context context, final String emailAddress, final boolean isLoggedIn, final String questionId, final String answer) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                UserAccountDataBaseHandler db = new UserAccountDataBaseHandler(context);
                db.setEmailAddress(emailAddress);
                db.setLoggedIn(isLoggedIn);
                db.setSecurityQuestion(questionId, answer);
            } catch (IllegalStateException e) {
                // An IllegalStateException from the database handler is reported as a
                // CustomException with a fixed message.
                emitter.onError(new CustomException("database not open"));
            }
            emitter.onNext(true);
            emitter.onComplete();
        }).observeOn(Schedulers.io());
    }
}
