/*
 * Holds the top header bar behaviour for the episodes screen, read from the file that
 * ConstantsPaths gives. It is a lazily created singleton shared by every caller until clear resets
 * it.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class AfEpisodesBehaviour extends TopHeaderBehavior {

    private AfEpisodesBehaviour(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getAfEpisodesBehaviorFile(context));
    }

    private static AfEpisodesBehaviour instance;

    public static AfEpisodesBehaviour getInstance(Context context){

        // If the constructor throws, the stack trace is printed and null is returned, and the next
        // call tries again. The context matters only on first creation.
        if(instance == null){

            try {
                instance = new AfEpisodesBehaviour(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return instance;

    }

    /**
     * Drops the shared instance so that the next getInstance reloads the behaviour file.
     */
    public void clear(){
        instance = null;
    }
}
