/*
 * Holds one score record and converts lists of them between a server response and text payloads.
 * extractDataObject turns the response's "List" array into Score objects. The wrap methods build
 * JSON text by string concatenation: two build request fragments through wrapObject, and two build
 * PDF sections through wrapData. ScoreDbManager and the wrappers read and set the fields directly,
 * not only through the getters.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score {
    /**
     * Package-private, unlike the other fields. Every field starts as an empty string, so a
     * default Score concatenates as "" rather than "null".
     */
    String patientEmail = "";
    public String id = "";
    public String scoreJson = "";
    public String scoreResult = "";
    public String scoreDate = "";
    public String scoreLink = "";

    public Score() {
    }

    public Score(String patientEmail, String id, String scoreJson, String scoreResult, String scoreDate, String scoreLink) {
        this.patientEmail = patientEmail;
        this.id = id;
        this.scoreJson = scoreJson;
        this.scoreResult = scoreResult;
        this.scoreDate = scoreDate;
        this.scoreLink = scoreLink;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientEmail() {
        return patientEmail;
    }

    public void setPatientEmail(String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public String getScoreJson() {
        return scoreJson;
    }

    public void setScoreJson(String scoreJson) {
        this.scoreJson = scoreJson;
    }

    public String getScoreResult() {
        return scoreResult;
    }

    public void setScoreResult(String scoreResult) {
        this.scoreResult = scoreResult;
    }

    public String getScoreDate() {
        return scoreDate;
    }

    public void setScoreDate(String scoreDate) {
        this.scoreDate = scoreDate;
    }

    public String getScoreLink() {
        return scoreLink;
    }

    public void setScoreLink(String scoreLink) {
        this.scoreLink = scoreLink;
    }


    /**
     * Returns null when "List" is not an array, and JSONObject.get throws JSONException when the
     * key is absent, as getString does for any missing field of an element. Result and link stay
     * empty, and the date goes through MyDateFormatter.getDateFromTimeStamp.
     */
    public static ArrayList<Score> extractDataObject(JSONObject response) throws JSONException {
        Object scoreList = response.get("List");
        if (scoreList instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) scoreList;
            ArrayList<Score> result = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject scoreObj = jsonArray.getJSONObject(i);
                // JSON_DATA arrives with &quot; entities and may be wrapped in quotes. For
                // example, "{&quot;a&quot;:1}" becomes {"a":1} after this step and the next.
                String json = scoreObj.getString("JSON_DATA").replace("&quot;", "\"");
                // Only a leading quote triggers the trim, and then both the first and the last
                // character are dropped, whatever the last one is.
                if (json.indexOf("\"") == 0) {
                    json = json.substring(1, json.length() - 1);
                }
                Score score = new Score(scoreObj.getString("PATIENT_NAME"), scoreObj.getString("SCORE_ID"), json, "", MyDateFormatter.getDateFromTimeStamp(scoreObj.getString("SCORE_DATE")), "");
                result.add(score);
            }
            return result;
        }
        return null;
    }

    /**
     * Returns a "key": value member, not a whole object, so the caller must place it inside
     * braces. The i++ == 0 test puts a comma before every element but the first: three scores give
     * a,b,c, and an empty list gives "scoreInfo": [].
     */
    public static String wrapmEHRADataToJson(String hcpEmailAddress, ArrayList<Score> scores, boolean loginAndSendAsSequential) {
        int i = 0;
        String scoreInfo = "";
        for (Score score : scores) {
            scoreInfo += (i++ == 0 ? "" : ",") + wrapObject(hcpEmailAddress, score, loginAndSendAsSequential);
        }
        return "\"mEHRA_Score\": {\"scoreInfo\": [" + scoreInfo + "]}";
    }

    /**
     * Same assembly as the mEHRA wrapper under the "Stroke_Risk" key; only the whitespace around
     * the array differs.
     */
    public static String wrapStrokeRiskDataToJson(String hcpEmailAddress, ArrayList<Score> scores, boolean loginAndSendAsSequential) {
        int i = 0;
        String scoreInfo = "";
        for (Score score : scores) {
            scoreInfo += (i++ == 0 ? "" : ",") + wrapObject(hcpEmailAddress, score, loginAndSendAsSequential);
        }
        return "\"Stroke_Risk\": {\"scoreInfo\": [\n" + scoreInfo + "    ]}";
    }

    /**
     * Both emails go in without escaping, and scoreJson goes in bare as the jsonData value, so it
     * must already be valid JSON. The text from appendOwenerHcpEmail is spliced in unchanged
     * between the two email lines. An id of "1" maps to SCR1, and every other id, including "",
     * maps to SCR2.
     */
    private static String wrapObject(String hcpEmailAddress, Score score, boolean loginAndSendAsSequential) {
        return "{\n" +
                "        \"hcpEmailAddress\": \"" + hcpEmailAddress + "\",\n" +
                ConstantsMethods.appendOwenerHcpEmail(hcpEmailAddress, loginAndSendAsSequential) +
                "        \"patientEmailAddress\": \"" + score.patientEmail + "\",\n" +
                "        \"scoreHtmlId\": \"" + (score.id.equals("1") ?  "SCR1" :  "SCR2") + "\",\n" +
                "        \"scoreDate\": \"" + score.scoreDate.replaceAll("\"", "&quot;") + "\",\n" +
                "        \"jsonData\": " + score.scoreJson +
                "      }";
    }

    /**
     * The fixed {"empty": "Results"} first element lets each score be added with a leading comma,
     * so an empty list still yields a one-element array.
     */
    public static String wrapEHRADataForPdf(ArrayList<Score> scores) {
        String str = "  {\n" +
                "    \"My symptom Score\": [\n" +
                "      {\n" +
                "        \"empty\": \"Results\"\n" +
                "      }";
        for (Score score : scores) {
            str += "," + wrapData(score);
        }
        str += "    ]\n" +
                "  }";
        return str;
    }

    public static String wrapStrokeDataForPdf(ArrayList<Score> scores) {
        String str = "  {\n" +
                "    \"My stroke risk score\": [\n" +
                "      {\n" +
                "        \"empty\": \"Results\"\n" +
                "      }";
        for (Score score : scores) {
            str += "," + wrapData(score);
        }
        str += "    ]\n" +
                "  }";
        return str;
    }

    /**
     * The date becomes the key and the result the value, each exactly as prepareValueForPdf
     * returns it, with no quoting added here.
     */
    private static String wrapData(Score score) {
        return "{\n" +
                "        " + ConstantsMethods.prepareValueForPdf(score.getScoreDate()) + ": " + ConstantsMethods.prepareValueForPdf(score.getScoreResult()) + "\n" +
                "      }";
    }
}
