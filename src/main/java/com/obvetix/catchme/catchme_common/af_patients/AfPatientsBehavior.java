package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the patient list, loaded from the file named by ConstantsPaths.
 */
public class AfPatientsBehavior extends TopHeaderBehavior {
    private static AfPatientsBehavior instance;

    private AfPatientsBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getMyAfPatientsBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static AfPatientsBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new AfPatientsBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
