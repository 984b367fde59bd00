/*
 * Checked exception thrown when a node has no next sibling; its message is shown only by toString.
 */
package com.brimemex.utility.utils.toclib;

public class LastChildReached extends Exception{

	
	private String Message;
	
	public LastChildReached(){
		
		Message = "Last child has reached.";
	}
	public LastChildReached(String msg){
		
		Message = msg;
	}
	
	public String toString(){
		
		return "Exception: "+Message;
	}
	 

}
