package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the consultation screen, loaded from the file named by ConstantsPaths.
 */
public class ConsultationBehavior extends TopHeaderBehavior {
    private static ConsultationBehavior instance;

    private ConsultationBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getConsultationBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static ConsultationBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ConsultationBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
