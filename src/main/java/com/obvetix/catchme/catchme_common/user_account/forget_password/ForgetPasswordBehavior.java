package com.obvetix.catchme.catchme_common.user_account.forget_password;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the forgotten password dialog, loaded from the file named by ConstantsPaths.
 */
public class ForgetPasswordBehavior extends TopHeaderBehavior {
    private static ForgetPasswordBehavior instance;

    private ForgetPasswordBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getForgetPasswordBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static ForgetPasswordBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ForgetPasswordBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
