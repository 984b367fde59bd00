/*
 * Stores string values in a private SharedPreferences file, encrypting each value through
 * KeyChainManager on write and decrypting it on read; keys are stored as given.
 */
package com.brimemex.utility.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RequiresApi;

public class KeyChainEncryptedPreference {
    private SharedPreferences preferences;
    private KeyChainManager keyChainManager;

    @RequiresApi(api = 18)
    public KeyChainEncryptedPreference(Context context, String preferenceFileName) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(preferenceFileName, 0);
        keyChainManager = new KeyChainManager(context);
    }

    public void write(String key, String value) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(key, encrypt(value));
        // apply updates the in-memory preferences at once and writes the file in the background.
        preferencesEditor.apply();
    }

    public String read(String key) {
        String encryptedText = preferences.getString(key, "");

        // A missing key or a stored empty string yields an empty result without calling decrypt.
        if (encryptedText.length() < 1) {
            return "";
        } else {
            return decrypt(encryptedText);
        }
    }

    private String encrypt(String clearText) {
        return keyChainManager.encrypt(clearText);
    }

    private String decrypt(String encryptedText) {
        return keyChainManager.decrypt(encryptedText);
    }
}
