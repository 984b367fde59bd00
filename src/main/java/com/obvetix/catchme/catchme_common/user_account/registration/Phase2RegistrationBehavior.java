package com.obvetix.catchme.catchme_common.user_account.registration;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the second registration step, loaded from the file named by ConstantsPaths.
 */
public class Phase2RegistrationBehavior extends TopHeaderBehavior {
    private static Phase2RegistrationBehavior instance;

    private Phase2RegistrationBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPhase2RegistrationBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static Phase2RegistrationBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new Phase2RegistrationBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
