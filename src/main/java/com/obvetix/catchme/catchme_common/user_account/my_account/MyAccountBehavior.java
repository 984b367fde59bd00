/*
 * Keeps one shared TopHeaderBehavior for the account screen, built from the behavior file that
 * ConstantsPaths locates for the context. The instance is created on the first getInstance call. A
 * JSONException or IOException is only printed, so getInstance then returns null and the next call
 * tries again. clear drops the shared instance, so the next getInstance reads the file again.
 */
package com.obvetix.catchme.catchme_common.user_account.my_account;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class MyAccountBehavior extends TopHeaderBehavior {

    private static MyAccountBehavior instance;

    private MyAccountBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getMyAccountBehaviorFile(context));
    }

    public static MyAccountBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new MyAccountBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Although this is an instance method, it resets the static field that every caller of
     * getInstance shares.
     */
    public void clear() {
        instance = null;
    }

}
