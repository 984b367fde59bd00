package com.obvetix.catchme.catchme_common.user_account.login;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the login screen, loaded from the file named by ConstantsPaths.
 */
public class LoginBehavior extends TopHeaderBehavior {
    private static LoginBehavior instance;

    private LoginBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getLoginBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static LoginBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new LoginBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
