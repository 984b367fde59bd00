/*
 * setKey hashes the key text with SHA-256 into a 256-bit AES key, then hashes that key again and
 * keeps the first 16 bytes as the IV. Both stay on the instance and are used by every encrypt and
 * decrypt until setKey is called again. Text is converted as UTF-8, and ciphertext is written as
 * Base64 without line breaks.
 */
package com.brimemex.utility.utils.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with key and IV derived from the key text. The same text always encrypts to the same
 * Base64 string, which lets EncryptedDatabaseManager compare encrypted where arguments with
 * stored values. Null passes through as null.
 */
public class AESEncryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    /**
     * Rejects a null or empty key.
     */
    public void setKey(String key) throws AESEncryptionException {
        if (key == null || key.length() == 0)
            throw new AESEncryptionException("Empty key");
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = sha256.digest(key.getBytes("UTF-8"));
            secretKey = new SecretKeySpec(keyBytes, "AES");
            // The second digest is cut to 16 bytes, the AES block size that CBC requires for its
            // IV.
            iv = new IvParameterSpec(Arrays.copyOf(sha256.digest(keyBytes), 16));
        } catch (Exception e) {
            throw new AESEncryptionException(e.toString());
        }
    }

    public String encrypt(String clearText) throws AESEncryptionException {
        if (clearText == null)
            return null;
        try {
            // PKCS5 padding rounds the ciphertext up to whole 16-byte blocks, e.g. 5 bytes of text
            // give 16, and 16 bytes give 32.
            return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(clearText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AESEncryptionException(e.toString());
        }
    }

    public String decrypt(String encryptedText) throws AESEncryptionException {
        if (encryptedText == null)
            return null;
        try {
            return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new AESEncryptionException(e.toString());
        }
    }

    private Cipher getCipher(int mode) throws Exception {
        // Using encrypt or decrypt before setKey fails here, and the caller's catch rewraps this
        // exception using its text.
        if (secretKey == null)
            throw new AESEncryptionException("No key set");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey, iv);
        return cipher;
    }
}
