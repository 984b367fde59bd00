/*
 * Holds one episode's quality-of-life answers (a date, five answer codes and a health scale) and
 * converts lists of them between three text forms. wrapDataToJson builds an upload fragment by
 * hand from each item's fields. extractDataObject reads the server's upper-case JSON back into
 * objects and converts the date through MyDateFormatter. wrapDataForPdf builds a table-like JSON
 * string in which getValue turns each answer code into a localized level word.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleEpisode {

    String episodeDate, healthScale;
    /**
     * Answer codes by position: 0 mobility, 1 self care, 2 usual activities, 3 pain, 4 sadness.
     * The seven-argument constructor also appends healthScale as a sixth entry, but the writers
     * here read healthScale from its own field.
     */
    ArrayList<String> selectedOptions;


    /**
     * Leaves selectedOptions empty and episodeDate null, so options must be added before any wrap
     * method is called, since those methods index entries 0 to 4.
     */
    public SingleEpisode() {
        healthScale = "";
        selectedOptions = new ArrayList<>();
    }

    public SingleEpisode(String episodeDate, String mobility, String selfCare, String usualActivityProblem, String pain, String sadness, String healthScale) {
        this.episodeDate = episodeDate;
        this.healthScale = healthScale;
        this.selectedOptions = new ArrayList<>();
        selectedOptions.add(mobility);
        selectedOptions.add(selfCare);
        selectedOptions.add(usualActivityProblem);
        selectedOptions.add(pain);
        selectedOptions.add(sadness);
        selectedOptions.add(healthScale);
    }


    /**
     * Builds a key-and-value fragment rather than a complete object, so the caller must place it
     * inside braces. A comma goes before every item but the first: for three episodes count is 0,
     * 1, 2, giving a,b,c. An empty list gives an empty episodesInfo array. The text from
     * ConstantsMethods.appendOwenerHcpEmail is placed both at this level and inside every episode.
     */
    public static String wrapDataToJson(String userEmail, ArrayList<SingleEpisode> singleEpisodeArrayList, @Nullable String hcpEmails, boolean isAddNew) {
        String temp = "";
        int count = 0;
        for (com.obvetix.catchme.catchme_common.my_af_data.af_episodes.SingleEpisode item : singleEpisodeArrayList) {
            if (count++ != 0) temp += ",";
            temp += wrapObject(item, hcpEmails, isAddNew);
        }
        return "\"AF_Episodes\": {\"emailAddress\": \"" + userEmail + "\"," + ConstantsMethods.appendOwenerHcpEmail(hcpEmails, isAddNew) + "\"episodesInfo\": [\n"
                + temp + "    ]" + "}";
    }

    /**
     * Field order follows selectedOptions positions 0 to 4, and each value is placed between
     * quotes as it stands.
     */
    private static String wrapObject(SingleEpisode item, String hcpEmails, boolean isAddNew) {
        return "{\n" +
                "        \"episodeDate\": \"" + item.episodeDate + "\",\n" +
                ConstantsMethods.appendOwenerHcpEmail(hcpEmails, isAddNew) +
                "        \"mobility\": \"" + item.selectedOptions.get(0) + "\",\n" +
                "        \"selfCare\": \"" + item.selectedOptions.get(1) + "\",\n" +
                "        \"usualActivityProblem\": \"" + item.selectedOptions.get(2) + "\",\n" +
                "        \"pain\": \"" + item.selectedOptions.get(3) + "\",\n" +
                "        \"sadness\": \"" + item.selectedOptions.get(4) + "\",\n" +
                "        \"healthScale\": \"" + item.healthScale + "\"\n" +
                "      }";
    }

    /**
     * Returns null when AF_Episodes holds something other than an array, and an empty list for an
     * empty array. org.json's get throws JSONException when the key is absent.
     */
    public static ArrayList<SingleEpisode> extractDataObject(JSONObject jsonObject) throws JSONException {
        Object object = jsonObject.get("AF_Episodes");
        if (!(object instanceof JSONArray)) return null;
        JSONArray array = (JSONArray) object;
        ArrayList<SingleEpisode> temps = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            temps.add(wrapObject(array.getJSONObject(index)));
        }
        return temps;
    }

    /**
     * getString throws when any of the seven keys is missing, which aborts the whole list in
     * extractDataObject.
     */
    private static SingleEpisode wrapObject(JSONObject jsonObject) throws JSONException {
        return new SingleEpisode(
                MyDateFormatter.getDateFromTimeStamp(jsonObject.getString("EPISODE_DATE")),
                jsonObject.getString("MOBILITY"),
                jsonObject.getString("SELF_CARE"),
                jsonObject.getString("USUAL_ACTIVITY_PROBLEM"),
                jsonObject.getString("PAIN"),
                jsonObject.getString("SADNESS"),
                jsonObject.getString("HEALTH_SCALE"));
    }


    /**
     * The header object listing the six column labels always comes first, which is why every
     * episode row can be prefixed with a comma: two episodes give header,{row1},{row2}.
     */
    public static String wrapDataForPdf(Context context, ArrayList<SingleEpisode> singleEpi) {
        String temp = "";
        for (SingleEpisode t : singleEpi) {
            temp += ",";
            temp += wrapDataForPdf(context, t);
        }
        return "  {\n" +
                "    \"Quality of life\": [\n" +
                "{\n" +
                "        \"empty\": [\n" +
                "          \"Mobility\",\n" +
                "          \"Self Care\",\n" +
                "          \"Usual Activities\",\n" +
                "          \"Pain\",\n" +
                "          \"Anxiety\",\n" +
                "          \"Scale\"\n" +
                "        ]\n" +
                "      }" + temp + " ] }\n";
    }


    /**
     * One row keyed by the episode date, holding the five answer codes as level words and then the
     * health scale.
     */
    private static String wrapDataForPdf(Context context, SingleEpisode singleEpisode) {
        return "{" + ConstantsMethods.prepareValueForPdf(singleEpisode.episodeDate) + ":["

                + getValue(context, singleEpisode.selectedOptions.get(0)) + ","
                + getValue(context, singleEpisode.selectedOptions.get(1)) + ","
                + getValue(context, singleEpisode.selectedOptions.get(2)) + ","
                + getValue(context, singleEpisode.selectedOptions.get(3)) + ","
                + getValue(context, singleEpisode.selectedOptions.get(4)) + ","

                + ConstantsMethods.prepareValueForPdf(singleEpisode.healthScale) + "]}";
    }

    /**
     * Maps codes "1" to "5" onto the localized words none, slight, moderate, severe and extreme.
     * Any other text, including an empty string, becomes "-", and a null option throws
     * NullPointerException.
     */
    private static String getValue(Context context, String option) {
        String value;

        if (option.equals("1"))
            value = context.getString(R.string.none);
        else if (option.equals("2"))
            value = context.getString(R.string.slight);
        else if (option.equals("3"))
            value = context.getString(R.string.moderate);
        else if (option.equals("4"))
            value = context.getString(R.string.severe);
        else if (option.equals("5"))
            value = context.getString(R.string.extreme);
        else value = "-";


        return value;
    }

}
