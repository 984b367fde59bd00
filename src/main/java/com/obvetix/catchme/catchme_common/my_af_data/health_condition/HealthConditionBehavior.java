package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the health condition screen, loaded from the file named by ConstantsPaths.
 */
public class HealthConditionBehavior extends TopHeaderBehavior {
    private static HealthConditionBehavior instance;

    private HealthConditionBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getHealthConditionBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static HealthConditionBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new HealthConditionBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
