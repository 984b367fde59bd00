/*
 * Lazily creates and caches one TopHeaderBehavior loaded from the further-info behaviour file
 * whose path ConstantsPaths supplies. Every caller shares the cached instance until clear drops
 * it.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class FurtherInfoBehavior extends TopHeaderBehavior {
    private static FurtherInfoBehavior instance = null;

    private FurtherInfoBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getFurtherInfoBehaviorFile(context));
    }

    /**
     * if loading throws a JSON or IO exception, the trace is printed and null is returned; the
     * next call tries to load again.
     */
    public static FurtherInfoBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new FurtherInfoBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * although an instance method, it resets the shared static, so the next getInstance reloads
     * the file using whatever context it receives.
     */
    public void clear() {
        instance = null;
    }
}
