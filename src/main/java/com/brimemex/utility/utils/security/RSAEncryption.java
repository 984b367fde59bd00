/*
 * Wraps RSA from the "BC" provider to generate 2048-bit key pairs and to encrypt or decrypt byte
 * arrays. One Cipher is created in the constructor and reinitialized on every encrypt or decrypt
 * call, so all calls on an instance share it. Provider failures are rethrown as
 * RSAEncryptionException carrying the original exception's text.
 */
package com.brimemex.utility.utils.security;

import android.annotation.SuppressLint;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public class RSAEncryption {
    private Cipher cipher;
    private SecureRandom secureRandom;

    public RSAEncryption() throws RSAEncryptionException {
        try {
            cipher = Cipher.getInstance("RSA/None/NoPadding", "BC");
        } catch (Exception exception) {
            throw new RSAEncryptionException((exception.toString()));
        }
    }

    @SuppressLint("TrulyRandom")
    public KeyPair generateKeys() {
        try {
            // This SecureRandom is kept in the field and handed to encrypt, so encryption uses the
            // one from the latest generateKeys call.
            secureRandom = new SecureRandom();
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
            keyPairGenerator.initialize(2048, secureRandom);
            return keyPairGenerator.generateKeyPair();
        } catch (Exception exception) {
            // Any failure yields null instead of an exception.
            return null;
        }
    }

    public byte[] encrypt(byte[] bytes, Key key) throws RSAEncryptionException {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, secureRandom);
            return cipher.doFinal(bytes);
        } catch (Exception exception) {
            throw new RSAEncryptionException((exception.toString()));
        }
    }

    public byte[] decrypt(byte[] bytes, Key key) throws RSAEncryptionException {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(bytes);
        } catch (Exception exception) {
            throw new RSAEncryptionException((exception.toString()));
        }
    }
}
