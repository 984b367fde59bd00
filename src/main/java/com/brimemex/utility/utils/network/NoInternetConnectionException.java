/*
 * Checked exception for a missing network connection, with a default message passed to Exception.
 */
package com.brimemex.utility.utils.network;

public class NoInternetConnectionException extends Exception {
    public NoInternetConnectionException() {
        super("Device is not connected to internet.");
    }

    public NoInternetConnectionException(String e) {
        super(e);
    }
}
