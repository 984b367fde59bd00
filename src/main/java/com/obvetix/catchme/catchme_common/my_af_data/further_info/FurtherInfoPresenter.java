/*
 * Connects the further-info web calls in FurtherInfoWsManager and the local FurtherInfoDbHandler
 * table to caller callbacks. Network results arrive on a ResultReceiver bound to a Handler of the
 * calling thread, which therefore needs a Looper. They are turned into WsResponse objects, with
 * resultCode 1 plus a bundle taken as success. Local reads and writes use patientInfo.uniqueId
 * inherited from AfDataPresenter, which must be set first. sendAllFurtherInfos pushes every stored
 * row and reports progress per request.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class FurtherInfoPresenter extends AfDataPresenter {

    public void sendFurtherInfo(final Context context, String patientEmailaddress, @Nullable String hcpEmailAddress, FurtherInfoProfile furtherInfoProfile, final Callback<Void, WsResponse> callback)
            throws NoInternetConnectionException {
        // when offline the callback fires at once with a failed response coded -1 and no request
        // is made.
        if (!ConstantsMethods.checkForInternetConnection(context)) {
            callback.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
            return;
        }
        // new Handler() binds to the current thread, so onReceiveResult runs on the thread that
        // called this method.
        FurtherInfoWsManager.save(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // success needs both code 1 and a bundle; the JSON is read from the utility
                // library's result key, and anything else goes to initOnFailed.
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, patientEmailaddress, hcpEmailAddress, furtherInfoProfile);
    }

    public static void fetchFurtherInfo(final Context context, final String emailAddress, final Callback<Void, WsResponse<FurtherInfoProfile>> callback)
            throws NoInternetConnectionException {
        if (!ConstantsMethods.checkForInternetConnection(context)) {
            callback.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
            return;
        }
        FurtherInfoWsManager.fetch(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<FurtherInfoProfile> response = WsResponse.init(json);
                    if (response.result) {
                        // the parsed map is looked up by this email address, so dataObject stays
                        // null when the response has no entry for it; parsing happens only when
                        // result is true.
                        response.dataObject = (FurtherInfoProfile.extractDataFromWsResponse(json)).get(emailAddress);
                    }
                    callback.callback(response);
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, emailAddress);
    }

    public static void fetchFurtherInfos(final Context context, final String patientEmailAddress, final Callback<Void, WsResponse<HashMap<String, FurtherInfoProfile>>> callback)
            throws NoInternetConnectionException {
        // unlike fetchFurtherInfo, there is no connectivity check here, and the map is filled in
        // even when the response's result flag is false.
        FurtherInfoWsManager.fetch(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");

                    WsResponse<HashMap<String, FurtherInfoProfile>> response = WsResponse.init(json);
                    response.dataObject = FurtherInfoProfile.extractDataFromWsResponse(json);
                    callback.callback(response);
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, patientEmailAddress);
    }

    public static void syncFurtherInfo(final Context context, String emailAddress, final int uniqueId, final Callback callback) throws NoInternetConnectionException {
        fetchFurtherInfo(context, emailAddress, new Callback<Void, WsResponse<FurtherInfoProfile>>() {
            @Override
            public Void callback(WsResponse<FurtherInfoProfile> response) {
                // the callback is reached only on a successful fetch, after the AsyncTask's
                // onPostExecute runs on the main thread; on failure the caller's callback is never
                // called.
                if (response.result) {
                    new AsyncTask<FurtherInfoProfile, Void, FurtherInfoProfile>() {
                        @Override
                        protected FurtherInfoProfile doInBackground(FurtherInfoProfile... furtherInfoProfiles) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(FurtherInfoProfile furtherInfoProfile) {
                            callback.callback(null);
                            super.onPostExecute(furtherInfoProfile);
                        }
                    }.execute(response.dataObject);
                }
                return null;
            }
        });
    }

    /**
     * for syncing
     */
    public static void sendAllFurtherInfos(final Context context, @Nullable String hcpEmailAddress, final Callback<Void, Integer> callback)
            throws NoInternetConnectionException {
        // offline returns silently, with the callback not called at all.
        if (!ConstantsMethods.checkForInternetConnection(context)) {
            return;
        }
        // every locally stored row is sent, one request per row, all started without waiting for
        // earlier replies.
        ArrayList<FurtherInfoProfile> furtherInfoProfiles = new FurtherInfoDbHandler(context).queryInfos();
        int i = 0;
        final int max = furtherInfoProfiles.size();
        for (FurtherInfoProfile furtherInfoProfile : furtherInfoProfiles) {
            // request is 1-based and captured per iteration; replies can arrive in any order, so
            // numbers may be reported out of sequence.
            final int request = ++i;
            FurtherInfoPresenter furtherInfoPresenter = new FurtherInfoPresenter();

            // sending further info
            furtherInfoPresenter.sendFurtherInfo(context, furtherInfoProfile.getPatientEmailAddress(), hcpEmailAddress, furtherInfoProfile,
                    new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse response) {
                            if (response.result) {
                                // both branches report (request, max), so a caller can count
                                // completions to max regardless of success; failures are also
                                // logged.
                                callback.callback(request, max);
                            } else {
                                callback.callback(request, max);
                                Log.i(getClass().getSimpleName(), response.message);
                            }
                            return null;
                        }
                    });
        }
        // with no rows there are no requests, so (0, 0) is reported once. This is the only null
        // check on callback, so callback must be non-null whenever rows exist.
        if (max == 0 && callback != null) {
            callback.callback(0, max);
        }
    }

    public void saveFurtherInfo(Context context, FurtherInfoProfile personalDataProfile) {
        // saveInfo also marks the patient's personal record as updated.
        new FurtherInfoDbHandler(context).saveInfo(patientInfo.uniqueId, personalDataProfile);
    }

    public FurtherInfoProfile getFurtherInfo(Context context) {
        // gets an empty profile rather than null when nothing is stored.
        return new FurtherInfoDbHandler(context).queryInfo(patientInfo.uniqueId);
    }

    public boolean isFurtherInfoNotShowAgain(Context context) {
        return new AfDataCommonDbManager(context).isFurtherInfoDoNotShowAgain();
    }

    public void setFurtherInfoDoNotShowAgain(Context context, boolean notShowAgain) {
        new AfDataCommonDbManager(context).setFurtherInfoDoNotShowAgain(notShowAgain);
    }

    public void markFurtherInfoSynced(Context context, int uniqueId) {
        // passing -1 stamps every row as synced.
        new FurtherInfoDbHandler(context).markSynced(uniqueId);
    }

    /**
     * pack-years = years × cigarettes per day ÷ 20, e.g. "10" years and "30" a day give 10 × 1.5 =
     * "15.00". Null or non-numeric input makes parseInt throw NumberFormatException, so "" is
     * returned.
     */
    public String calculatePackYear(String noOfYears, String noOfCigarettes) {
        try {
            int y = Integer.parseInt(noOfYears);
            // packs per day, 20 cigarettes a pack
            float cigarettes = (Integer.parseInt(noOfCigarettes) / 20f);
            float result = y * cigarettes;
            // formatting uses the default locale, so the decimal separator may be a comma.
            return String.format("%.2f", result);
        } catch (NumberFormatException e) {
            return "";
        }
    }

}
