/*
 * Checked exception for a tree position that does not resolve to a node; toString wraps the
 * message in quotes.
 */
package com.brimemex.utility.utils.toclib;

public class NoNodeFoundException extends Exception{
	
	private static final long serialVersionUID = 1L;
	private String Message;
	
	public NoNodeFoundException(){
		
		Message = "Node Does Not Exist";
	}
	public NoNodeFoundException(String msg){
		
		Message = msg;
	}
	
	public String toString(){
		
		return "NoNodeFoundException : '"+Message+"'";
	}

}
