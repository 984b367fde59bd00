package com.obvetix.catchme.catchme_common.user_account.login;

import android.content.Context;
import android.util.Base64;

import com.brimemex.utility.utils.security.KeyChainEncryptedPreference;

import java.security.SecureRandom;

/**
 * The database key and the login PIN, both kept encrypted in a KeyChainEncryptedPreference file.
 */
public class SecuredPreference {
    private static final String PREFERENCE_FILE_NAME = "secured_preference";
    private static final String DATABASE_KEY = "databaseKey";
    private static final String LOGIN_PIN = "loginPin";
    private static final int DATABASE_KEY_BYTES = 32;

    private KeyChainEncryptedPreference preference;

    public SecuredPreference(Context context) {
        this(context, PREFERENCE_FILE_NAME);
    }

    /**
     * @param preferenceFileName the preference file, so that tests keep their own values
     */
    public SecuredPreference(Context context, String preferenceFileName) {
        preference = new KeyChainEncryptedPreference(context, preferenceFileName);
    }

    /**
     * The key is made from random bytes on the first call and stored; later calls read it back.
     */
    public String getDatabaseKey() {
        String key = preference.read(DATABASE_KEY);
        if (key.length() < 1) {
            byte[] keyBytes = new byte[DATABASE_KEY_BYTES];
            new SecureRandom().nextBytes(keyBytes);
            key = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
            preference.write(DATABASE_KEY, key);
        }
        return key;
    }

    /**
     * An empty PIN removes the saved one.
     */
    public void setLoginPin(String pin) {
        preference.write(LOGIN_PIN, pin);
    }

    public boolean isLoginPinSet() {
        return preference.read(LOGIN_PIN).length() > 0;
    }

    public boolean loginPinMatches(String pin) {
        return isLoginPinSet() && preference.read(LOGIN_PIN).equals(pin);
    }
}
