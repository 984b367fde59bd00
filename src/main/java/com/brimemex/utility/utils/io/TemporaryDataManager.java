/*
 * Buffers int and boolean writes in one lazily created editor that all setters share until commit
 * writes them as one batch; the getters read the preferences directly, so they do not see pending
 * values.
 */
package com.brimemex.utility.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private SharedPreferences file: values set here are stored only by commit(); getters read what
 * was committed (0 or false when unset).
 */
public class TemporaryDataManager {
    private final SharedPreferences preferences;
    /**
     * Null between batches; the first setter after a commit starts a new editor.
     */
    private SharedPreferences.Editor editor;

    public TemporaryDataManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null)
            editor = preferences.edit();
        return editor;
    }

    public void setInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean commit() {
        // With nothing pending, this reports true without writing anything.
        boolean committed = editor == null || editor.commit();
        editor = null;
        return committed;
    }
}
