/*
 * Loads the browser's header configuration through TopHeaderBehavior and a table of interactive
 * tool profiles from a JSON asset, and keeps both in one lazily created shared instance. Fragments
 * look up a tool by its HTML page key in the map from getToolsMap, and clear drops the instance so
 * the next getInstance reloads both files.
 */
package com.obvetix.catchme.catchme_common.interactive_tools_browser;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InteractiveBrowserBehavior extends TopHeaderBehavior {
    private static InteractiveBrowserBehavior instance;
    private HashMap<String,InteractiveToolProfile> toolsMap;

    private InteractiveBrowserBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getInteractiveBrowserBehaviorFile(context));
        readToolsJson(context);
    }

    /**
     * If construction throws, the error is printed, instance stays null and null is returned; the
     * next call tries again.
     */
    public static InteractiveBrowserBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new InteractiveBrowserBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private void readToolsJson(Context context) throws IOException, JSONException {
        toolsMap = new HashMap<>();
        JSONArray array = JSONReader.readJsonFileToArrayFromAssets(context.getAssets(), ConstantsPaths.getToolsJsonFile(context));
        for (int i=0; i < array.length(); i++) {
            InteractiveToolProfile interacyiveTool = InteractiveToolProfile.extractData(array.getJSONObject(i));
            // Keyed by page, so a later entry with the same page replaces an earlier one.
            toolsMap.put(interacyiveTool.htmlPage, interacyiveTool);
        }
    }

    public HashMap<String, InteractiveToolProfile> getToolsMap() {
        return toolsMap;
    }
}
