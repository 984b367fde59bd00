/*
 * Persists the user's chosen content font size under one preferences name and maps it to one of
 * three CSS file names, defaulting to medium.
 */
package com.obvetix.catchme.catchme_common.content_view;

import android.content.Context;

import com.brimemex.utility.utils.io.TemporaryDataManager;

public class FontFeatureManager {
	
	private static String FONT_FEATURE_PREFERENCE_NAME = "fontFeature";
	private static String FONT_SIZE = "fontSize"; 
	private TemporaryDataManager db;
	
	public static final int SMALL = 1;
	public static final int MEDIUM = 2;
	public static final int LARGE = 3; 
	
	public FontFeatureManager(Context context) {
		db = new TemporaryDataManager(context, FONT_FEATURE_PREFERENCE_NAME);
	}
	
	public int getFontSize() throws FontSizeNotSetException {
		int size = db.getInt(FONT_SIZE);
		// A stored 0 counts as never chosen, so 0 cannot serve as a size.
		if(size == 0) {
			throw new FontSizeNotSetException();
		}
		return size;
	}
	
	public void setFontSize(int size) {
		db.setInt(FONT_SIZE, size);
		db.commit();
	}
	
	/**
	 * An unset size is saved as MEDIUM before use; a stored value outside 1 to 3, say 5, falls
	 * past the switch to the medium sheet without being rewritten.
	 */
	public String getCssFileName() {
		int currentFontSize = 0;
		try {
			currentFontSize = getFontSize();
		} catch (FontSizeNotSetException e) {
			setFontSize(MEDIUM);
			currentFontSize = MEDIUM;
		}
		
		switch(currentFontSize) {
		case SMALL: 
			return "css_small.css";
		case MEDIUM: 
			return "css_medium.css";
		case LARGE: 
			return "css_large.css";
		}
		return "css_medium.css";

	}

}
