/*
 * Describes a click destination as an id plus optional extra strings. Three static factories read
 * it from JSON: under the "target" key, under a caller-given key, or under "onClick" then
 * "android", falling back to the object itself. Each factory returns null instead of throwing when
 * the object or its "id" is missing. An "extra" array fills extras; otherwise "extra" is read as a
 * single string.
 */
package com.brimemex.utility.utils.viewBehavior;

import com.brimemex.utility.utils.behavior.Behavior;

import org.json.JSONException;
import org.json.JSONObject;

public class Target {
	public static final String LINK = "link";
	public static final String TARGET = "target";
	public static final String ID = "id";
	public static final String NUM_TREE = "numtree";
	public static final String HOME_ICON_POSITION = "homeIconPosition";
	public static final String MESSAGE = "message";
	public static final String ONCLICK = "onClick";
	public static final String EXTRA = "extra";
	public static final String ANDROID = "android";
	
	private String id;
	private String[] extras;
	
	public Target(String id) {
		this.id = id;
		this.extras = null;
	}
	
	/**
	 * null gives no extras; any other string, including an empty one, gives a one-element array.
	 */
	public Target(String id,String extra) {
		this.id = id;
		if(extra == null){
			this.extras = null;
		}else if(extra.length() == 0){
			this.extras = new String[]{extra};
		} else{
			this.extras = new String[]{extra};
		}
	}
	
	public Target(String id,String[] extra) {
		this.id = id;
		this.extras = extra;
	}
	
	public static Target init(JSONObject json) throws JSONException{
		JSONObject target = json.optJSONObject(TARGET);
		if(target != null){
			try {
				// An array under "extra" wins. Otherwise optString yields "" when the key is
				// absent, so the Target gets extras {""} rather than null.
				if(target.optJSONArray(EXTRA)!=null){
					return new Target(target.getString(ID),
							Behavior.getStrings(target.optJSONArray(EXTRA)));
				}
				return new Target(target.getString(ID),
						target.optString(EXTRA));
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	/**
	 * Same reading as init, but the nested object sits under the caller's key.
	 */
	public static Target init(JSONObject json , String key) throws JSONException{
		JSONObject target = json.optJSONObject(key);
		if(target != null){
			try {
				if(target.optJSONArray(EXTRA) != null){
					return new Target(target.getString(ID),
							Behavior.getStrings(target.optJSONArray(EXTRA)));
				}
				return new Target(target.getString(ID),
						target.optString(EXTRA));
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public static Target initForAndroid(JSONObject json) throws JSONException{
		JSONObject target = json;
		try {
			target = json.getJSONObject(ONCLICK).getJSONObject(ANDROID); 
		} catch (JSONException e) {
			// without an onClick/android entry the given object itself is read
		}
		if(target != null){
			try {
				if(target.optJSONArray(EXTRA) != null){
					return new Target(target.getString(ID),
							Behavior.getStrings(target.optJSONArray(EXTRA)));
				}
				return new Target(target.getString(ID),
						target.optString(EXTRA));
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getExtra() {
		// Only the first extra is returned; null when there is no array.
		return extras!=null?extras[0]:null;
	}
	
	public void addExtra(String extra) {
		// Appends only when extra is non-empty and an array exists. Otherwise the whole array is
		// replaced: extras {"a"} with "" becomes {""}, and null extras with "b" becomes {"b"}.
		if(extra != null && extra.length() != 0 && this.extras != null){
			this.extras = this.addItem(extra);
		}else{
			this.extras = new String[]{extra};
		}
	}
	
	private String[] addItem(String extra){
		// Copies into an array one longer with the new item last, e.g. {"a","b"} plus "c" gives
		// {"a","b","c"}.
		String[] output = new String[this.extras.length+1];
		int i=0;
		for(;i<this.extras.length;i++)
			output[i]=this.extras[i];
		output[i]=extra;
		return output;
	}
	
	public String[] getExtras() {
		return extras;
	}
	
	public void setExtras(String[] extra) {
		this.extras = extra;
	}
	
}
