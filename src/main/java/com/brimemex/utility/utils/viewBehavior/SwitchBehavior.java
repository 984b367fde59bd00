/*
 * Holds switch settings built from JSON or from a stroke colour and a flag. apply(Switch) runs the
 * base view styling and then sets the checked state from byDefaultOn. The on and off label texts
 * are only stored and exposed through getters and setters.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchBehavior extends ViewBehavior {
	public static final String BY_DEFAULT_ON = "byDefaultOn";
	public static final String TEXT_OFF = "textOff";
	public static final String TEXT_ON = "textOn";
	private boolean byDefaultOn;
	private String textOn;
	private String textOff;
	
	
	public SwitchBehavior(Context context,JSONObject json) throws JSONException {
		super(context,json);
		// getBoolean throws when "byDefaultOn" is missing or not a boolean, so the JSON
		// constructor fails without it.
		byDefaultOn = json.getBoolean(BY_DEFAULT_ON);
		// optString yields "" for an absent label rather than null.
		textOn = json.optString(TEXT_ON);
		textOff = json.optString(TEXT_OFF);
	}
	
	public SwitchBehavior(Context context,int [] strokeColor,boolean byDefaultOn) {
		super(context,strokeColor);
		this.byDefaultOn = byDefaultOn;
	}
	
	public boolean apply(Switch switchObject) {
		// When the base styling fails, the checked state is left unchanged and false is returned.
		if(!super.apply(switchObject)){
			return false;
		}
		switchObject.setChecked(byDefaultOn);
		return true;
	}

	public boolean isByDefaultOn() {
		return byDefaultOn;
	}
	public void setByDefaultOn(boolean byDefaultOn) {
		this.byDefaultOn = byDefaultOn;
	}

	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public SwitchBehavior setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		return this;
	}

	public String getTextOn() {
		return textOn;
	}

	public void setTextOn(String textOn) {
		this.textOn = textOn;
	}

	public String getTextOff() {
		return textOff;
	}

	public void setTextOff(String textOff) {
		this.textOff = textOff;
	}
	
}
