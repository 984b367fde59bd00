/*
 * Builds lowercase hex MD5 strings and combines them into an HTTP digest-authentication response.
 */
package com.brimemex.utility.utils.network;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5DigestGenerator {

    public static int nc = 1;
    //Web request header digest generation
    public static String generateDigest(String username, String realm, String password, String nonce,
                                  String clientNonce, String uri, String qop, String method) {
        // The first hash combines username, password and realm, joined by colons.
        String ha1 = md5(String.format("%s:%s:%s", username, password, realm));
        // Only qop "auth" yields a response; "auth-int" and any other value throw
        // RuntimeException, and a null qop throws NullPointerException.
        if (qop.equals("auth")) {
            String ha2 = md5(String.format("%s:%s", method, uri));
            return md5(String.format(Locale.ENGLISH, "%s:%s:%s:%s:%s:%s",
                    ha1, nonce, clientNonce, nonce, qop, ha2));
        } else if (qop.equals("auth-int")) {
            throw new RuntimeException("Unsupported qop=" + qop);
        } else {
            throw new RuntimeException("Unsupported qop=" + qop);
        }
    }

    public static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            byte[] messageDigest = digest.digest(s.getBytes());
            // Signum 1 makes the value non-negative, so a first digest byte of 0x80 or above gives
            // no minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            // %032x restores leading zeros that BigInteger drops. For example, a digest starting
            // with byte 0x0a still gives 32 characters, beginning "0a".
            return String.format("%032x", number);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
