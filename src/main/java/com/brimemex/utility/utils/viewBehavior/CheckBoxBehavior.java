/*
 * Holds check box styling: the parent's text styling plus an array of image names read from the
 * JSON "image" array and a parent path. apply delegates to the parent text styling. The images and
 * parentPath are only stored and exposed through getters and setters.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBoxBehavior extends TextViewBehavior {
	public static final String IMAGE = "image";
	private String[] images;
	private String parentPath;
	
	/**
	 * The int passed to the parent is used as a Typeface style constant, not a numeric weight.
	 */
	public CheckBoxBehavior(Context context,String text,Integer textColor,int textSize, int[] stroke,	int fontWeight,String[] image) {
		super(context,text, textColor, textSize, stroke, fontWeight);
		this.images = image;
	}
	
	public CheckBoxBehavior(Context context,String text,Integer textColor,int textSize, int[] stroke) {
		super(context,text, textColor, textSize, stroke);
	}
	
	public CheckBoxBehavior(Context context,JSONObject json) throws JSONException {
		super(context,json);
		images = this.getStrings(json.optJSONArray(IMAGE));
	}


	@Override
	public boolean apply(View... views) {
		if(!super.apply(views)){
			return false;
		}
		for(View view:views){
			if(view instanceof CheckBox){
			}
		}
		
		return true;
	}
	
	/**
	 * The images array is assigned by reference, so both behaviors share the same array.
	 */
	public void copyStyle(CheckBoxBehavior behavior) {
		super.copyStyle(behavior);
		this.images = behavior.images;
		this.parentPath  = behavior.parentPath;
	}
	
	public String getParentPath() {
		return parentPath;
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public CheckBoxBehavior setParentPath(String parentPath) {
		this.parentPath = parentPath;
		return this;
	}

	public String[] getImages() {
		return images;
	}
	public void setImages(String[] images) {
		this.images = images;
	}
}
