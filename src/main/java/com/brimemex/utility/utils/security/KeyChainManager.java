/*
 * The constructor loads the stored 256-bit key, or on first use generates one and commits it
 * Base64-encoded to the keyChainManager preferences file; later instances load that same key.
 * encrypt draws a fresh IV on each call, so equal texts give different outputs, and decrypt takes
 * the IV back off the front of the decoded bytes. GCM adds a 128-bit tag that decrypt checks, so
 * altered or truncated input, or input made under another key, fails.
 */
package com.brimemex.utility.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts texts with AES/GCM under a key generated once on the device and kept in the app's
 * private preferences. Each result is Base64 of a random 12-byte IV followed by the ciphertext.
 */
public class KeyChainManager {
    private static final String PREFERENCES_NAME = "keyChainManager";
    private static final String KEY_NAME = "aesKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private final SecretKey secretKey;
    private final SecureRandom secureRandom = new SecureRandom();

    public KeyChainManager(Context context) {
        secretKey = loadOrCreateKey(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Synchronized on the class, so two instances built at the same time cannot both find no key
     * and each generate a different one.
     */
    private static synchronized SecretKey loadOrCreateKey(SharedPreferences preferences) {
        String storedKey = preferences.getString(KEY_NAME, null);
        if (storedKey != null)
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey key = keyGenerator.generateKey();
            // commit writes synchronously, so the key is stored before the constructor returns and
            // before anything is encrypted with it.
            preferences.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String clearText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            secureRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
            // Layout: 12 IV bytes, then the ciphertext with its 16 tag bytes, e.g. a 5-byte text
            // gives 33 bytes, or 44 Base64 characters.
            return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encryptedText) {
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first 12 bytes; the bytes after it are the ciphertext and
            // tag.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // doFinal checks the tag and throws on a mismatch; every failure, including malformed
            // Base64 or input shorter than the IV, is rethrown as IllegalStateException.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
