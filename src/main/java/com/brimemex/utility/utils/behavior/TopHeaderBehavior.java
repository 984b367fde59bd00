/*
 * Reads a JSON file from the app's assets while constructing and turns each entry of its
 * "headerBarContains" array into a TopHeaderBarItem. Each item wraps either an image or a text
 * behaviour together with a Target built from the same entry. The resulting list keeps the array's
 * order and is exposed by reference through the getter and setter.
 */
package com.brimemex.utility.utils.behavior;

import android.content.Context;

import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.viewBehavior.ImageViewBehavior;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopHeaderBehavior extends Behavior {


    /**
     * JSON keys read from the root object and from each header entry.
     */
    protected static final String HEADER_BAR_CONTAINS = "headerBarContains";
    protected static final String TEXT = "text";
    protected static final String IMAGE = "image";
    protected Context context;
    protected JSONObject rootJsonObject;
    private ArrayList<TopHeaderBarItem> topHeaderBarItemList;

    /**
     * Parsing happens synchronously here. An IOException, or a JSONException such as a missing
     * "headerBarContains" array, aborts construction.
     */
    public TopHeaderBehavior(Context context, String fileName) throws JSONException, IOException {
        this.context = context;
        rootJsonObject = JSONReader.readJsonFileToObjectFromAssets(context.getAssets(), fileName);
        JSONArray headerBarContains = rootJsonObject.getJSONArray(HEADER_BAR_CONTAINS);
        extractHeaderBarContainsObj(headerBarContains);
    }

    private void extractHeaderBarContainsObj(JSONArray headerBarContains) throws JSONException {
        // A fresh list is built on each call, with items in array order.
        topHeaderBarItemList = new ArrayList<>();
        for (int i = 0; i < headerBarContains.length(); i++) {
            JSONObject headerBarContainsObject = headerBarContains.getJSONObject(i);
            // An entry with an "image" object hands the whole entry to ImageViewBehavior. Any
            // other entry must contain a "text" object, otherwise getJSONObject throws, and only
            // that sub-object goes to TextViewBehavior.
            if (headerBarContainsObject.optJSONObject(IMAGE) != null) {// image
                topHeaderBarItemList.add(new TopHeaderBarItem(new ImageViewBehavior(context, headerBarContainsObject),
                        Target.init(headerBarContainsObject)));
            } else {// textView
                TextViewBehavior textViewBehavior = new TextViewBehavior(context, headerBarContainsObject.getJSONObject(TEXT));
                topHeaderBarItemList.add(new TopHeaderBarItem(textViewBehavior, Target.init(headerBarContainsObject)));
            }
        }
    }

    public ArrayList<TopHeaderBarItem> getTopHeaderBarItemList() {
        // Returns the live list, so changes made by callers show up in this behaviour.
        return topHeaderBarItemList;
    }

    public void setTopHeaderBarItemList(ArrayList<TopHeaderBarItem> topHeaderBarItemList) {
        this.topHeaderBarItemList = topHeaderBarItemList;
    }

    /**
     * Each constructor sets one of the two behaviours and leaves the other null, so callers tell
     * the kind apart by which getter returns non-null.
     */
    public static class TopHeaderBarItem {
        public final static int TYPE_IMAGE = 1;
        public final static int TYPE_TEXT = 2;
        private ImageViewBehavior imageViewBehavior;
        private TextViewBehavior textViewBehavior;
        private Target target;

        public TopHeaderBarItem(ImageViewBehavior imageViewBehavior, Target target) {
            this.imageViewBehavior = imageViewBehavior;
            this.target = target;
        }

        public TopHeaderBarItem(TextViewBehavior textViewBehavior, Target target) {
            this.textViewBehavior = textViewBehavior;
            this.target = target;
        }

        public TextViewBehavior getTextViewBehavior() {
            return textViewBehavior;
        }

        public void setTextViewBehavior(TextViewBehavior textViewBehavior) {
            // Setting this does not clear imageViewBehavior, so after setters both can be
            // non-null.
            this.textViewBehavior = textViewBehavior;
        }

        public ImageViewBehavior getImageViewBehavior() {
            return imageViewBehavior;
        }

        public void setImageViewBehavior(ImageViewBehavior imageViewBehavior) {
            this.imageViewBehavior = imageViewBehavior;
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }
    }
}
