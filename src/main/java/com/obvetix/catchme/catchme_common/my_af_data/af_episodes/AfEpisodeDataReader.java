package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is made for reading the data from the assets folder
 * the data includes the Af episode questions and their possible options
 */
public class AfEpisodeDataReader {
    Context mContext;

    //constructor for assigning the context for this class
    public AfEpisodeDataReader(Context mContext) {
        this.mContext = mContext;
    }

    //this method is used to load the Json from the asset folder
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            json = new String(buffer, "UTF-8");

            System.out.println(json);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    //parsing method for reading the Json
    public ArrayList<AfQuestion> getAfData(String JsonFile) throws JSONException {


        JSONObject baseJsonResponse = new JSONObject(loadJSONFromAsset(JsonFile));
        ArrayList<AfQuestion> AfQuestions = new ArrayList<AfQuestion>();
        JSONArray drugsArray = baseJsonResponse.getJSONArray("afData");

        for (int i = 0; i < drugsArray.length(); i++) {
            AfQuestion afQuestion = new AfQuestion();
            JSONObject drug = drugsArray.getJSONObject(i);
            afQuestion.question = drug.getString("question");

            JSONArray answers = drug.getJSONArray("answers");

            for (int j = 0; j < answers.length(); j++) {
                afQuestion.answers.add(answers.get(j).toString());
            }
            AfQuestions.add(afQuestion);
            Log.i("afepisode", afQuestion.question);
        }
        return AfQuestions;
    }
}
