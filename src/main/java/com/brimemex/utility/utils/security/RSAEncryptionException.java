/*
 * Checked exception carrying the text of a failure inside RSAEncryption.
 */
package com.brimemex.utility.utils.security;

public class RSAEncryptionException extends Exception {
    public RSAEncryptionException(String message) {
        super(message);
    }
}
