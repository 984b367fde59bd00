/*
 * Static helpers that pull the status code and message out of a web service JSON reply, printing
 * and swallowing parse errors.
 */
package com.obvetix.catchme.catchme_common.behavior;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceDataExtractor {

	public final static int STATUS_SUCCESS = 200;
	
	public static final String QUERY_STATUS = "QueryStatus";
	public static final String QUERY_MSG = "QueryMsg";

	/**
	 * Returns -1 when QueryStatus is absent or not an int, so such replies never match
	 * STATUS_SUCCESS.
	 */
	public static int getStatus (JSONObject json) {

		try {
			return json.getInt(QUERY_STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public static String getMessage(JSONObject json) {

		try {
			return json.getString(QUERY_MSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
