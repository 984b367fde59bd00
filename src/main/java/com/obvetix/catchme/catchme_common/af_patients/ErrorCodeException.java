/*
 * Exception that carries a numeric error code. Without a message, its text is the class name and
 * the code, for example "ErrorCodeException: 3".
 */
package com.obvetix.catchme.catchme_common.af_patients;

public class ErrorCodeException extends Exception {

    public int errorCode;

    public ErrorCodeException(int errorCode) {
        super(ErrorCodeException.class.getSimpleName() + ": " + errorCode);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
