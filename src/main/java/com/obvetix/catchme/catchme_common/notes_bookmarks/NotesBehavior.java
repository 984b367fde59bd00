/*
 * Keeps a single cached header behavior that is built from the note file path, and reads the
 * showToolTab flag from its root JSON. A read or parse failure is printed and leaves getInstance
 * returning null, so the next call tries again. clear discards the cached instance, which makes
 * the next getInstance load the file afresh.
 */
package com.obvetix.catchme.catchme_common.notes_bookmarks;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class NotesBehavior extends TopHeaderBehavior {
    private static NotesBehavior instance;
    public boolean showToolTab;
    private static final String SHOW_TOOL_TAB = "showToolTab";
    private NotesBehavior(Context context) throws JSONException, IOException
    {
        super(context, ConstantsPaths.getNoteFile(context));
        // The getBoolean method of org.json throws JSONException when the key is absent or not a
        // boolean, and then nothing is cached.
        showToolTab = rootJsonObject.getBoolean(SHOW_TOOL_TAB);
    }

    public static NotesBehavior getInstance(Context context) {

        if (instance == null) {
            try {
                instance = new NotesBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static void clear()
    {
        instance = null;
    }
}
