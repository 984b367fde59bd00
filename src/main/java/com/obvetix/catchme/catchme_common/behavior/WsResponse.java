/*
 * Wraps the outcome of a web service call: a success flag, a status code, a message and an
 * optional parsed payload. The init methods parse a JSON reply through the inherited getStatus and
 * getMessage helpers. initOnFailed instead builds a failed response from a network failure Bundle.
 */
package com.obvetix.catchme.catchme_common.behavior;

import android.content.Context;
import android.os.Bundle;

import com.brimemex.utility.R;
import com.brimemex.utility.utils.generalisedClasses.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class WsResponse<E> extends WebserviceDataExtractor{

	public boolean result;
	
	public int resultCode;
	
	public String message;
	
	public E dataObject;
	
	public WsResponse(boolean result, int resultCode, String message) {
		this.result = result;
		this.resultCode = resultCode;
		this.message = message;
	}
	
	/**
	 * result is true only when the code equals 200. A missing status, which reads as -1, is
	 * therefore a failure.
	 */
	public WsResponse(int resultCode, String message) {
		this.result = resultCode == STATUS_SUCCESS;
		this.resultCode = resultCode;
		this.message = message;
	}

	public WsResponse(int resultCode, String message, E dataObject) {
		this.result = resultCode == STATUS_SUCCESS;
		this.resultCode = resultCode;
		this.message = message;
		this.dataObject = dataObject;
	}

	/**
	 * Returns null when the reply text is not a JSON object. The error is only printed.
	 */
	public static <T> WsResponse <T> init(String reponse) {

		WsResponse<T> ret = null;

		try {
			
			JSONObject json = new JSONObject(reponse);
			
			ret = new WsResponse<T>(getStatus(json), getMessage(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static <E> WsResponse <E> init(String reponse, Callback<E, JSONObject> callback) {
		
		WsResponse<E> ret = null;
		
		try {
			
			JSONObject json = new JSONObject(reponse);
			
			ret = new WsResponse<>(getStatus(json), getMessage(json));
			
			// The callback gets the whole reply object. It runs whatever the status is, so it must
			// cope with failure replies.
			if(callback != null) ret.dataObject = callback.callback(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * The failure code taken from the Bundle becomes resultCode, and result is always false.
	 */
	public static <T> WsResponse <T> initOnFailed(Context context, Bundle resultData) {
		
		WsResponse<T> ret = null;
		int failReason = resultData.getInt("com.brimemex.utils.network.extra.failed.reason");
		
		String message = null;
		
		// Codes 1 to 3 map to string resources. Any other code leaves message null.
		switch(failReason) {
			case 1:
				message = context.getString(R.string.noInternetConnection);
				break;
			case 2:
				message = context.getString(R.string.noInternetAccess);
				break;
			case 3:
				message = context.getString(R.string.noInternetAccess);
				break;
		}	
		
		ret = new WsResponse<T>(false, failReason, message);
		
		return ret;
	}
}
