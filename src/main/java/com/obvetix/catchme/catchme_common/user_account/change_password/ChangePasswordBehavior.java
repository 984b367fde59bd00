package com.obvetix.catchme.catchme_common.user_account.change_password;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the change password dialog, loaded from the file named by ConstantsPaths.
 */
public class ChangePasswordBehavior extends TopHeaderBehavior {
    private static ChangePasswordBehavior instance;

    private ChangePasswordBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getChangePasswordBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static ChangePasswordBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ChangePasswordBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
