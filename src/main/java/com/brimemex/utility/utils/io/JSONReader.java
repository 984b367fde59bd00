/*
 * Loads an asset into a String by reading its whole stream as UTF-8, then parses it with org.json
 * as either an object or an array; the stream is closed whether reading succeeds or fails.
 */
package com.brimemex.utility.utils.io;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads UTF-8 JSON files from the assets.
 */
public class JSONReader {

    public static JSONObject readJsonFileToObjectFromAssets(AssetManager assetManager, String path) throws IOException, JSONException {
        // The asset must hold a JSON object at its top level; an array or malformed text makes the
        // constructor throw JSONException.
        return new JSONObject(convertStreamToString(assetManager.open(path)));
    }

    public static JSONArray readJsonFileToArrayFromAssets(AssetManager assetManager, String path) throws IOException, JSONException {
        return new JSONArray(convertStreamToString(assetManager.open(path)));
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } finally {
            // Runs even when read throws, so the asset stream is not left open.
            inputStream.close();
        }
    }
}
