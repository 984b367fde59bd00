/*
 * Keeps one lazily built TopHeaderBehavior loaded from the medications behavior file path for the
 * given context.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class MedicationsBehaviour extends TopHeaderBehavior {
    private static MedicationsBehaviour instance;

    private MedicationsBehaviour(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getMedicationsBehaviorFile(context));
    }

    /**
     * If building fails with a JSON or IO error the trace is printed, null is returned and the
     * next call tries again; once an instance exists, the context passed to later calls is not
     * used.
     */
    public static MedicationsBehaviour getInstance(Context context){
        if(instance==null)
            try {
                instance = new MedicationsBehaviour(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return instance;
        }

        /**
         * Dropping the shared instance makes the next getInstance rebuild it from the file.
         */
        public void clear() {
            instance=null;
        }
}
