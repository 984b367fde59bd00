package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the AF treatment manager screens (native and web), loaded from the file named by ConstantsPaths.
 */
public class AFTMBehavior extends TopHeaderBehavior {
    private static AFTMBehavior instance;

    private AFTMBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getAFTMBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static AFTMBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new AFTMBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
