package com.obvetix.catchme.hcp.homescreen;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created behaviour of the home screen: its header and its targets, each a text and a
 * target, in file order.
 */
public class HomeScreenBehavior extends TopHeaderBehavior {
    private static final String HOME_ITEMS = "homeItems";
    private static HomeScreenBehavior instance;
    private ArrayList<TopHeaderBarItem> homeItemList;

    private HomeScreenBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getHomeScreenBehaviorFile(context));
        homeItemList = new ArrayList<>();
        JSONArray homeItems = rootJsonObject.getJSONArray(HOME_ITEMS);
        for (int i = 0; i < homeItems.length(); i++) {
            JSONObject item = homeItems.getJSONObject(i);
            homeItemList.add(new TopHeaderBarItem(new TextViewBehavior(context, item.getJSONObject(TEXT)),
                    Target.init(item)));
        }
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static HomeScreenBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new HomeScreenBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public ArrayList<TopHeaderBarItem> getHomeItemList() {
        return homeItemList;
    }
}
