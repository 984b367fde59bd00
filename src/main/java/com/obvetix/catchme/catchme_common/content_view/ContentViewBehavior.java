/*
 * Loads the content screen's styling and table of contents from JSON. A lazily created shared
 * instance reads the behaviour file through its parent class, then turns each navBarItems entry
 * into a background and label style pair that NavigationBar picks by tree level. loadToc
 * separately reads a named TOC data file from assets and adds one ContentNode per array element to
 * a new TreeView. clear drops the shared instance so the next getInstance rebuilds it from the
 * files.
 */
package com.obvetix.catchme.catchme_common.content_view;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.toclib.NoNodeFoundException;
import com.brimemex.utility.utils.toclib.TreeView;
import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;
import com.brimemex.utility.utils.viewBehavior.ViewBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentViewBehavior extends TopHeaderBehavior {

    private static final String NAV_BAR_ITEMS = "navBarItems";
    private static ContentViewBehavior instance;
    private ArrayList<NavBarItemColorConfig> navBarItemColorConfigs;

    public ContentViewBehavior(Context context) throws JSONException, IOException {
        super(context,ConstantsPaths.getContentViewBehaviorFile(context));
        // rootJsonObject is filled by the parent constructor from the behaviour file; a missing
        // navBarItems array throws JSONException out of this constructor.
        JSONArray objects = rootJsonObject.getJSONArray(NAV_BAR_ITEMS);

        navBarItemColorConfigs = new ArrayList<>();

        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            // The entry object styles the row background and its label object styles the text; an
            // entry without label throws and aborts construction.
            NavBarItemColorConfig navBarItemColorConfig =
                    new NavBarItemColorConfig(
                            (new ViewBehavior(context, object)),
                            (new TextViewBehavior(context, object.getJSONObject("label")))
                    );
            navBarItemColorConfigs.add(navBarItemColorConfig);
        }

    }

    /**
     * If construction throws, the trace is printed and null is returned with the field still null,
     * so the next call tries again; once built, later calls ignore their context and return the
     * cached instance.
     */
    public static ContentViewBehavior getInstance(Context context){
        if(instance==null){
            try {
                instance = new ContentViewBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static void clear(){
        instance=null;
    }

    /**
     * Each array element becomes one node whose index is its array position as a string, so the
     * third element gets "2". A node the tree rejects is skipped; an IO or JSON error stops
     * reading and returns whatever was added so far, possibly an empty tree.
     */
    public TreeView<ContentNode> loadToc(String tocName) {
        TreeView<ContentNode> contentTree = new TreeView<ContentNode>();
        try {
            JSONArray tocJsonArray = JSONReader.readJsonFileToArrayFromAssets(context.getAssets(), ConstantsPaths.getContentTocTocDataFile(context, tocName));
            for (int i = 0; i < tocJsonArray.length(); i++) {
                JSONObject jsonObject = tocJsonArray.getJSONObject(i);
                // fill contentNode using jsonObject
                ContentNode contentNode = new ContentNode(
                        jsonObject.getString("numtree"),
                        jsonObject.getString("nametree"),
                        jsonObject.getString("htmlpage"),
                        String.valueOf(i),
                        jsonObject.getString("tocnametree"),
                        tocName);
                try {
                    // populate it into the tree
                    contentTree.addChild(contentNode);
                } catch (NoNodeFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentTree;
    }

    public ArrayList<NavBarItemColorConfig> getNavBarItemColorConfigs() {
        return navBarItemColorConfigs;
    }

    public void setNavBarItemColorConfigs(ArrayList<NavBarItemColorConfig> navBarItemColorConfigs) {
        this.navBarItemColorConfigs = navBarItemColorConfigs;
    }

    /**
     * NavigationBar reads the entry at a node's level, so list order sets each level's style.
     */
    public static class NavBarItemColorConfig {
        public ViewBehavior background;
        public TextViewBehavior labelBehavior;

        public NavBarItemColorConfig(ViewBehavior background, TextViewBehavior labelBehavior) {
            this.background = background;
            this.labelBehavior = labelBehavior;
        }
    }
}
