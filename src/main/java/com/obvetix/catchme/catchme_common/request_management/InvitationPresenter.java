/*
 * Connects UI callers to the request-management web service and to the local invitation store. Web
 * calls go through RequestManagementWsManager with a ResultReceiver, and each result is turned
 * into a WsResponse and passed to a Callback. Database work creates a new InvitationDbManager for
 * each call. Some of that work runs directly on the caller's thread; the rest is wrapped in cold
 * Observables on the io scheduler. fetchAndSaveInvitationList chains the two paths: it fetches,
 * parses into InviteProfile objects, then saves in the background before signalling completion.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches, stores and answers invitation requests between patients and HCPs.
 */
public class InvitationPresenter extends AfDataPresenter
{
	/**
	 * The ResultReceiver is built with new Handler(), so it is tied to the Looper of the calling
	 * thread and onReceiveResult runs there; callers need a thread with a Looper. The invite list
	 * is parsed only when the response's result flag is set; otherwise dataObject stays as
	 * WsResponse.init left it.
	 */
	public void fetchListOfAllInvites(final Context context, String hcpId, final Callback<Void, WsResponse<HashMap<String, InviteProfile>>> callback) throws NoInternetConnectionException
	{
		RequestManagementWsManager.fetchListOfAllInvites(context, hcpId, new ResultReceiver(new Handler())
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				// Result code 1 with a non-null bundle is the only success path. Any other code,
				// or a null bundle, becomes a failure response from initOnFailed. The other web
				// methods below follow the same rule.
				if (resultCode != 1 || resultData == null)
				{
					callback.callback(WsResponse.initOnFailed(context, resultData));
				}
				else
				{
					String jsonResponse = resultData.getString("com.brimemex.utils.network.result.json");
					WsResponse<HashMap<String, InviteProfile>> response = WsResponse.init(jsonResponse);

					if(response.result)
					{
						response.dataObject = InviteProfile.extractDataFromWsResponse(jsonResponse);
					}

					callback.callback(response);
				}
			}
		});
	}

	/**
	 * Nothing is written until the Observable is subscribed. The save then runs on the io
	 * scheduler, emits a single true and completes.
	 */
	public Observable<Boolean> saveInvites(final Context context, final ArrayList<InviteProfile> list)
	{
		return Observable.<Boolean>create(e -> {
			new InvitationDbManager(context).saveAll(list);
			e.onNext(true);
			e.onComplete();
		}).subscribeOn(Schedulers.io());
	}

	/**
	 * Runs synchronously on the caller's thread, as do the two getters below, unlike saveInvites
	 * and deleteAllInvites.
	 */
	public void deleteInvite(Context context, String patientId)
	{
		new InvitationDbManager(context).delete(patientId);
	}

	/**
	 * Same shape as saveInvites: the work starts only on subscription and runs on the io
	 * scheduler.
	 */
	public Observable<Boolean> deleteAllInvites(Context context)
	{
		return Observable.<Boolean>create(e -> {
			new InvitationDbManager(context).flush();
			e.onNext(true);
			e.onComplete();
		}).subscribeOn(Schedulers.io());
	}

	public ArrayList<InviteProfile> getPatientRequests(Context context)
	{
		return new InvitationDbManager(context).getPatientRequest();
	}

	public ArrayList<InviteProfile> getPatientViewingRequests(Context context)
	{
		return new InvitationDbManager(context).getPatientViewingRequest();
	}

	public void acceptInvitation(final Context context, String hcpId, String patientId, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException
	{
		RequestManagementWsManager.acceptPatientInvitation(context, hcpId, patientId, new ResultReceiver(new Handler())
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				if (resultCode != 1 || resultData == null)
				{
					callback.callback(WsResponse.initOnFailed(context, resultData));
				}
				else
				{
					WsResponse response = WsResponse.init(resultData.getString("com.brimemex.utils.network.result.json"));

					callback.callback(response);
				}
			}
		});
	}

	/**
	 * Only a successful fetch leads to a save and to onCompleteListener being called; on failure
	 * the response goes no further. The listener receives null from onPostExecute, after the
	 * blocking save in doInBackground has returned.
	 */
	public void fetchAndSaveInvitationList(final Context context, String hcpId, final Callback onCompleteListener) throws NoInternetConnectionException
	{
		fetchListOfAllInvites(context, hcpId, new Callback<Void, WsResponse<HashMap<String, InviteProfile>>>()
		{
			@Override
			public Void callback(WsResponse<HashMap<String, InviteProfile>> response)
			{
				if (response.result)
				{
					// The map is keyed by email address, so only its values are saved.
					final ArrayList<InviteProfile> inviteList = ConstantsMethods.getArrayList(response.dataObject.values());

					final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>()
					{
						@Override
						protected Boolean doInBackground(Void... params)
						{
							// The observable is cold; wait for the save to finish before completing
							saveInvites(context, inviteList).blockingSubscribe();
							return null;
						}


						@Override
						protected void onPostExecute(Boolean result)
						{
							super.onPostExecute(result);

							// onCompleteListener is optional.
							if (onCompleteListener != null)
							{
								onCompleteListener.callback(null);
							}
						}
					};
					asyncTask.execute();
				}

				return null;
			}
		});
	}

	/**
	 * RequestManagementWsManager.inviteHcp takes accessLevel before hcpId, so the arguments are
	 * reordered in the call below.
	 */
	public void inviteHcp(Context context, String patientId, String hcpId, int accessLevel, Callback<Void, WsResponse> callback) throws NoInternetConnectionException
	{
		RequestManagementWsManager.inviteHcp(context, patientId, accessLevel, hcpId, new ResultReceiver(new Handler())
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				if (resultCode != 1 || resultData == null)
				{
					callback.callback(WsResponse.initOnFailed(context, resultData));
				}
				else
				{
					WsResponse response = WsResponse.init(resultData.getString("com.brimemex.utils.network.result.json"));

					callback.callback(response);
				}
			}
		});
	}
}
