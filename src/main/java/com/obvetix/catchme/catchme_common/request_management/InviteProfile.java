/*
 * Holds the profile fields of one invitation and builds them from web service JSON. The static
 * parsers read objects with the keys USER_NAME, FIRST_NAME, LAST_NAME, GENDER, DOB, MAIN_DIAGNOSIS
 * and ACCESS_LEVEL. They take either a response string with a top-level List array or a JSONArray
 * the caller already holds. The associated-HCP parsers keep only USER_NAME and ACCESS_LEVEL and
 * leave the other fields null.
 */
package com.obvetix.catchme.catchme_common.request_management;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteProfile
{
	/**
	 * Access level values as read from ACCESS_LEVEL: write 1, read 2, refer 3. The read and write
	 * values match those in RequestManagementWsManager.
	 */
	public static final int ACCESS_TYPE_READ = 2, ACCESS_TYPE_WRITE = 1, ACCESS_TYPE_REFER = 3;
	public String emailAddress, firstName, lastName, gender, DOB, mainDiagnosis;
	public int accessLevel;
	
	public InviteProfile(String emailAddress, String firstName, String lastName, String gender, String dOB, String mainDiagnosis, int accessLevel)
	{
		super();
		this.emailAddress = emailAddress;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		DOB = dOB;
		this.mainDiagnosis = mainDiagnosis;
		this.accessLevel = accessLevel;
	}
	
	/**
	 * Keyed by emailAddress, so two entries with the same USER_NAME leave only the later one. A
	 * JSONException is logged, and the map then holds whatever was parsed before it, or nothing if
	 * the List array is missing.
	 */
	public static HashMap<String, InviteProfile> extractDataFromWsResponse(String json)
	{
		HashMap<String, InviteProfile> map = new HashMap<>();
		
		try
		{
			JSONArray jsonArray = new JSONObject(json).getJSONArray("List");
			
			InviteProfile inviteProfile;
			for(int i=0; i<jsonArray.length(); i++)
			{
				inviteProfile = extractDataObject(jsonArray.getJSONObject(i));
				map.put(inviteProfile.emailAddress, inviteProfile);
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return map;
	}

	/**
	 * getString and getInt throw when a key is absent, so one incomplete object aborts the whole
	 * surrounding parse.
	 */
	public static InviteProfile extractDataObject(JSONObject jsonObject) throws JSONException
	{
		InviteProfile patientProfile;
		patientProfile = new InviteProfile(
				jsonObject.getString("USER_NAME"),
				jsonObject.getString("FIRST_NAME"),
				jsonObject.getString("LAST_NAME"),
				jsonObject.getString("GENDER"),
				jsonObject.getString("DOB"),
				jsonObject.getString("MAIN_DIAGNOSIS"),
				jsonObject.getInt("ACCESS_LEVEL"));


		return patientProfile;
	}

	public static ArrayList<InviteProfile> extractDataObjects(JSONArray jsonArray) throws JSONException
	{
		ArrayList<InviteProfile> array = new ArrayList<>();
		JSONObject jsonObject;
		InviteProfile patientProfile;

		for(int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			patientProfile = new InviteProfile(
					jsonObject.getString("USER_NAME"),
					jsonObject.getString("FIRST_NAME"),
					jsonObject.getString("LAST_NAME"),
					jsonObject.getString("GENDER"),
					jsonObject.getString("DOB"),
					jsonObject.getString("MAIN_DIAGNOSIS"),
					jsonObject.getInt("ACCESS_LEVEL"));

			array.add(patientProfile);
		}

		return array;
	}

	/**
	 * Same as the overload above, except every profile gets the given accessLevel and ACCESS_LEVEL
	 * is not read.
	 */
	public static ArrayList<InviteProfile> extractDataObjects(JSONArray jsonArray, int accessLevel) throws JSONException
	{
		ArrayList<InviteProfile> array = new ArrayList<>();
		JSONObject jsonObject;
		InviteProfile patientProfile;

		for(int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			patientProfile = new InviteProfile(
					jsonObject.getString("USER_NAME"),
					jsonObject.getString("FIRST_NAME"),
					jsonObject.getString("LAST_NAME"),
					jsonObject.getString("GENDER"),
					jsonObject.getString("DOB"),
					jsonObject.getString("MAIN_DIAGNOSIS"),
					accessLevel);

			array.add(patientProfile);
		}

		return array;
	}

	/**
	 * Returns null when the string is not a JSON object with a List array. If a later element
	 * fails to parse, it returns a partly filled list, so callers must handle both outcomes.
	 */
	public static ArrayList<InviteProfile> extractAssociatedHcps(String json)
	{
		JSONArray jsonArray = null;
		ArrayList<InviteProfile> list = null;

		try
		{
			jsonArray = new JSONObject(json).getJSONArray("List");
			list = new ArrayList<>();

			JSONObject jsonObject;

			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				list.add(new InviteProfile(
						jsonObject.getString("USER_NAME"),
						null,
						null,
						null,
						null,
						null,
						jsonObject.getInt("ACCESS_LEVEL")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * List under HCP_LIST may be something other than an array; in that case null is returned
	 * rather than an empty list. A missing HCP_LIST or List key throws.
	 */
	public static ArrayList<InviteProfile> extractAssociatedHcps(JSONObject object) throws JSONException
	{
		Object tempList = object.getJSONObject("HCP_LIST").get("List");

		ArrayList<InviteProfile> list = null;

		if(tempList instanceof JSONArray)
		{
			JSONArray jsonArray = (JSONArray) tempList;
			list = new ArrayList<>();

			JSONObject jsonObject;

			for(int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				list.add(new InviteProfile(
						jsonObject.getString("USER_NAME"),
						null,
						null,
						null,
						null,
						null,
						jsonObject.getInt("ACCESS_LEVEL")));
			}
		}

		return list;
	}
}
