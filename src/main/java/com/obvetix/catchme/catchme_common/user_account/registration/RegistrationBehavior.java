package com.obvetix.catchme.catchme_common.user_account.registration;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the registration screen, loaded from the file named by ConstantsPaths.
 */
public class RegistrationBehavior extends TopHeaderBehavior {
    private static RegistrationBehavior instance;

    private RegistrationBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getRegistrationBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static RegistrationBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new RegistrationBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
