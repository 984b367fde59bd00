/*
 * Adds edit-field options to the text styling. The JSON constructor reads hint text, an image-name
 * array and a password flag. apply runs the parent styling and then, for EditText views only, sets
 * the typeface, the hint and the masked input type.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextBehavior extends TextViewBehavior {
	public static final String PASSWORD_FIELD = "passwordField";
	public static final String IMAGE_ON_RIGHT_SIDE = "imageOnRightSide";
	public static final String HINT_TEXT = "hintText";
	private String[] imageOnRightSide;
	private String hintText;
	private boolean password;
	
	public EditTextBehavior(Context context,JSONObject json) throws JSONException {
		super(context,json);
		// A missing "hintText" leaves null, so apply keeps whatever hint the view already has.
		try{hintText =  json.getString(HINT_TEXT);}catch(JSONException e){hintText=null;}
		imageOnRightSide = this.getImageName(json.optJSONArray(IMAGE_ON_RIGHT_SIDE));
		// optBoolean yields false when the key is absent, so fields are plain text unless the JSON
		// asks otherwise.
		password = json.optBoolean(PASSWORD_FIELD);
	}
	
	@Override
	public boolean apply(View... views) {
		if(!super.apply(views)){
			return false;
		}
		for(View view:views){
			if(view instanceof EditText){
				EditText editText = (EditText)view;
				editText.setTypeface(this.getTypeFace());
				if(hintText != null){
					editText.setHint(hintText);
				}
				// Combines the text class with the password variation so input is masked; when the
				// flag is false the view's input type is not changed.
				if(password){
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * Adds nothing to the parent copy: hint, password flag and right-side images stay as they
	 * were.
	 */
	public void copyStyle(EditTextBehavior behavior){
		super.copyStyle(behavior);
	}
	
	public String[] getImageOnRightSide() {
		return imageOnRightSide;
	}
	
	public void setImageOnRightSide(String[] imageOnRightSide) {
		this.imageOnRightSide = imageOnRightSide;
	}
	
	public String getHintText() {
		return hintText;
	}
	public void setHintText(String hintText) {
		this.hintText = hintText;
	}
	public boolean isPassword() {
		return password;
	}
	public void setPassword(boolean password) {
		this.password = password;
	}

}
