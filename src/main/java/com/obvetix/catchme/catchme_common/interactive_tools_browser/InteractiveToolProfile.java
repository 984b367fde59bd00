/*
 * Holds one interactive tool's id, display name, HTML page key and PDF and history flags, built
 * from a JSON object by extractData.
 */
package com.obvetix.catchme.catchme_common.interactive_tools_browser;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveToolProfile {

    private static final String HTML_PAGE = "tool_html_page";
    private static final String NAME = "tool_name";
    private static final String ID = "tool_id";
    private static final String HAS_PDF = "has_pdf";
    private static final String HAS_HISTORY = "has_history";
    
    public String id;
    public String name;
    public String htmlPage;
    public boolean hasPdf;
    public boolean hasHistory;

    public InteractiveToolProfile(String id, String name, String htmlPage, boolean hasPdf, boolean hasHistory) {
        this.id = id;
        this.name = name;
        this.htmlPage = htmlPage;
        this.hasPdf = hasPdf;
        this.hasHistory = hasHistory;
    }
    
    /**
     * All five keys are required: a missing key makes getString or getBoolean throw JSONException,
     * which ends loading of the whole tool list in readToolsJson.
     */
    public static InteractiveToolProfile extractData(JSONObject jObj) throws JSONException {
        return new InteractiveToolProfile(jObj.getString(ID), jObj.getString(NAME), jObj.getString(HTML_PAGE), jObj.getBoolean(HAS_PDF), jObj.getBoolean(HAS_HISTORY));
    }
}
