/*
 * Loads the bottom-bar layout from a JSON asset once and keeps it as three lists of TabBarItem:
 * one for phones, and a master list and a detail list for tablets. The JSON is expected to hold a
 * "mobile" array and a "tablet" object with "master" and "detail" arrays. Each entry gives an id,
 * an optional extra and an image name. getInstance builds the single instance on its first call
 * with the given context and returns that same instance afterwards, and the getters hand out the
 * parsed lists.
 */
package com.obvetix.catchme.catchme_common.bottombar;

import android.content.Context;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that specifies the views to load for each BottomBar button
 */
public class BottomBarBehavior extends Behavior {

    // Constants
    public static final String BLANK_SPACE_BUTTON = "BLANK_SPACE_BTN";

    /**
     * JSON keys for the top-level "mobile" array, the "tablet" object and that object's "master"
     * and "detail" arrays.
     */
    private final static String MOBILE = "mobile";
    private final static String TABLET = "tablet";
    private final static String MASTER = "master";
    private final static String DETAILS = "detail";

    /**
     * Keys read inside each item: id and image are required, while extra is optional.
     */
    private final static String ID = "id";
    private final static String EXTRA = "extra";
    private final static String IMAGE = "image";

    // Singleton
    private static BottomBarBehavior instance;

    // Information structures
    private ArrayList<TabBarItem> bottomBarMobile, bottomBarMasterTablet, bottomBarDetailsTablet;

    // ----------------------------------------------------------------------------------------------------------------------------------
    // CONSTRUCT SINGLETON
    // ----------------------------------------------------------------------------------------------------------------------------------

    private BottomBarBehavior(Context context) {
        super();
        try {
            // The lists are created before any parsing, so the getters never return null, even
            // when reading or parsing fails below.
            bottomBarMobile = new ArrayList<>();
            bottomBarMasterTablet = new ArrayList<>();
            bottomBarDetailsTablet = new ArrayList<>();
            JSONObject bottomBarObj = JSONReader.readJsonFileToObjectFromAssets(context.getAssets(), ConstantsPaths.getBottomBarBehaviorFile(context));

            JSONArray mobile = bottomBarObj.getJSONArray(MOBILE);
            for (int i = 0; i < mobile.length(); i++) {
                JSONObject item = mobile.getJSONObject(i);
                // getString throws JSONException when id or image is missing, while optString
                // yields an empty string for a missing extra, so an item without extra becomes
                // Target(id, "").
                bottomBarMobile.add(new TabBarItem(new Target(item.getString(ID), item.optString(EXTRA)), item.getString(IMAGE)));
            }

            // The mobile section is parsed before the tablet section, so an error in the tablet
            // part still leaves the mobile list filled.
            JSONObject tablet = bottomBarObj.getJSONObject(TABLET);
            JSONArray master = tablet.getJSONArray(MASTER);
            for (int i = 0; i < master.length(); i++) {
                JSONObject item = master.getJSONObject(i);
                bottomBarMasterTablet.add(new TabBarItem(new Target(item.getString(ID), item.optString(EXTRA)), item.getString(IMAGE)));
            }

            JSONArray details = tablet.getJSONArray(DETAILS);
            for (int i = 0; i < details.length(); i++) {
                JSONObject item = details.getJSONObject(i);
                bottomBarDetailsTablet.add(new TabBarItem(new Target(item.getString(ID), item.optString(EXTRA)), item.getString(IMAGE)));
            }

        } catch (IOException e) {
            // On a read or parse error the trace is printed and construction still completes. Each
            // list keeps only the items added before the failure; for example, a broken "detail"
            // array leaves the mobile and master lists full and the detail list partial.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------------------------------------------------------------------

    /**
     * Get bar information for mobile to for the BottomBar
     *
     * @return list of information available
     */
    public ArrayList<TabBarItem> getBottomBarMobile() {
        // Returns the list held by the singleton itself, not a copy, so a caller's changes are
        // seen by every later caller.
        return bottomBarMobile;
    }

    /**
     * Get bar information for tablet to for the BottomBar
     *
     * @return list of information available
     */
    public ArrayList<TabBarItem> getBottomBarMasterTablet() {
        return bottomBarMasterTablet;
    }

    /**
     * Get bar information for tablet to for the BottomBar
     *
     * @return list of information available
     */
    public ArrayList<TabBarItem> getBottomBarDetailsTablet() {
        return bottomBarDetailsTablet;
    }

    /**
     * @param context to load the resources
     * @return instance of BottomBarBehaviour
     */
    public static BottomBarBehavior getInstance(Context context) {
        // The context is used only on the first call, to read the assets; later calls ignore it
        // and return the stored instance.
        return instance == null ? (instance = new BottomBarBehavior(context)) : instance;
    }

    /**
     * Helper class to save TabBar items
     */
    public static class TabBarItem {
        /**
         * target carries the item's id and extra. Image holds the image name, which the bar
         * resolves to a drawable and also checks for the spacer marker.
         */
        public Target target;
        public String Image;

        public TabBarItem(Target t, String i) {
            target = t;
            Image = i;
        }
    }
}
