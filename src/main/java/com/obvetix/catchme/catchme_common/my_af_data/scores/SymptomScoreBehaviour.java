/*
 * Lazily loads one shared symptom-score behaviour object from the score behaviour file path that
 * ConstantsPaths gives.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class SymptomScoreBehaviour extends TopHeaderBehavior {
    private static SymptomScoreBehaviour instance = null;

    private SymptomScoreBehaviour(Context aContext) throws JSONException, IOException {
        super(aContext, ConstantsPaths.getScoreBehaviorFile(aContext));
    }

    public static SymptomScoreBehaviour getInstance(Context context) {
        // If loading throws JSONException or IOException, the trace is printed and null is
        // returned; the next call tries again.
        if (instance == null) {
            try {
                instance = new SymptomScoreBehaviour(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Clears the static field, not just this object, so the next getInstance reloads the file.
     */
    public void clear() {
        instance = null;
    }
}
