/*
 * Lazily creates one shared header-bar behaviour from the graph behaviour file named by
 * ConstantsPaths. If loading throws, the stack trace is printed, getInstance returns null and the
 * next call tries again. Once an instance exists, later contexts are ignored, and clear forces a
 * reload.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class GraphBehaviour extends TopHeaderBehavior {

    private static GraphBehaviour instance;

    private GraphBehaviour(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getGraphBehaviorFile(context));
    }

    public static GraphBehaviour getInstance(Context context) {
        if (instance==null) {
            try {
                instance = new GraphBehaviour(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }
}
