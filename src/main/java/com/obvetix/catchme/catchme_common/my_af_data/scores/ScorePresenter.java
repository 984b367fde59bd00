/*
 * Keeps one working Score and moves score records between a local ScoreDbManager store and two
 * SOAP services, one for symptom scores and one for stroke-risk scores. Call setMyContext or
 * setScoreContext first, because they create the score and scoreDbManager that the save, load and
 * send methods use; the patient's id and email come from patientInfo on the parent presenter. Each
 * server call wraps a ResultReceiver that turns result code 1 plus the JSON in the result bundle
 * into a WsResponse for the caller's callback. The sync methods fetch scores, rewrite them on a
 * background thread and insert them locally.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.InterconnectionManager;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScorePresenter extends AfDataPresenter {

    /**
     * Context for the web-service calls and failure responses; null until setMyContext or
     * setScoreContext runs.
     */
    Context myContext;
    boolean savedStatus;
    /**
     * Store used by saveScore, getAllScoreDates, setScore and both sync tasks; getAllScores and
     * markScoreSynced open their own store on a passed context instead.
     */
    ScoreDbManager scoreDbManager;
    /**
     * The working score that is saved, sent and marked synced; setScore replaces it with a stored
     * one.
     */
    public Score score;

    public ScorePresenter() {

    }

    /**
     * Fields stay null here, as with the no-argument constructor, so setMyContext is still needed
     * before anything touches score or scoreDbManager.
     */
    public ScorePresenter(Context context) {

    }

    /**
     * Starts a fresh empty Score, dropping any loaded one, and opens the store on the given
     * context.
     */
    public void setMyContext(Context context){

        myContext = context;
        score = new Score();
        scoreDbManager = new ScoreDbManager(myContext);


    }

    /**
     * Stamps the current date-time just before the insert, so the stored date is the save time
     * rather than the time the score was filled in. Rows are keyed by patientInfo.uniqueId, and
     * the insert result is both returned and kept in savedStatus.
     */
    public boolean saveScore(){

        score.scoreDate = MyDateFormatter.getDateTime();
        savedStatus = scoreDbManager.insertScore(score,patientInfo.uniqueId);

        return savedStatus;
    }

    /**
     * Returns a new list holding the store's dates for one score id of the current patient.
     */
    public ArrayList<String> getAllScoreDates(int scoreId, String emailAddress) {

        ArrayList<String> alScoreDates = new ArrayList<>();

        alScoreDates.addAll(scoreDbManager.getAllScoreDates(scoreId, emailAddress, patientInfo.uniqueId));

        return alScoreDates;
    }

    /**
     * Opens a separate ScoreDbManager on the given context, so this works even before
     * setMyContext; rows are chosen by patientInfo.uniqueId.
     */
    public ArrayList<Score> getAllScores(Context context, String emailAddress) {

        ScoreDbManager dbManager = new ScoreDbManager(context);

        return dbManager.getAllScores(patientInfo.uniqueId);
    }

    /**
     * Loads one stored score into score. If the store throws ParseException, the trace is printed
     * and score keeps its previous value, because the assignment never happens.
     */
    public void setScore(int scoreId, String emailAddress){

        try {
            score = scoreDbManager.getSingleScore(patientInfo.uniqueId,scoreId,emailAddress);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as setMyContext: a fresh Score and a store opened on the given context.
     */
    public void setScoreContext(Context context, ScoreView callingView){

        score = new Score();
        scoreDbManager = new ScoreDbManager(context);
        myContext = context;

    }

    /**
     * Sends the current score to the symptom service. The Handler binds the ResultReceiver to the
     * calling thread's Looper, so this must run on a thread that has one, normally the main
     * thread, and the callback runs there. Code 1 with a non-null bundle counts as success;
     * anything else goes to WsResponse.initOnFailed.
     */
    public void saveSymptomScoreToServer(final Callback<Void, WsResponse> callback, @Nullable final String ownerHcpEmail)throws NoInternetConnectionException {

        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String response = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(response));
                } else {
                    callback.callback(WsResponse.initOnFailed(myContext, resultData));
                }
            }
        };

        SymptomScoreWSManager.saveSymptomScore(
                myContext,
                resultReceiver,
                patientInfo.emailAddress,
                ownerHcpEmail,
                score);
    }

    /**
     * Sends the current score through the symptom service, with the same success and failure
     * handling as saveSymptomScoreToServer.
     */
    public void sendAllScores(Context context,String emailAddress,final Callback<Void, WsResponse> callback, @Nullable final String ownerHcpEmail) throws NoInternetConnectionException {

        getAllScores(context, emailAddress);

        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String response = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(response));
                } else {
                    callback.callback(WsResponse.initOnFailed(myContext, resultData));
                }
            }
        };

        SymptomScoreWSManager.saveSymptomScore(
                myContext,
                resultReceiver,
                patientInfo.emailAddress,
                ownerHcpEmail,
                score);
    }

    /**
     * Asks the symptom service for a patient's scores. dataObject is filled from the Details array
     * only when the parsed response reports success, and a failed call reaches the callback
     * through WsResponse.initOnFailed.
     */
    public void getSymptomScore(String patientEmail,
                                final Callback<Void, WsResponse<ArrayList<Score>>> callback) throws NoInternetConnectionException {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String response = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<ArrayList<Score>> wsResponse = WsResponse.init(response);
                    if (wsResponse.result) {
                        wsResponse.dataObject = extractDataFromWsResponse(response);
                    }
                    callback.callback(wsResponse);
                } else {
                    callback.callback(WsResponse.initOnFailed(myContext, resultData));
                }
            }
        };

        SymptomScoreWSManager.getSymptomScore(myContext, resultReceiver, patientEmail);
    }

    /**
     * Fetches the current patient's symptom scores and inserts each one into the local store on a
     * background thread, then calls callback with null on the main thread. If the fetch does not
     * report success, nothing is inserted and callback is not called.
     */
    public void syncSymptomScore(final Callback callback) throws NoInternetConnectionException{

        getSymptomScore(patientInfo.emailAddress, new Callback<Void, WsResponse<ArrayList<Score>>>() {
            @Override
            public Void callback(final WsResponse<ArrayList<Score>> response) {

                if(response.result){

                    new AsyncTask<ArrayList<Score>, Void, ArrayList<Score>>() {
                        @Override
                        protected ArrayList<Score> doInBackground(ArrayList<Score>... score) {


                            for (Score score1 : score[0]) {

                                // Replaces the server's SCORE_ID with the fixed id 1 used for
                                // symptom rows; syncStrokeRiskScore uses 2.
                                score1.id = "1";
                                // The server sends quotes as &quot;. The value is then wrapped in
                                // quotes because saveSymptomScore pastes scoreJson unquoted after
                                // "jsonData":. Example: {&quot;a&quot;:1} becomes "{"a":1}".
                                score1.scoreJson = score1.scoreJson.replaceAll("&quot;","\"");
                                score1.scoreJson = "\""+score1.scoreJson+"\"";
                                // Converts the server's SCORE_DATE timestamp into the local date
                                // text before the insert.
                                score1.scoreDate = MyDateFormatter.getDateFromTimeStamp(score1.scoreDate);
                                // The insert result is ignored, so one failed row does not stop
                                // the rest of the loop.
                                scoreDbManager.insertScore(score1,patientInfo.uniqueId);
                            }


                            return score[0];
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Score> s) {
                            // Runs before the toast, and its argument is always null.
                            callback.callback(null);
                            super.onPostExecute(s);

                            if (!s.isEmpty()) {
                                Toast.makeText(myContext, s.get(0).scoreJson, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(response.dataObject);
                }


                return null;

            }
        });


    }

    /**
     * Stroke-risk counterpart of saveSymptomScoreToServer. On failure it passes a WsResponse built
     * only from the result code instead of using initOnFailed.
     */
    public void saveStrokeRiskScoreToServer(final Callback<Void, WsResponse> callback, @Nullable final String ownerHcpEmail)throws NoInternetConnectionException {

        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String response = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(response));
                } else {
                    callback.callback(new WsResponse(resultCode, null));
                }
            }
        };

        StrokeScoreWSManager.saveStrokeScore(
                myContext,
                resultReceiver,
                patientInfo.emailAddress,
                ownerHcpEmail,
                score);
    }

    /**
     * Same as getSymptomScore but against the stroke-risk service, and it uses the
     * result-code-only failure response.
     */
    public void getStrokeRiskScore(String patientEmail,
                                final Callback<Void, WsResponse<ArrayList<Score>>> callback) throws NoInternetConnectionException {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String response = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<ArrayList<Score>> wsResponse = WsResponse.init(response);
                    if (wsResponse.result) {
                        wsResponse.dataObject = extractDataFromWsResponse(response);
                    }
                    callback.callback(wsResponse);
                } else {
                    callback.callback(new WsResponse(resultCode, null));
                }
            }
        };

        StrokeScoreWSManager.getStrokeRiskScore(myContext,resultReceiver,patientEmail);

    }

    /**
     * Same flow as syncSymptomScore, except that rows get id 2 and no toast is shown.
     */
    public void syncStrokeRiskScore(final Callback callback) throws NoInternetConnectionException{

        getStrokeRiskScore(patientInfo.emailAddress, new Callback<Void, WsResponse<ArrayList<Score>>>() {
            @Override
            public Void callback(final WsResponse<ArrayList<Score>> response) {

                if(response.result){

                    new AsyncTask<ArrayList<Score>, Void, ArrayList<Score>>() {
                        @Override
                        protected ArrayList<Score> doInBackground(ArrayList<Score>... score) {


                            for (Score score1 : score[0]) {

                                // Fixed id 2 marks stroke-risk rows, as 1 marks symptom rows.
                                score1.id = "2";
                                // Same unescaping and quote-wrapping as in syncSymptomScore, so
                                // scoreJson can later be pasted after "jsonData": when sent.
                                score1.scoreJson = score1.scoreJson.replaceAll("&quot;","\"");
                                score1.scoreJson = "\""+score1.scoreJson+"\"";
                                score1.scoreDate = MyDateFormatter.getDateFromTimeStamp(score1.scoreDate);
                                scoreDbManager.insertScore(score1,patientInfo.uniqueId);
                            }


                            return score[0];
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Score> s) {
                            callback.callback(null);
                            super.onPostExecute(s);
                        }
                    }.execute(response.dataObject);
                }


                return null;

            }
        });


    }

    /**
     * Builds one Score per element of the Details array, reading SCORE_ID, JSON_DATA and
     * SCORE_DATE as strings. A JSONException stops parsing and returns what was read so far: a
     * missing Details array gives an empty list, and a bad third item gives the first two.
     */
    private ArrayList<Score> extractDataFromWsResponse(String response) {
        ArrayList<Score> notifications = new ArrayList<>();
        JSONObject resultObj;
        try {
            resultObj = new JSONObject(response);
            JSONArray scoreDetails = resultObj.getJSONArray("Details");
            for (int i = 0; i < scoreDetails.length(); ++i) {
                JSONObject item = scoreDetails.getJSONObject(i);
                Score notification = new Score();
                notification.id = item.getString("SCORE_ID");
                notification.scoreJson = item.getString("JSON_DATA");
                notification.scoreDate = item.getString("SCORE_DATE");

                notifications.add(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Uses its own store on the given context, independent of setMyContext. Only the score just
     * sent is marked, so one whose send failed before is still sent with the patient's data.
     */
    public void markScoreSynced(Context context, int scoreId){

        // markSynced receives both scoreId and the current score field, so score must already be
        // set.
        ScoreDbManager cm = new ScoreDbManager(context);
        cm.markSynced(scoreId, score);
    }

    /**
     * Returns an empty string when not logged in; otherwise returns a one-element JSON array of
     * seven string fields. Here 0 marks a present condition, 1 marks an absent one where the input
     * says so, vascularDisease is never 1, and an unknown input gives an empty value.
     */
    public String getScoreInterconnections(int scoreID, Context myContext){

        if(!isLoggedIn(myContext)){
            return "";
        }


        Patient commonPersonalData = InterconnectionManager.getPersonalData(patientInfo.emailAddress,myContext);

        // Age is computed only from a non-empty date of birth; an empty date gives an empty age.
        String age = commonPersonalData.dateOfBirth.equals("") ?
                "":Patient.calculateAge(commonPersonalData.dateOfBirth);


        String gender = commonPersonalData.gender.equals("") ?
                "":commonPersonalData.gender;

        if(gender.equals("M")){
            gender = "F";
        } else if(gender.equals("F")){
            gender = "M";
        }

        MyHealthTodayObj lastEcho = InterconnectionManager.getHealthToday(patientInfo.uniqueId,myContext);
        String LVEF;

        // An LVEF below 40 counts as heart failure: 35 gives 0 and 40 gives 1. Integer.parseInt
        // throws NumberFormatException on non-integer text such as 45.5.
        if(lastEcho.getEchoValues().getLvef().equals("")){
            LVEF = "";
        } else {
            if(Integer.parseInt(lastEcho.getEchoValues().getLvef()) < 40) {
                LVEF = "0";
            } else {
                LVEF = "1";
            }
        }

        HealthConditionProfile healthConditions  = InterconnectionManager.getHealthCondition(patientInfo.emailAddress,myContext);
        String vascularDisease = "";

        // Any one of previous heart attack, stent or bypass marks vascular disease; with none of
        // them, the field stays empty.
        if(healthConditions.getPreviousHeartAttack().equals("1") ||
                healthConditions.getCoronaryStent().equals("1") ||
                healthConditions.getHeartBypassSurgery().equals("1")){
            vascularDisease = "0";
        }

        String bloodPressureMedication = "";

        if(healthConditions.getOnTreatmentForHighBloodPressure().equals("1")){
            bloodPressureMedication = "0";
        } else if(healthConditions.getOnTreatmentForHighBloodPressure().equals("0")){
            bloodPressureMedication = "1";
        }

        String strokeOrStia = "";

        // Mini-stroke or TIA is checked first and also marks vascular disease, while stroke alone
        // sets only the stroke flag. The absent value needs both answers to be 0, so one 0 and one
        // empty answer give an empty flag.
        if(healthConditions.getMiniStrokesOrTIA().equals("1")){
            strokeOrStia = "0";
            vascularDisease = "0";
        } else if(healthConditions.getStroke().equals("1")){
            strokeOrStia = "0";
        } else if(healthConditions.getMiniStrokesOrTIA().equals("0") &&
                healthConditions.getStroke().equals("0")){
            strokeOrStia = "1";
        }

        String diabetes = "";

        if(healthConditions.getDiabetes().equals("1")){
            diabetes = "0";
        } else if (healthConditions.getDiabetes().equals("0")){
            diabetes = "1";
        }

        // Every value is placed inside quotes, so each field is a JSON string, for example
        // [{"heartFailure":"0","hypertension":"1", ... ,"sex":""}].
        String params = "["+
                "{"+
                "\"heartFailure\":\""+LVEF+"\","+
                "\"hypertension\":\""+bloodPressureMedication+"\","+
                "\"age\":\""+age+"\","+
                "\"diabetesMellitus\":\""+diabetes+"\","+
                "\"stroke\":\""+strokeOrStia+"\","+
                "\"vascularDisease\":\""+vascularDisease+"\","+
                "\"sex\":\""+gender+"\""+
                "}"+
                "]";



        return params;
    }

    /**
     * Strips the first and last characters only when the text is longer than three characters,
     * then removes every backslash. For example, "{\"a\":1}" with its outer quotes becomes
     * {"a":1}, while a two-character "" keeps both quotes.
     */
    public String removeQuotes(String response){

        if(response.length() > 3){
            response = response.substring(1,response.length()-1);
        }

        return response.replaceAll("\\\\","");

    }

    /**
     * Same inputs and branch order as getScoreInterconnections, but here 1 marks a present
     * condition and 0 an absent one, vascularDisease is 1 or empty, and gender passes through
     * unchanged.
     */
    public String getScorePatientInterconnections(int scoreID, Context myContext){

        if(!isLoggedIn(myContext)){
            return "";
        }


        Patient commonPersonalData = InterconnectionManager.getPersonalData(patientInfo.emailAddress,myContext);

        String age = commonPersonalData.dateOfBirth.equals("") ?
                "":Patient.calculateAge(commonPersonalData.dateOfBirth);


        String gender = commonPersonalData.gender.equals("") ?
                "":commonPersonalData.gender;

        if(gender.equals("M")){
            gender = "M";
        } else if(gender.equals("F")){
            gender = "F";
        }

        MyHealthTodayObj lastEcho = InterconnectionManager.getHealthToday(patientInfo.uniqueId,myContext);
        String LVEF;

        if(lastEcho.getEchoValues().getLvef().equals("")){
            LVEF = "";
        } else {
            // An LVEF below 40 gives heartFailure 1 here: 35 gives 1 and 40 gives 0.
            if(Integer.parseInt(lastEcho.getEchoValues().getLvef()) < 40) {
                LVEF = "1";
            } else {
                LVEF = "0";
            }
        }

        HealthConditionProfile healthConditions  = InterconnectionManager.getHealthCondition(patientInfo.emailAddress,myContext);
        String vascularDisease = "";

        if(healthConditions.getPreviousHeartAttack().equals("1") ||
                healthConditions.getCoronaryStent().equals("1") ||
                healthConditions.getHeartBypassSurgery().equals("1")){
            vascularDisease = "1";
        }

        String bloodPressureMedication = "";

        if(healthConditions.getOnTreatmentForHighBloodPressure().equals("1")){
            bloodPressureMedication = "1";
        } else if(healthConditions.getOnTreatmentForHighBloodPressure().equals("0")){
            bloodPressureMedication = "0";
        }

        String strokeOrStia = "";

        // As in getScoreInterconnections, TIA also sets vascularDisease, and 0 needs both TIA and
        // stroke answered 0.
        if(healthConditions.getMiniStrokesOrTIA().equals("1")){
            strokeOrStia = "1";
            vascularDisease = "1";
        } else if(healthConditions.getStroke().equals("1")){
            strokeOrStia = "1";
        } else if(healthConditions.getMiniStrokesOrTIA().equals("0") &&
                healthConditions.getStroke().equals("0")){
            strokeOrStia = "0";
        }

        String diabetes = "";

        if(healthConditions.getDiabetes().equals("1")){
            diabetes = "1";
        } else if (healthConditions.getDiabetes().equals("0")){
            diabetes = "0";
        }

        String params = "["+
                "{"+
                "\"heartFailure\":\""+LVEF+"\","+
                "\"hypertension\":\""+bloodPressureMedication+"\","+
                "\"age\":\""+age+"\","+
                "\"diabetesMellitus\":\""+diabetes+"\","+
                "\"stroke\":\""+strokeOrStia+"\","+
                "\"vascularDisease\":\""+vascularDisease+"\","+
                "\"sex\":\""+gender+"\""+
                "}"+
                "]";



        return params;
    }

}
