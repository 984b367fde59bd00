/*
 * Wraps a failed web-service message so the presenter's Rx streams can pass it to onError.
 */
package com.obvetix.catchme.catchme_common.af_patients;

public class CustomException extends Exception {

    public CustomException(String message) {
        super(message);
    }
}
