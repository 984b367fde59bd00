/*
 * Builds a lookup from HTML page name to table-of-contents Node, read once from a JSON array asset
 * whose path ConstantsPaths gives for the "AF" key. The first getInstance call parses the asset
 * and caches the object in a static field. Later callers share that map and can replace it through
 * the setter.
 */
package com.obvetix.catchme.catchme_common.behavior;

import android.content.Context;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.toclib.Node;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlPageIndexBehavior extends Behavior {

	private static HtmlPageIndexBehavior instance;
	
	protected HashMap<String, Node> htmlToNameContentHashMap = new HashMap<String, Node>();

	public static HtmlPageIndexBehavior getInstance(Context context) {
		// If the asset cannot be read or parsed, the error is only printed and null is returned.
		// Instance stays null, so the next call tries the load again.
		if (instance == null) {
			try {
				instance = new HtmlPageIndexBehavior(context);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private HtmlPageIndexBehavior(Context context) throws JSONException, IOException {

		JSONArray tocArray = JSONReader.readJsonFileToArrayFromAssets(context.getAssets(),
			ConstantsPaths.getContentTocTocDataFile(context, "AF")); 

		for(int i=0; i<tocArray.length(); i++) {
			JSONObject iObjects=tocArray.getJSONObject(i);
			
			// Entries whose htmlpage holds the literal text "null" have no page and are skipped. A
			// repeated page name replaces the earlier entry. A missing key throws and aborts the
			// whole load.
			if(!iObjects.getString("htmlpage").equals("null"))
				htmlToNameContentHashMap.put(iObjects.getString("htmlpage"), new Node(
						iObjects.getString("numtree"), iObjects.getString("nametree")
						, iObjects.getString("htmlpage"), "", null, null));
		}
	}

	public HashMap<String, Node> getHtmlToNameContentHashMap() {
		return htmlToNameContentHashMap;
	}

	public void setHtmlToNameContentHashMap(HashMap<String, Node> htmlToNameContentHashMap) {
		this.htmlToNameContentHashMap = htmlToNameContentHashMap;
	}
}
