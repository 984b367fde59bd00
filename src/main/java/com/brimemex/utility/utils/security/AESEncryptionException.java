/*
 * Checked exception that keeps its message in its own field rather than the superclass, so only
 * toString reports it.
 */
package com.brimemex.utility.utils.security;

public class AESEncryptionException extends Exception {

    private String message;

    public AESEncryptionException() {
        super();
        message = "AESEncryptionException";
    }

    public AESEncryptionException(String message) {
        super();
        this.message = message;
    }

    public String toString() {
        return "Exception:" + this.message;
    }
}
