/*
 * Links the consultation screen to local storage and the web service. Storage methods open a new
 * ConsultationDbHandler per call and key rows on the inherited patientInfo.uniqueId. Web methods
 * pass a ResultReceiver to ConsultationWsManager. Result code 1 with a non-null bundle counts as
 * success, and the JSON under the result key is parsed into a WsResponse; anything else becomes
 * WsResponse.initOnFailed. Each receiver is built with new Handler(), so its result arrives on the
 * looper of the thread that made the call.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import java.util.ArrayList;

public class ConsultationPresenter extends AfDataPresenter {

	public void sendConsultation(final Context context, ConsultationProfile profile, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
		ConsultationWsManager.sendConsultation(context, profile, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1 && resultData != null) {
					String jsonString = resultData.getString("com.brimemex.utils.network.result.json");
					callback.callback(WsResponse.init(jsonString));
				} else {
					callback.callback(WsResponse.initOnFailed(context, resultData));
				}
			}
		});
	}

	public void fetchConsultation(final Context context, String emailAddress, final Callback<Void, WsResponse<ArrayList<ConsultationProfile>>> callback) throws NoInternetConnectionException {
		ConsultationWsManager.fetchConsultation(context, emailAddress, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1 && resultData != null) {
					String json = resultData.getString("com.brimemex.utils.network.result.json");
					WsResponse wsResponse = WsResponse.init(json);
					// The same JSON is parsed twice: once for the status and once for the list of
					// profiles.
					wsResponse.dataObject = ConsultationProfile.extractDataFromWsResponse(json);
					callback.callback(wsResponse);
				}
				else{
					callback.callback(WsResponse.initOnFailed(context, resultData));
				}
			}
		});
	}

	public void saveConsultations(Context context, ArrayList<ConsultationProfile> list) {
		new ConsultationDbHandler(context).saveAll(patientInfo.uniqueId, list);
	}

	public void saveConsultation(Context context, ConsultationProfile profile) {
		new ConsultationDbHandler(context).save(patientInfo.uniqueId, profile);
	}

	public ArrayList<ConsultationProfile> getConsultations(Context context) {
		return new ConsultationDbHandler(context).queryAll(patientInfo.uniqueId);
	}

	public ArrayList<ConsultationProfile> getAllConsultations(Context context) {
		return new ConsultationDbHandler(context).queryAll();
	}

	public ConsultationProfile getConsultation(Context context) {
		return new ConsultationDbHandler(context).queryToDays(patientInfo.uniqueId);
	}

	/**
	 * Fetches the patient's consultations and saves them on a background thread. It then calls
	 * onCompleteListener with null from onPostExecute, which runs on the UI thread.
	 */
	public void fetchAndSaveConsultation(final Context context, String emailAddress, final Callback<Void, Void> onCompleteListener) throws NoInternetConnectionException {
		fetchConsultation(context, emailAddress, new Callback<Void, WsResponse<ArrayList<ConsultationProfile>>>() {
			@Override
			public Void callback(final WsResponse<ArrayList<ConsultationProfile>> response) {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						saveConsultations(context, response.dataObject);
						// The Boolean result is not read; returning null only ends the task.
						return null;
					}
					@Override
					protected void onPostExecute(Boolean aBoolean) {
						super.onPostExecute(aBoolean);
						onCompleteListener.callback(null);
					}
				}.execute();
				return null;
			}
		});
	}

	public void sendAllConsultation(Context context, final Callback<Void, Integer> callback) throws NoInternetConnectionException {
		// A fresh presenter is used only to read every stored consultation of every patient, so
		// this patient's info is not needed for the query.
		ConsultationPresenter presenter = new ConsultationPresenter();
		ArrayList<ConsultationProfile> list = presenter.getAllConsultations(context);
		ConsultationWsManager.sendConsultations(context, list, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Reports (success flag, 1)
				if (resultCode == 1 && resultData != null) {
					String jsonString = resultData.getString("com.brimemex.utils.network.result.json");
					WsResponse wsResponse = WsResponse.init(jsonString);
					if (wsResponse.result) {
						callback.callback(1, 1);
					} else {
						callback.callback(0, 1);
					}
				} else {
					callback.callback(0, 1);
				}
			}
		});
	}

	/**
	 * Delegates to the per-profile markSynced overload, so the owner's other rows keep their
	 * current syncStamp.
	 */
	public void markConsultationSynced(Context context, int personalDataId, ConsultationProfile profile) {
		new ConsultationDbHandler(context).markSynced(personalDataId, profile);
	}
}
