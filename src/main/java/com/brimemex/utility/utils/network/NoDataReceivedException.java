/*
 * Checked exception for a server that returned no data; toString prefixes its own stored message
 * with "Exception : ".
 */
package com.brimemex.utility.utils.network;

public class NoDataReceivedException extends Exception{
    private String message;

    public NoDataReceivedException(){
        super();
        message = "Remote server did not return data";
    }

    public NoDataReceivedException(String message){
        this.message = message;
    }

    @Override
    public String toString() {
        return "Exception : " + message;
    }
}
