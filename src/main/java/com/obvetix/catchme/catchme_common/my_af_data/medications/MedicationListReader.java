/*
 * Reads a JSON asset as text and turns its medication entries into Medication objects, with
 * loadJSONFromAsset supplying the raw string that getMedicationData parses.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationListReader {
    Context mContext;

    public MedicationListReader(Context context) {
        this.mContext = context;
    }

    public String loadJSONFromAsset(String path) {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open(path);
            // The whole asset is read into one buffer sized from available() and decoded as UTF-8;
            // on an IOException the method returns null instead of throwing.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public ArrayList<Medication> getMedicationData(String path) throws JSONException {
        JSONObject objJSON = new JSONObject(loadJSONFromAsset(path));
        ArrayList<Medication> medList = new ArrayList<>();
        Medication med;
        // The asset must hold a top-level object with a "medications" array whose entries carry
        // string "ID" and "NAME" keys; a missing key throws JSONException and stops the whole
        // parse.
        JSONArray medicationsArray = objJSON.getJSONArray("medications");
        for (int i = 0; i < medicationsArray.length(); i++) {
            JSONObject medicationObject = medicationsArray.getJSONObject(i);
            med = new Medication(medicationObject.getString("ID"), medicationObject.getString("NAME"));
            medList.add(med);

        }
            return medList;
    }
}
