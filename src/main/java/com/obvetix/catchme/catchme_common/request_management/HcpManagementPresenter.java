/*
 * Presenter for the HCP list: it wraps web-service calls that report through a ResultReceiver, and
 * reads and writes HCP access data through InvitationDbManager. A result code of 1 with a bundle
 * counts as success, and the response JSON is read from the bundle. Other results are turned into
 * a WsResponse by initOnFailed.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.af_patients.CustomException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class HcpManagementPresenter extends AfDataPresenter {

    public HcpManagementPresenter() {
    }

    /**
     * Success emits one parsed WsResponse; any other result emits a CustomException carrying the
     * failure message. Subscribing on the main thread creates the Handler on the main Looper, so
     * onReceiveResult runs there.
     */
    public Observable<WsResponse<ArrayList<InviteProfile>>> fetchAssociatedHcps(Context context, String patientEmail) {

        return Observable.create((ObservableOnSubscribe<WsResponse<ArrayList<InviteProfile>>>) emitter -> {
            RequestManagementWsManager.fetchListOfHcpsAssociatedWithPatient(context, patientEmail, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1 && resultData != null) {
                        String json = resultData.getString("com.brimemex.utils.network.result.json");
                        WsResponse<ArrayList<InviteProfile>> wsResponse = WsResponse.init(json);
                        // The HCP list is parsed only for successful responses; otherwise
                        // dataObject keeps whatever init set.
                        if (wsResponse.result) {
                            wsResponse.dataObject = InviteProfile.extractAssociatedHcps(json);
                        }
                        emitter.onNext(wsResponse);
                    }else{
                        CustomException customException = new CustomException(WsResponse.initOnFailed(context,resultData).message);
                        emitter.onError(customException);

                    }
                    emitter.onComplete();
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The callback receives a WsResponse in both cases, parsed on success or built from the
     * failure bundle; NoInternetConnectionException from the request call goes to the caller
     * instead.
     */
    public void changeAccessType(Context context, String hcpEmail, String patientEmail, int accessType, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {

        RequestManagementWsManager.changeHcpAccessType(context, hcpEmail, patientEmail, accessType, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                }else{
                    WsResponse wsResponse = WsResponse.initOnFailed(context,resultData);
                    callback.callback(wsResponse);
                }
            }
        });
    }

    /**
     * Reads the list from the device database, not from the server.
     */
    public ArrayList<InviteProfile> getAssociatedHcpList(Context context) {
        return new InvitationDbManager(context).getAssociatedHcps();
    }

    /**
     * Changes only local storage; the server side is changed by changeAccessType.
     */
    public void updateAccessType(Context context, String hcpEmail, int accessType) {
        new InvitationDbManager(context).updateAccessLevel(hcpEmail, accessType);
    }
}
