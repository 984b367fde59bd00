/*
 * Configures ImageViews from JSON that must hold an "image" object with a "name" and may hold a
 * "gravity". One apply overload loads the image as a drawable resource looked up by name. The two
 * BitmapsHolder overloads load it from a file path instead, so setImageParentPath must run before
 * them to fill imagePath. Layout params become match-parent when matchParent is set; otherwise
 * wrap-content params are only added to views that have none.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.brimemex.utility.utils.dataholders.BitmapsHolder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewBehavior extends ViewBehavior {
	public static final String NAME = "name";
	public static final String IMAGE = "image";
	public static final String GRAVITY = "gravity";
	private String image;
	/**
	 * -1 marks that no gravity was given.
	 */
	private int gravity = -1;
	private String imagePath;
	private boolean matchParent;
	
	public ImageViewBehavior(Context context,JSONObject json) throws JSONException {
		super(context,json);
		// getJSONObject throws when "image" is missing, so construction fails without it.
		image = json.getJSONObject(IMAGE).getString(NAME);
		try {
			gravity = this.convertGravity(json.getJSONObject(IMAGE).getString(GRAVITY));
		} catch (JSONException e) {
			gravity = -1;
		}
	}

	@Override
	public boolean apply(View... views) {
		for(View view:views){
			// A view that fails the base styling is skipped while the loop continues, and the
			// method still returns true.
			if(!super.apply(views)){
				continue;
			}
			if(image == null){
				continue;
			}
			// Throws ClassCastException for any view that is not an ImageView.
			ImageView imageView = (ImageView) view;
			imageView.setImageResource(ViewBehavior.getImageResourceIdFromName(context, image));
			LayoutParams params= view.getLayoutParams();
			// Existing params are overwritten to match-parent only when matchParent is true;
			// existing params are left alone when it is false; missing params become match-parent
			// or wrap-content by the flag.
			if(params != null && matchParent){
				params.height = LayoutParams.MATCH_PARENT;
				params.width = LayoutParams.MATCH_PARENT;
				view.setLayoutParams(params);
			}else if(params == null && matchParent){
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}else if(params == null){
				view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}
		}
		return true;
	}
	
	public boolean apply(BitmapsHolder bitmapsHolder,View ...views) {
		for(View view:views){
			if(!super.apply(views)){
				continue;
			}
			if(image == null){
				continue;
			}
			// Loads from the file path built by setImageParentPath; this overload leaves layout
			// params untouched.
			BitmapsHolder.setBitmap((ImageView) view, this.getImagePath());
		}
		return true;
	}
	
	public boolean apply(BitmapsHolder bitmapsHolder,boolean withBound,View ...views) {
		for(View view:views){
			if(!super.apply(views)){
				continue;
			}
			if(image == null){
				continue;
			}
			// withBound chooses between BitmapsHolder.setBitmap and setBitmapWithoutBound for the
			// same path.
			if(withBound){
				BitmapsHolder.setBitmap((ImageView) view, this.getImagePath());
			}else{
				BitmapsHolder.setBitmapWithoutBound((ImageView) view, this.getImagePath());
			}
			
			LayoutParams params= view.getLayoutParams();
			if(params != null && matchParent){
				params.height = LayoutParams.MATCH_PARENT;
				params.width = LayoutParams.MATCH_PARENT;
				view.setLayoutParams(params);
			}else if(params == null && matchParent){
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}else if(params == null){
				view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}
		}
		return true;
	}
	
	
	public String getImage() {
		// For example, "" gives null, "logo" gives "logo.png" and "logo.png" is returned as is.
		// The check looks for ".png" anywhere, so "a.png.bak" is also returned unchanged.
		if(image.equals("")){
			return null;
		}
		if(!image.contains(".png")){
			return image+".png";
		}
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public String getImagePath() {
		// imagePath is null until setImageParentPath runs, so calling this earlier throws
		// NullPointerException.
		if(!imagePath.contains(".png")){
			return imagePath+".png";
		}
		return imagePath;
	}
	
	public void setImageParentPath(String imagePath) {
		// Joins the raw image name, not getImage(): "/img" with image "logo" gives "/img/logo",
		// which getImagePath returns as "/img/logo.png".
		this.imagePath = imagePath+File.separator+image;
	}
	
	public boolean isMatchParent() {
		return matchParent;
	}
	
	public void setMatchParent(boolean matchParent) {
		this.matchParent = matchParent;
	}
	
}
