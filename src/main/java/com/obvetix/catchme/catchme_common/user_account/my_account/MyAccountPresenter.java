/*
 * Handles the account screen's settings and account actions. Three methods send a setting change
 * or an account deletion to the web service through PatientSettingWsManager and turn the
 * ResultReceiver reply into a WsResponse for the caller's Callback. Others store or read the same
 * two flags locally through AfDataCommonDbManager. Remote and local updates are separate, so a
 * caller that wants both must call, for example, setAutomaticDataSync and then saveAutoDataSync
 * itself. logOut clears stored account, patient and history data, and the two Observable factories
 * wrap logout and account deletion for Rx callers; deletion reads the inherited loginUser field.
 */
package com.obvetix.catchme.catchme_common.user_account.my_account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.history.HistoryDataBaseHandler;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.user_account.PatientSettingWsManager;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class MyAccountPresenter extends AfDataPresenter {

    /**
     * A reply with result code 1 and a non-null Bundle counts as success, and the JSON body under
     * the network result key is parsed by WsResponse.init; any other code, or a null Bundle, goes
     * to WsResponse.initOnFailed. The Handler is created on the calling thread, so onReceiveResult
     * and the callback run on that thread's Looper, and the call must come from a thread that has
     * one, such as the main thread.
     */
    public void setAutomaticDataSync(final Context context,
                                     String emailAddress,
                                     final boolean isEnabled,
                                     final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {

        PatientSettingWsManager.setAutoDataSync(context,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                            callback.callback(WsResponse.init(messageBody));
                        } else {
                            callback.callback(WsResponse.initOnFailed(context, resultData));
                        }
                    }
                }, emailAddress, isEnabled);
    }

    /**
     * Handles the reply the same way as setAutomaticDataSync, here for the research-use permission
     * flag.
     */
    public void setDataApprovalForResearch(final Context context, String emailAddress, final boolean isEnabled,
                                           final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        PatientSettingWsManager.setDataApprovalForResearch(context,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                            callback.callback(WsResponse.init(messageBody));
                        } else {
                            callback.callback(WsResponse.initOnFailed(context, resultData));
                        }
                    }
                }, emailAddress, isEnabled);
    }

    /**
     * Handles the reply the same way; a NoInternetConnectionException raised by the manager passes
     * straight to the caller.
     */
    public void deleteUserAccount(final Context context, String emailAddress,
                                  final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        PatientSettingWsManager.deleteUserAccount(context,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String messageBody = resultData.getString("com.brimemex.utils.network.result.json");
                            callback.callback(WsResponse.init(messageBody));
                        } else {
                            callback.callback(WsResponse.initOnFailed(context, resultData));
                        }
                    }
                }, emailAddress);
    }

    /**
     * Writes only the local flag; nothing is sent to the server.
     */
    public void saveAutoDataSync(Context context, boolean isAutoDataSyncEnable) {
        AfDataCommonDbManager manager = new AfDataCommonDbManager(context);
        manager.setAutoDataSync(isAutoDataSyncEnable);
    }

    public void saveDataUserPermissionForResearch(Context context, boolean isDataUseForResearch) {
        AfDataCommonDbManager manager = new AfDataCommonDbManager(context);
        manager.setDataUserPermissionForResearch(isDataUseForResearch);
    }

    /**
     * The database read happens at subscription, on the io scheduler, so it never runs on the
     * subscriber's thread; the value is also delivered on that scheduler unless the caller adds
     * observeOn.
     */
    public Single<Boolean> isAutoDataSyncEnable(Context context) {
        return io.reactivex.Single.
                create((SingleOnSubscribe<Boolean>) emitter ->
                        emitter.onSuccess(new AfDataCommonDbManager(context).isAutoDataSyncEnable()))
                .subscribeOn(Schedulers.io());
    }


    public Single<Boolean> isDataUseForResearchEnable(Context context) {
        return io.reactivex.Single.
                create((SingleOnSubscribe<Boolean>) emitter ->
                        emitter.onSuccess(new AfDataCommonDbManager(context).isDataUseForResearchEnable()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The account row is logged out first and its result becomes the return value; patient data
     * and both history stores are then cleared whatever that result was. When AppInfo reports app
     * type 1, a guest user is added and made the active patient, so that app has an active patient
     * after logout. The recent-logout flag is set last.
     */
    public boolean logOut(Context c) {
        boolean isDeletedSuccessfully = new UserAccountDataBaseHandler(c).logOut();
        new AfPatientsPresenter().deleteAllPatientData(c);
        new HistoryDataBaseHandler(c, false).flush();
        HistoryManager.getInstance().flush();

        if(new AppInfo(c).getAppType() == 1){
            PersonalDataBaseManager.getInstance(c).addGuestUser();
            setActivePatient(c, PersonalDataBaseManager.guestUserEmailAddress);
        }
        new AppInfo(c).setRecentLogoutStatus(true);
        return isDeletedSuccessfully;
    }

    /**
     * Runs logOut synchronously on the subscribing thread, emits its boolean once and completes;
     * fragment.getContext() is read at subscribe time, so the fragment must still be attached.
     */
    public Observable<Boolean> getLogoutObservable(Fragment fragment) {
        return Observable.create(emitter -> {
            boolean isLoggedOut = logOut(fragment.getContext());
            emitter.onNext(isLoggedOut);
            emitter.onComplete();
        });
    }

    /**
     * Emits one WsResponse and completes once the server replies; a NoInternetConnectionException
     * thrown before the request goes out becomes onError. Subscription must happen on a thread
     * with a Looper, because deleteUserAccount builds its Handler there.
     */
    public Observable<WsResponse> getDeleteUserAccuontObservable(Fragment fragment) {

        return Observable.create(emitter -> {
            try {
                deleteUserAccount(fragment.getContext(), loginUser.emailAddress, new Callback<Void, WsResponse>() {
                    @Override
                    public Void callback(WsResponse wsResponse) {
                        emitter.onNext(wsResponse);
                        emitter.onComplete();
                        return null;
                    }
                });

            } catch (NoInternetConnectionException e) {
                emitter.onError(e);
            }
        });
    }

}
