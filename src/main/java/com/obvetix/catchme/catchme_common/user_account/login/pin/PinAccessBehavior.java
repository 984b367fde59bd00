/*
 * Lazily builds one shared TopHeaderBehavior loaded from the PIN access behavior file. getInstance
 * creates it on the first call and returns the cached object afterwards. clear drops the cache so
 * the next getInstance reloads the file.
 */
package com.obvetix.catchme.catchme_common.user_account.login.pin;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class PinAccessBehavior extends TopHeaderBehavior {
    private static PinAccessBehavior instance;

    private PinAccessBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPinAccessBehaviorFile(context));
    }

    /**
     * The Context is used only when building; later calls ignore it. If loading throws
     * JSONException or IOException, the trace is printed, null is returned and the next call tries
     * again.
     */
    public static PinAccessBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PinAccessBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Although called on an instance, it resets the shared static field.
     */
    public void clear() {
        instance = null;
    }
}
