package com.obvetix.catchme.catchme_common.imprint;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the imprint screen, loaded from the file named by ConstantsPaths.
 */
public class ImprintBehavior extends TopHeaderBehavior {
    private static ImprintBehavior instance;

    private ImprintBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getImprintBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static ImprintBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ImprintBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
