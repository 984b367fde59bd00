/*
 * Throwable with an integer error code, with or without a message; it extends Throwable directly,
 * not Exception.
 */
package com.obvetix.catchme.catchme_common;

public class ObservableException extends Throwable {
    public int errorCode;

    public ObservableException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ObservableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
