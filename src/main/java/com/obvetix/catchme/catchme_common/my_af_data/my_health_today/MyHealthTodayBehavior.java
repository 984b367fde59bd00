package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the health today screen, loaded from the file named by ConstantsPaths.
 */
public class MyHealthTodayBehavior extends TopHeaderBehavior {
    private static MyHealthTodayBehavior instance;

    private MyHealthTodayBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getHealthTodayBehaviorlFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static MyHealthTodayBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new MyHealthTodayBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
