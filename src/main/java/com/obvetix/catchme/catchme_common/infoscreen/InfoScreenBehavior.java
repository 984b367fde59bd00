package com.obvetix.catchme.catchme_common.infoscreen;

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
 * Lazily created behaviour of the info screen: its header and its entries, each a text and a
 * target, in file order.
 */
public class InfoScreenBehavior extends TopHeaderBehavior {
    private static final String INFO_ITEMS = "infoItems";
    private static InfoScreenBehavior instance;
    private ArrayList<TopHeaderBarItem> infoItemList;

    private InfoScreenBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getInfoViewBehaviorFile(context));
        infoItemList = new ArrayList<>();
        JSONArray infoItems = rootJsonObject.getJSONArray(INFO_ITEMS);
        for (int i = 0; i < infoItems.length(); i++) {
            JSONObject item = infoItems.getJSONObject(i);
            infoItemList.add(new TopHeaderBarItem(new TextViewBehavior(context, item.getJSONObject(TEXT)),
                    Target.init(item)));
        }
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static InfoScreenBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new InfoScreenBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public ArrayList<TopHeaderBarItem> getInfoItemList() {
        return infoItemList;
    }
}
