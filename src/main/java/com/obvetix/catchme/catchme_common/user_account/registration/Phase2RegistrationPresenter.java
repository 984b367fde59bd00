/*
 * Turns the three registration-step web service calls of UserAccountWsManager into typed
 * callbacks. Each method builds a ResultReceiver on the calling thread's Handler, treats result
 * code 1 with a Bundle as success, reads the JSON body from the network result key and parses it.
 * Activation key replies become a WsResponse, question replies a list of SecurityQuestion, and the
 * combined activation and answer reply an ActivationSecurityResponse. Each call reports failure
 * differently: a failed WsResponse, an empty list, or null.
 */
package com.obvetix.catchme.catchme_common.user_account.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WebserviceDataExtractor;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Presenter for Phase2RegistrationFragment
 */


public class Phase2RegistrationPresenter extends Presenter {

    public Phase2RegistrationPresenter() {
    }

    /**
     * A NoInternetConnectionException raised by the manager propagates to the caller.
     */
    public void sendActivationKey(final Context c, String emailAddress, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        UserAccountWsManager.sendActivationCode(c,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                            callback.callback(WsResponse.init(messageBody));
                        } else {
                            callback.callback(WsResponse.initOnFailed(c, resultData));
                        }
                    }
                }, emailAddress);
    }

    /**
     * On any failure the callback receives a new empty list rather than null, so the caller can
     * always add to it.
     */
    public void fetchSecurityQuestions(final Context c, String emailAddress, final Callback<Void, ArrayList<SecurityQuestion>> callback) throws NoInternetConnectionException {
        UserAccountWsManager.fetchSecurityQuestions(c,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                            callback.callback(SecurityQuestion.makeList(messageBody));
                        } else {
                            callback.callback(new ArrayList<>());
                        }
                    }
                }, emailAddress);
    }

    /**
     * The activation code, question id and answer go out in one request, and the one reply carries
     * a status for each part.
     */
    public void verifyCodeAndSaveSecurityQuestion(final Context c, String emailAddress, String activationCode, String selectedQuestionId, String securityAnswer,
                                                  final Callback<Void, ActivationSecurityResponse> callback) throws NoInternetConnectionException {
        UserAccountWsManager.verifyActivationCodeSaveQuestions(c, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // resultCode 1 with a Bundle is the only success path; other results reach the
                // callback as null.
                if (resultCode == 1 && resultData != null) {
                    String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(ActivationSecurityResponse.init(messageBody));
                } else {
                    callback.callback(null);
                }
            }
        }, emailAddress, activationCode, selectedQuestionId, securityAnswer);
    }


    /**
     * Plain holder for one question; both fields are public and mutable.
     */
    public static class SecurityQuestion {
        public String questionId, question;

        public SecurityQuestion(String questionId, String question) {
            this.questionId = questionId;
            this.question = question;
        }

        /**
         * Returns null, after printing the stack trace, when ID or QUESTION is missing.
         */
        public static SecurityQuestion init(JSONObject jsonObject) {
            SecurityQuestion securityQuestion = null;

            try {
                securityQuestion = new SecurityQuestion(jsonObject.getString("ID"), jsonObject.getString("QUESTION"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return securityQuestion;
        }

        /**
         * Questions are read from the Details array only when the envelope status equals
         * STATUS_SUCCESS; otherwise, or on malformed JSON, the list comes back empty, or partly
         * filled if an error occurs mid-array. For example, a success reply whose Details holds
         * two objects yields two entries. An entry for which init returns null is added as null.
         */
        public static ArrayList<SecurityQuestion> makeList(String userInfoJson) {
            ArrayList<SecurityQuestion> list = new ArrayList<>();

            try {
                JSONObject object = new JSONObject(userInfoJson);
                int status = WebserviceDataExtractor.getStatus(object);

                if (status == WebserviceDataExtractor.STATUS_SUCCESS) {
                    JSONArray array = object.getJSONArray("Details");

                    for (int i = 0; i < array.length(); i++) {
                        SecurityQuestion securityQuestion = SecurityQuestion.init(
                                array.getJSONObject(i)
                        );
                        list.add(securityQuestion);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    /**
     * Holds the status and message pair for each of the two parts of the combined reply; the
     * fields are package-private and the fragment reads them directly.
     */
    public static class ActivationSecurityResponse {
        String activationMessage, securityQueMessage;
        int activationStatusCode, securityQueStatusCode;

        public ActivationSecurityResponse(int activationStatusCode, String activationMessage, int securityQueStatusCode, String securityQueMessage) {
            this.activationStatusCode = activationStatusCode;
            this.activationMessage = activationMessage;
            this.securityQueStatusCode = securityQueStatusCode;
            this.securityQueMessage = securityQueMessage;
        }

        /**
         * Leaves both messages null.
         */
        public ActivationSecurityResponse(int activationStatusCode, int securityQueStatusCode) {
            this.activationStatusCode = activationStatusCode;
            this.securityQueStatusCode = securityQueStatusCode;
        }

        /**
         * Needs all four keys: ActivationStatus, ActivationStatusMsg, securityQueStatus and
         * securityQueStatusMsg. If any is missing or a status is not numeric, the exception is
         * printed and null is returned, which the fragment shows as no internet access.
         */
        public static ActivationSecurityResponse init(String messageBody) {
            ActivationSecurityResponse response = null;

            try {
                JSONObject jsonObject = new JSONObject(messageBody);
                response = new ActivationSecurityResponse(jsonObject.getInt("ActivationStatus"),
                        jsonObject.getString("ActivationStatusMsg"), jsonObject.getInt("securityQueStatus"),
                        jsonObject.getString("securityQueStatusMsg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return response;
        }
    }
}
