package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import java.util.HashMap;

/**
 * This is presenter for all work associated with health condition
 */
public class HealthConditionPresenter extends AfDataPresenter {

	/**
	 * This function sends the health condition web service post request to
	 * the server
	 *
	 * @param context
	 * @param emailAddress 			the email address to be used to identify user
	 * @param mPassCode 			the password of the user
	 * @param mHealthConditions 	the health condition info to be sent to the server
	 */
	public void sendHealthCondition(final Context context,final String emailAddress,final String mPassCode,
                                           final HealthConditionProfile mHealthConditions,
				final Callback<Void, WsResponse> callback) throws NoInternetConnectionException
    {
        // Without a connection the callback gets a failure with code -1 straight away, and no
        // request is made.
        if(!ConstantsMethods.checkForInternetConnection(context)){
            callback.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The callback then runs on that thread.
        HealthConditionWsManager.send(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only result code 1 with a bundle is parsed as a server reply. Anything else goes
                // to initOnFailed, which may receive a null bundle.
                if (resultCode == 1 && resultData != null) {
                    String mResponse = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(mResponse));
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, emailAddress, mPassCode, mHealthConditions);
	}

	/**
	 * This function sends the health condition web service get request to
	 * the server
	 * @param context
	 * @param emailAddress 	the email address to be used to identify user
	 * @param cb
	 */
	public static void fetchHealthCondition(final Context context, final String emailAddress,
			final Callback<Void, WsResponse<HealthConditionProfile>> cb) throws NoInternetConnectionException
	{
		if(!ConstantsMethods.checkForInternetConnection(context)){
			cb.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
			return;
		}
        HealthConditionWsManager.fetch(context, new ResultReceiver(new Handler()){
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1 && resultData != null) {
					String mResponse = resultData.getString("com.brimemex.utils.network.result.json");
					WsResponse response = WsResponse.init(mResponse);
					if (response.result){
						HashMap<String, HealthConditionProfile> map = HealthConditionProfile.extractDataFromWsResponse(mResponse);
						// The parsed map is keyed by email, so dataObject stays null when the
						// reply has no entry for this address.
						response.dataObject = map.get(emailAddress);
					}
					cb.callback(response);
				} else {
					cb.callback(WsResponse.initOnFailed(context, resultData));
				}
			}
		}, emailAddress);
	}

	/**
	 * This function sends the health condition web service get request to
	 * the server
	 * @param context
	 * @param emailAddress 	the email address to be used to identify user
	 * @param cb
	 */
	public static void fetchHealthConditions(final Context context, final String emailAddress,
			final Callback<Void, WsResponse<HashMap<String, HealthConditionProfile>>> cb) throws NoInternetConnectionException
	{
		if(!ConstantsMethods.checkForInternetConnection(context)){
			cb.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
			return;
		}
        HealthConditionWsManager.fetch(context, new ResultReceiver(new Handler()){
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == 1 && resultData != null) {
					String mResponse = resultData.getString("com.brimemex.utils.network.result.json");
					WsResponse<HashMap<String, HealthConditionProfile>> response = WsResponse.init(mResponse);
					if (response.result){
						// The full map is handed back, keyed by email and not narrowed to
						// emailAddress.
						response.dataObject = HealthConditionProfile.extractDataFromWsResponse(mResponse);
					}
					cb.callback(response);
				} else {
					cb.callback(WsResponse.initOnFailed(context, resultData));
				}
			}
		}, emailAddress);
	}


	/**
	 * This function stores the health condition info of the user into the database.
	 * @param context
	 * @param mHealthConditionsInfo the instance of the health condition information to be saved
	 */
	public void saveHealthCondition(Context context, HealthConditionProfile mHealthConditionsInfo) {
		HealthConditionDbHandler dbHandler = new HealthConditionDbHandler(context);
		// patientInfo is inherited from AfDataPresenter and picks the row. The save result is not
		// passed back.
		dbHandler.save(patientInfo.uniqueId, mHealthConditionsInfo);
	}

	/**
	 * This function gets the health condition info of the user from the database.
	 *
	 * @return the instance of the health condition information
	 * @param context
	 */
	public HealthConditionProfile getHealthCondition(Context context) {
		return new HealthConditionDbHandler(context).query(patientInfo.uniqueId);
	}

	/**
	 * This function marks the health condition as synced to the server.
	 * @param context
	 * @param mPersonalDataID the personal data id
	 */
	public void markHealthConditionSynced(Context context, int mPersonalDataID) {
		// Passing -1 marks every stored health condition as synced.
		new HealthConditionDbHandler(context).markSynced(mPersonalDataID);
	}
}
