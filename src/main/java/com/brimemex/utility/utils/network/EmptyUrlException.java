/*
 * Checked exception for an empty URL; its text lives in its own field, not in super, so only
 * toString shows it.
 */
package com.brimemex.utility.utils.network;

public class EmptyUrlException extends Exception{
    private String message;

    public EmptyUrlException(){
        super();
        message = "Given Url is empty";
    }

    public EmptyUrlException(String message){
        this.message = message;
    }

    @Override
    public String toString() {
        return "Exception : " + message;
    }
}
