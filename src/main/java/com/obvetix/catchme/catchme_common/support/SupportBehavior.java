package com.obvetix.catchme.catchme_common.support;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the support screen, loaded from the file named by ConstantsPaths.
 */
public class SupportBehavior extends TopHeaderBehavior {
    private static SupportBehavior instance;

    private SupportBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getSupportBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static SupportBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new SupportBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
