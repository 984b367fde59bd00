package com.obvetix.catchme.catchme_common.user_account;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the app password screen, loaded from the file named by ConstantsPaths.
 */
public class PasswordScreenBehaviour extends TopHeaderBehavior {
    private static PasswordScreenBehaviour instance;

    private PasswordScreenBehaviour(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPasswordAccessBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static PasswordScreenBehaviour getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PasswordScreenBehaviour(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
