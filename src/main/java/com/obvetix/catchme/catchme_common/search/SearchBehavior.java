/*
 * Builds the global text search index from a JSON array read from assets, where each entry holds a
 * page key and its text. Each entry is matched against the content page index or, failing that,
 * the interactive tool map, and kept as a GTSSearchItem with a readable name path and a navigation
 * key. The header configuration comes from a separate search behavior file passed to the parent.
 * One shared instance is built lazily by getInstance and dropped by clear, so the next getInstance
 * rebuilds the list from the assets.
 */
package com.obvetix.catchme.catchme_common.search;

import android.content.Context;
import android.util.Log;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.toclib.Node;
import com.obvetix.catchme.catchme_common.behavior.HtmlPageIndexBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserBehavior;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveToolProfile;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBehavior extends TopHeaderBehavior {

    private static final String TAG = "searchBehavior";

    private static SearchBehavior instance = null;
    private ArrayList<GTSSearchItem> GTSList = new ArrayList<>();

    /**
     * If the constructor throws, the error is only printed, the field stays null and this call
     * returns null; a later call tries again.
     */
    public static SearchBehavior getInstance(Context ctx){
        if(instance == null){
            try {
                SearchBehavior.instance = new SearchBehavior(ctx);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return SearchBehavior.instance;
    }

    public static void clear(){
        SearchBehavior.instance = null;
    }

    /**
     * Each array element needs string fields "page" and "text", otherwise getString throws
     * JSONException and no instance is made.
     */
    public SearchBehavior(Context ctx) throws JSONException, IOException{
        super(ctx, ConstantsPaths.getSearchBehaviorFile(ctx));
        HtmlPageIndexBehavior indexBehavior = HtmlPageIndexBehavior.getInstance(ctx);
        JSONArray jsonValues= JSONReader.readJsonFileToArrayFromAssets(ctx.getAssets(),
                ConstantsPaths.getFullTextSearchFile(ctx));
        for(int i = 0; i<jsonValues.length(); i++){
            JSONObject json = jsonValues.getJSONObject(i);
            Log.i(TAG, json.getString("page"));
            Node toc = indexBehavior.getHtmlToNameContentHashMap().get(json.getString("page"));
            if(toc!=null) {

                GTSList.add(new GTSSearchItem(json.getString("page"), json.getString("text"),
                        toc.getNameTree(), toc.getNumTree()));

            }else {
                // Pages that are not in the content index may belong to an interactive tool
                InteractiveToolProfile t = InteractiveBrowserBehavior.getInstance(ctx).getToolsMap().get(json.getString("page"));
                // Pages found in neither the content index nor the tool map are left out of the
                // list. For a tool, its name stands in as nameTree and its id as numTree.
                if(t!=null) {
                    GTSList.add(new GTSSearchItem(json.getString("page"), json.getString("text"),
                            t.name, t.id));
                }
            }

        }



    }

    public ArrayList<GTSSearchItem> getGTSList() {
        return GTSList;
    }

    /**
     * Replaces the whole list; SearchFragment reads getGTSList at each search, so later searches
     * use the new list.
     */
    public void setGTSList(ArrayList<GTSSearchItem> GTSList) {
        this.GTSList = GTSList;
    }

    public static class GTSSearchItem{
        public String page;
        public String text;
        public String nameTree;
        public String numTree;

        /**
         * nameTree and numTree stay null here, and SearchListAdapter shows nameTree as the label.
         */
        public GTSSearchItem(String page, String text){
            this.page = page;
            this.text = text;
        }
        public GTSSearchItem(String page, String text, String nameTree, String numTree){
            this.page = page;
            this.text = text;
            this.nameTree = nameTree;
            this.numTree = numTree;
        }

        public GTSSearchItem(GTSSearchItem item){
            this.page = item.page;
            this.text = item.text;
            this.nameTree = item.nameTree;
            this.numTree = item.numTree;
        }
    }
}
