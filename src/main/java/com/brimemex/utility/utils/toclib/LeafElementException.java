/*
 * Unchecked exception raised when children are asked of a node that has none; toString wraps the
 * message in quotes.
 */
package com.brimemex.utility.utils.toclib;

public class LeafElementException extends RuntimeException {

	
	private static final long serialVersionUID = 1L;
	private String Message;
	
	public LeafElementException(){		
		Message = "Selected Node is Leaf Node";
	}
	
	public LeafElementException(String msg){
		
		Message = msg;
	}
	
	public String toString(){
		
		return "LeafElementException : '"+Message+"'";
	}
}
