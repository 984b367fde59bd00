/*
 * Drives the five-question AF episode flow and moves episodes between the local SQLCipher table
 * and the web service, with the patient taken from the inherited patientInfo. setAfEpisodeFragment
 * must run first, since it supplies the context, the asset reader, the view and a fresh episode.
 * readAfJSON then loads the questions, and the navigate methods step through them before handing
 * over to the scale screen. Answers and scale collect in the shared episode field, which
 * saveAfEpisode writes through AfEpisodeDbManager and saveAfEpisodeToServer sends. Server episodes
 * come back through getAfEpisodes and extractDataFromWsResponse, and syncAfEpisdoes stores them
 * locally on a background thread.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph.DataHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is responsible for the AF episode screens, storing episodes in the DB
 * and exchanging them with the server
 */
public class AFEpisodesPresenter extends AfDataPresenter {
    /**
     * Questions in screen order; screenNo indexes this list, and each entry's selectedOption holds
     * the chosen answer.
     */
    ArrayList<AfQuestion> afData;
    AfEpisodeDbManager afDbManager;
    AfEpisodeView afEpisodeView;
    /**
     * Number of question screens: screenNo values 0 to 4 show a question, and reaching 5 switches
     * to the scale screen.
     */
    int noOfScreens = 5;
    int screenNo = 0;
    private AFDatabaseHelper dbHelper;
    AfEpisodeDataReader afDataReader;
    /**
     * Episode being built, loaded or sent; saveAfEpisode, setAfScale, saveAfEpisodeToServer and
     * markEpisodesSynced all act on this one object.
     */
    SingleEpisode episode;
    Context myContext;
    boolean savedStatus;
    private SQLiteDatabase database;

    public AFEpisodesPresenter(){
    }

    /**
     * Sets up only the database objects; myContext, afDataReader, afEpisodeView and episode stay
     * unset, so the screen flow and server calls need setAfEpisodeFragment.
     */
    public void setContext(Context context){
        this.afDbManager = new AfEpisodeDbManager(context);
        this.dbHelper = AFDatabaseHelper.getInstance(context);

    }

    public void setAfEpisodeFragment(Context context, AfEpisodeView parentFragment) {
        afDataReader = new AfEpisodeDataReader(context);
        this.afEpisodeView = parentFragment;
        afDbManager = new AfEpisodeDbManager(context);
        this.myContext = context;
        this.dbHelper = AFDatabaseHelper.getInstance(myContext);
        this.episode = new SingleEpisode();

    }

    public void readAfJSON() {
        try {
            afData = new ArrayList<AfQuestion>();
            // Replaces the empty list with the parsed questions; on a JSONException afData stays
            // an empty list.
            afData = afDataReader.getAfData(ConstantsPaths.getAfEpisodesBehaviorFile(myContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void navigateNextEpisode() {
        this.screenNo = this.screenNo + 1;
        setAfEpisodeScreen();

    }

    public void navigatePreviousEpisode() {
        this.screenNo = this.screenNo - 1;
        setAfEpisodeScreen();

    }

    private void setAfEpisodeScreen() {

        // Example: on screen 4, navigateNextEpisode makes screenNo 5, which equals noOfScreens, so
        // the view switches to the scale instead of reading afData.
        if (screenNo >= noOfScreens) {
            afEpisodeView.switchToScale();
        } else {
            afEpisodeView.setAfScreen(afData.get(screenNo));
        }

    }

    /*Following method stores the current episode with the selected answers*/
    public boolean saveAfEpisode() {

        // Answers are appended in question order. insertAFEpisodes reads positions 0 to 4 by that
        // order, so any earlier answers are cleared first.
        episode.selectedOptions.clear();
        for (AfQuestion ans : afData) {
            episode.selectedOptions.add(ans.selectedOption);

        }


        // The date is taken at save time; because the table's patient-and-timestamp pair is
        // unique, a second save that yields the same stored timestamp replaces the earlier row.
        episode.episodeDate = MyDateFormatter.getDateTime();
        // True unless the insert returned -1.
        this.savedStatus = this.afDbManager.insertAFEpisodes(patientInfo.uniqueId, episode);
        return this.savedStatus;
    }


    /**
     * orderNo 0 lists dates oldest first and any other value lists them newest first, as
     * day-month-year strings.
     */
    public ArrayList<String> getAllEpisodeDates(int orderNo) {
        ArrayList<String> episodeDates = new ArrayList<>();
        episodeDates.addAll(afDbManager.getAllAfEpisodeDates(patientInfo.uniqueId, orderNo));
        return episodeDates;
    }

    public void setSelectedAfEpisode(String date) {

        try {
            episode = afDbManager.getAfEpisode(date, patientInfo.uniqueId);

            Log.e("AfData", afData.size() + "");
            // Copies the stored answers onto the questions by position, so the stored episode must
            // hold at least as many answers as afData has questions.
            int index = 0;
            for (AfQuestion data: afData) {
                data.selectedOption = episode.selectedOptions.get(index);
                index++;
            }
            // Shows the first question with the restored answers.
            afEpisodeView.setAfScreen(afData.get(0));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    public void setAfScale(String num) {
        this.episode.healthScale = num;
    }

    public void saveAfEpisodeToServer(final Callback<Void, WsResponse> callback, @Nullable String note) throws NoInternetConnectionException {
        // new Handler() binds to the calling thread's Looper, so the result arrives on that
        // thread. The current episode is sent, so its answers and scale are set before this call.
        AfEpisodesWSManager.save(myContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Success needs result code 1 and a bundle; the JSON is read under the library's
                // result key, and any other outcome builds a failed response from the bundle.
                if(resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(myContext, resultData));
                }
            }
        }, patientInfo.emailAddress, note, episode);

    }

    public void getAfEpisodes(String emailAddress, final Callback<Void, WsResponse<ArrayList<SingleEpisode>>> callback) throws NoInternetConnectionException {
        AfEpisodesWSManager.getAfEpisodes(myContext,new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if(resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<ArrayList<SingleEpisode>> response = WsResponse.init(json);
                    // Episodes are parsed from the raw JSON only when the response reports
                    // success.
                    if(response.result) {
                        response.dataObject = extractDataFromWsResponse(json);
                    }
                    callback.callback(response);
                } else {
                    callback.callback(WsResponse.initOnFailed(myContext, resultData));
                }
            }
        }, emailAddress);

    }

    public static ArrayList<SingleEpisode> extractDataFromWsResponse(String json) {
        ArrayList<SingleEpisode> allEpisodes = new ArrayList<>();
        try{
            JSONObject obj = new JSONObject(json);
            // Each Details entry supplies its answers in stored column order (mobility, self care,
            // activities, pain and anxiety), matching the positions insertAFEpisodes reads.
            JSONArray details = obj.getJSONArray("Details");
            for(int x = 0; x < details.length(); x++) {
                JSONObject singleEpisodeJson = details.getJSONObject(x);
                SingleEpisode episode = new SingleEpisode();
                episode.episodeDate = singleEpisodeJson.getString("EPISODE_DATE");
                episode.selectedOptions.add(singleEpisodeJson.getString("COL_MOBILITY"));
                episode.selectedOptions.add(singleEpisodeJson.getString("COL_SELF_CARE"));
                episode.selectedOptions.add(singleEpisodeJson.getString("USUAL_ACTIVITY_PROBLEM"));
                episode.selectedOptions.add(singleEpisodeJson.getString("COL_PAIN"));
                episode.selectedOptions.add(singleEpisodeJson.getString("SADNESS"));
                episode.healthScale = singleEpisodeJson.getString("COL_HEALTH_SCALE");
                allEpisodes.add(episode);
            }

        }catch(JSONException e)
        {
            // The catch sits outside the loop, so a bad entry ends parsing and keeps the episodes
            // before it; if the third entry lacks COL_PAIN, two episodes are returned.
            e.printStackTrace();
        }

        return allEpisodes;
    }

    public void syncAfEpisdoes(final Callback callback) throws NoInternetConnectionException {
        getAfEpisodes(patientInfo.emailAddress, new Callback<Void, WsResponse<ArrayList<SingleEpisode>>>() {
            @Override
            public Void callback(WsResponse<ArrayList<SingleEpisode>> result) {
                if(result.result) {
                    // Inserts run off the main thread, and each episode replaces any local row
                    // with the same patient and stored timestamp, so repeated syncs do not add
                    // duplicate rows. The caller's callback is reached only after a successful
                    // fetch.
                    new AsyncTask<ArrayList<SingleEpisode>,Void , ArrayList<SingleEpisode>>() {

                        @Override
                        protected ArrayList<SingleEpisode> doInBackground(ArrayList<SingleEpisode>... params) {
                            for(SingleEpisode episode : params[0]) {
                                afDbManager.insertAFEpisodes(patientInfo.uniqueId, episode);
                            }
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(ArrayList<SingleEpisode> singleEpisodes) {
                            // onPostExecute runs on the main thread, so the caller's callback can
                            // touch the UI.
                            callback.callback(null);
                            super.onPostExecute(singleEpisodes);
                            if (!singleEpisodes.isEmpty()) {
                                Toast.makeText(myContext, singleEpisodes.get(0).healthScale, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(result.dataObject);
                }
                return null;
            }
        });
    }

    public ArrayList<DataHolder> getAfScaleData(String[] months) {
        ArrayList<DataHolder> holder = new ArrayList<>();
        // Each entry of months is used as the year part of a month-year filter and yields one
        // DataHolder of twelve monthly averages, with index 0 holding month 1; months without
        // episodes give 0.
        for (int j = 0; j < months.length; j++) {
            float[] data = new float[12];
            for (int i = 1; i <= 12 ; i++) {
                data[i-1] = afDbManager.getMonthsData(i,months[j], patientInfo.uniqueId);
            }
            holder.add(new DataHolder(data, months[j]));

        }
        return holder;
    }

    public String[] getAllYears() {
        ArrayList<String> data = this.afDbManager.getAllYears(patientInfo.uniqueId);
        String[] returnData = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            returnData[i] = data.get(i);
        }
        return returnData;

    }

    /**
     * Returns the arithmetic mean, or 0 for an empty list; for marks 3 and 5, the sum 8 divided by
     * 2 gives 4.0.
     */
    public static double calculateAverage(List<Integer> marks) {
        Integer sum = 0;
        if (!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            return sum.doubleValue() / marks.size();
        }
        return sum;
    }

    /**
     * The id goes to markSynced as the patient _id. Only the episode just sent is marked, so one
     * whose send failed before is still sent with the patient's data.
     */
    public void markEpisodesSynced(Context c,int episodeId) {
        AfEpisodeDbManager manager = new AfEpisodeDbManager(c);
        manager.markSynced(episodeId, episode);
    }
}
