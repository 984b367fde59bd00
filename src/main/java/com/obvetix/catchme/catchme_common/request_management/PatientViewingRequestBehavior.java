package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the patient viewing request list, loaded from the file named by ConstantsPaths.
 */
public class PatientViewingRequestBehavior extends TopHeaderBehavior {
    private static PatientViewingRequestBehavior instance;

    private PatientViewingRequestBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPatientViewingRequestBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static PatientViewingRequestBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PatientViewingRequestBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
