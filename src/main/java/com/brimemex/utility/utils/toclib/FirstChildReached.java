/*
 * Checked exception thrown when a node has no previous sibling; only toString shows its message.
 */
package com.brimemex.utility.utils.toclib;

public class FirstChildReached extends Exception{
	
	
	private String Message;

	public FirstChildReached(){

		Message = "First child has reached.";
	}

	public FirstChildReached (String msg){

		Message = msg;
	}

	public String toString(){

		return "Exception: "+ Message;
	}
}
