package com.obvetix.catchme.hcp.my_af_data;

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
 * Singleton holding the header bar and the list of data sections of the patient screen, read from
 * the MyAfData behavior file.
 */
public class MyAfDataBehavior extends TopHeaderBehavior {

    private static MyAfDataBehavior instance = null;

    private ArrayList<AfDataItem> tocListItems;

    private MyAfDataBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getMyAfDataBehaviorFile(context));

        // One entry per row, in the order of the file. Each needs a "label" and a "target".
        JSONArray jsonArray = rootJsonObject.getJSONArray("listItems");
        tocListItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            tocListItems.add(new AfDataItem(new TextViewBehavior(context, jsonObject.getJSONObject("label")),
                    Target.init(jsonObject)));
        }
    }

    public static MyAfDataBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                // On a read or parse error null is returned, and the next call tries again.
                instance = new MyAfDataBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public ArrayList<AfDataItem> getTocListItems() {
        return tocListItems;
    }

    public static class AfDataItem {
        public TextViewBehavior label;
        public Target target;

        public AfDataItem(TextViewBehavior label, Target target) {
            this.label = label;
            this.target = target;
        }
    }
}
