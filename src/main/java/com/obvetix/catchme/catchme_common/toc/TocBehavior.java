package com.obvetix.catchme.catchme_common.toc;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.toc.MultilevelTreeView;
import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;
import com.brimemex.utility.utils.viewBehavior.ViewBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that holds the per-level list styles read from the toc behavior file and loads the
 * content and tool toc data.
 */
public class TocBehavior extends TopHeaderBehavior {

    private static final String NUM_TREE = "numtree";
    private static final String HTML_PAGE = "htmlpage";
    private static final String TOC_NAME_TREE = "tocnametree";

    private static final String TOOL_ID = "tool_id";
    private static final String TOOL_NAME = "tool_name";
    private static final String TOOL_HTML_PAGE = "tool_html_page";

    /**
     * This is public and mutable. clear() resets it, and the next getInstance then reads the
     * behavior file again.
     */
    public static TocBehavior instance;

    // maps the html page of each leaf node to a copy of that node.
    private HashMap<String, ContentTocItemNode> htmlToNodeHashMap;
    private ArrayList<TocListItemColorConfig> tocListItemColorConfigs;

    /**
     * reads the toc behavior file and creates the style configs of the list levels.
     * @param context this parameter used for creating and initializing constructor.
     * @throws JSONException when the behavior file cannot be parsed.
     * @throws IOException when the behavior file cannot be read.
     */
    private TocBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getTocBehaviorFile(context));

        // There is one entry per tree level, and ContentTocAdapter picks an entry by the item's
        // level. So the order in the file decides which level gets which style.
        JSONArray jsonArray = rootJsonObject.getJSONArray("listItems");

        tocListItemColorConfigs = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            tocListItemColorConfigs.add(
                    new TocListItemColorConfig(
                            new ViewBehavior(context, jsonObject),
                            new TextViewBehavior(context, jsonObject.getJSONObject("label"))
                    )
            );
        }
    }

    public MultilevelTreeView<ContentTocItemNode> loadContentToc() {

        // The map is rebuilt on every call, so entries from an earlier load are dropped.
        htmlToNodeHashMap = new HashMap<>();

        // The root has no html page and no toc name.
        ContentTocItemNode rootNode = new ContentTocItemNode("0.0.0.0", null, null);

        MultilevelTreeView<ContentTocItemNode> treeView = new MultilevelTreeView<>(rootNode);
        try {
            // Only the content toc for the fixed key "AF" is loaded.
            String path = ConstantsPaths.getContentTocTocDataFile(context, "AF");

            JSONArray jsonArray = JSONReader.readJsonFileToArrayFromAssets(context.getAssets(), path);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ContentTocItemNode addedNode = new ContentTocItemNode(jsonObject.getString(NUM_TREE), jsonObject.getString(HTML_PAGE), jsonObject.getString(TOC_NAME_TREE));
                // Nodes are added in the order of the file.
                treeView.addChild(addedNode);

                if (addedNode.isLeafNode()) {
                    // A copy is stored, not the tree node itself. If two leaves share an html
                    // page, the later one replaces the earlier one.
                    htmlToNodeHashMap.put(addedNode.getHtmlPage(), new ContentTocItemNode(addedNode));
                }
            }
        } catch (IOException e) {
            // On a read or parse error the tree built so far is returned, so it can be partial or
            // hold only the root.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return treeView;
    }

    public ArrayList<ToolTocItemNode> loadToolToc() {

        ArrayList<ToolTocItemNode> toolTocItemNodes = new ArrayList<>();

        try {
            JSONArray jsonArray = JSONReader.readJsonFileToArrayFromAssets(context.getAssets(), ConstantsPaths.getToolsTocDataFile(context));
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ToolTocItemNode addedNode = new ToolTocItemNode(jsonObject.getString(TOOL_ID),
                        jsonObject.getString(TOOL_NAME),
                        jsonObject.getString(TOOL_HTML_PAGE));
                toolTocItemNodes.add(addedNode);
            }
        } catch (IOException e) {
            // As with the content toc, an error returns the items read before it, possibly none.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toolTocItemNodes;
    }

    /**
     * used for implement singleton pattern and creates the instance if it has not been created yet.
     * @param context context of called instance from activity, which passes to constructor if it has
     *                not been created.
     * @return  instance of this toc behavior, only one instance, or null if it could not be created.
     */
    public static TocBehavior getInstance(Context context) {
        // The check is not synchronized. The context is used only on first creation, and later
        // calls ignore it.
        if (instance == null) {
            try {
                // If the constructor throws, instance stays null and null is returned. The next
                // call tries again.
                instance = new TocBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public ArrayList<TocListItemColorConfig> getTocListItemColorConfigs() {
        return tocListItemColorConfigs;
    }

    public void setTocListItemColorConfigs(ArrayList<TocListItemColorConfig> tocListItemColorConfigs) {
        this.tocListItemColorConfigs = tocListItemColorConfigs;
    }

    /**
     * this method sets the singleton instance to null.
     */
    public static void clear() {
        instance = null;
    }

    public static class TocListItemColorConfig {
        public ViewBehavior background;
        public TextViewBehavior labelBehavior;

        public TocListItemColorConfig(ViewBehavior background, TextViewBehavior labelBehavior) {
            this.background = background;
            this.labelBehavior = labelBehavior;
        }
    }
}
