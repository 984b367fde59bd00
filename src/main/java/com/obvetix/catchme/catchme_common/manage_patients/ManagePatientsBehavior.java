package com.obvetix.catchme.catchme_common.manage_patients;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the manage patients screen, loaded from the file named by ConstantsPaths.
 */
public class ManagePatientsBehavior extends TopHeaderBehavior {
    private static ManagePatientsBehavior instance;

    private ManagePatientsBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getManagePatientsBehavior(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static ManagePatientsBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ManagePatientsBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
