/*
 * Checked exception marking the end of the leaf walk; its message lives in its own field, so only
 * toString shows it.
 */
package com.brimemex.utility.utils.toclib;

public class EndOfGuidelineContentException extends Exception{


	private static final long serialVersionUID = 1L;
	private String message;

	public EndOfGuidelineContentException(){

		message= "End of Guideline has been reached.";
	}

	public EndOfGuidelineContentException(String m){

		message = m;
	}

	public String toString(){

		return "Exception: "+ message;
	}
}
