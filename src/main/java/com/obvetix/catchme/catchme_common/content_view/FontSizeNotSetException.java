package com.obvetix.catchme.catchme_common.content_view;

/**
 * This is the exception to be thrown by FontFeatureManager class when user didnt select font size.
 *
 */
public class FontSizeNotSetException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * The message is kept here, not passed to Exception, so only toString shows it; getMessage
	 * returns null.
	 */
	private String Message;
	
	public FontSizeNotSetException() {
		Message = "Font size is not set";
	}
	
	public FontSizeNotSetException(String message) {
		Message = message;
	}

	@Override
	public String toString()
	{
	    return "FontSizeNotSetException: " + Message;
	}
	
}
