/*
 * Extends the text styling with a button background. The JSON constructor centres the text when no
 * gravity was given and reads an optional click Target. apply first runs the parent text styling.
 * Then, for each view and only when no pressed-state colour is set, it installs a state selector
 * that switches between the configured background and a fixed-colour shape depending on whether
 * the view is enabled. The copy constructor carries the Target over, but copyStyle does not.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.brimemex.utility.utils.graphics.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonBehavior extends TextViewBehavior {
	public static final String RADIUS = "radius";
	private  Target target;

	public ButtonBehavior(Context context,String text){
		super(context,text);
		
	}
	public ButtonBehavior(Context context,String text,int textColor,int textSize,int[] stroke,int[] bgColor){
		super(context,text,textColor,textSize,stroke);
		this.bgColor = bgColor;
	}
	
	public ButtonBehavior(Context context,JSONObject json) throws JSONException {
		super(context,json);
		// The parent JSON constructor leaves gravity at -1 when the "gravity" key is absent, so
		// buttons without that key are centred instead of having no gravity applied.
		if(gravity == -1){
			gravity = Gravity.CENTER;
		}
		// Stays null when the JSON has no "target" object or that object has no "id".
		target = Target.init(json);
	}
	
	public ButtonBehavior(Context context,String text,int[] radius,int textColor,int textSize,int[] stroke){
		super(context,text,textColor,textSize,stroke);
		this.borderRadius = radius;
	}
	
	public ButtonBehavior(Context context,String text,int textColor,int textSize,int[] stroke){
		super(context,text,textColor,textSize,stroke);
	}
	
	public ButtonBehavior(ButtonBehavior behavior) {
		super(behavior);
		this.target = behavior.target;
	}
	
	@Override
	public boolean apply(View ...views) {
		if(!super.apply(views)){
			return false;
		}
		for(View view:views){
			// A non-null onPressBgColor leaves the background from the parent chain untouched, and
			// no selector is built.
			if(onPressBgColor == null){
				Drawable normal;
				Drawable clicked;
				// When a stroke colour exists, both shapes go through prepareBorderDrawable with
				// strokeWidth, so the border shows whether or not the view is enabled.
				if(strokeColor == null){
					 normal = ResourceManager.createRectangleShape(bgColor, null, borderRadius);
					 clicked = ResourceManager.createRectangleShape(new int[]{ResourceManager.createAARRGGBBColor("#AAAAAA", "80")}, null,borderRadius);
				}else{
					 normal = ResourceManager.createRectangleShape(bgColor, null, borderRadius);
					 normal =	prepareBorderDrawable(normal,strokeWidth);
					 clicked = ResourceManager.createRectangleShape(new int[]{ResourceManager.createAARRGGBBColor("#AAAAAA", "80")}, null,borderRadius);
					 clicked =	prepareBorderDrawable(clicked,strokeWidth);
				}
				
				// The first state matches enabled views and shows normal; the negated attribute
				// matches disabled views and shows the fixed-colour shape held in clicked.
				Drawable normalSelector = ResourceManager.createSelectorsWithStates(new int[][]{{android.R.attr.state_enabled},{-android.R.attr.state_enabled}}, new Drawable[]{normal,clicked});
				ResourceManager.setDrawable(view,normalSelector);
			}
		}
		return true;
	}
	
	/**
	 * Only the radius is added to the parent's copy; the Target is left as it was.
	 */
	public void copyStyle(ButtonBehavior behavior) {
		super.copyStyle(behavior);
		this.borderRadius = behavior.borderRadius;
	}
	
	public Target getTarget() {
		return target;
	}
	
	public void setTarget(Target target) {
		this.target = target;
	}
	
	public int[] getBorderRadius() {
		return borderRadius;
	}
	
	public ButtonBehavior setBorderRadius(int[] borderRadius) {
		this.borderRadius = borderRadius;
		return this;
	}
	
	@Override
	public ButtonBehavior clone(){
		// The Target reference is shared between the original and the clone.
		return new ButtonBehavior(this);
	}

}
