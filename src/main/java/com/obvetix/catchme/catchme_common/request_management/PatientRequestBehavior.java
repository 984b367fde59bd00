package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the patient request list, loaded from the file named by ConstantsPaths.
 */
public class PatientRequestBehavior extends TopHeaderBehavior {
    private static PatientRequestBehavior instance;

    private PatientRequestBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPatientRequestBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static PatientRequestBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PatientRequestBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
