/*
 * Adds a patient, opens the mEHRA page from the hub, and saves a set of answers through the page.
 * The test checks that the answers are stored for the patient's local id, marked synced, sent with
 * score id 1 and today's date, and listed by that date. A second part plants an older unsynced
 * score and saves again. It shows that sending today's score leaves the older row's sync stamp
 * empty.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvetix.catchme.catchme_common.my_af_data.InterconnectionManager;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.Score;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.SymptomScoreWSManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

/** The mEHRA page's answers are saved for the patient, sent, and listed by date. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class SymptomScoreTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void scoreIsSavedSentAndListed() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        Fixtures.openFromHub(a, "Symptom score (mEHRA)");
        a.findViewById(R.id.btnAddNewScore).performClick();
        Launch.settle();
        ShadowWebView page = Fixtures.loadedScorePage(a);
        String url = page.getLastLoadedUrl();
        // The loaded page must be this interactive asset; the next line proves the file exists in
        // assets.
        assertTrue(url, url.endsWith("/InteractiveBrowser/Html/interactive_0000939.html"));
        a.getAssets().open(url.substring(url.indexOf("resources/"))).close();
        // symptoms, troubling, daily activity not affected: mEHRA 2b
        String answers = "[{\"cellIndex\":\"0\"},{\"cellIndex\":\"0\"},{\"cellIndex\":\"1\"},{\"cellIndex\":\"\"}]";
        Fixtures.saveScore(a, answers);
        // Saving this score leaves the master pane on STROKE_RISK_SCORE_VIEW.
        assertEquals("STROKE_RISK_SCORE_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());

        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        assertEquals(answers, InterconnectionManager.getSymptomScore(id, a).getScoreJson());
        // Synced only once the send to the server has succeeded.
        assertTrue(new ScoreDbManager(a).isSynced(id));
        JSONObject sent = new JSONObject(Fixtures.call(r -> SymptomScoreWSManager.getSymptomScore(a, r, patient)))
                .getJSONArray("Details").getJSONObject(0);
        String today = MyDateFormatter.getDateTime();
        // Score id 1 identifies the mEHRA score to the server, where stroke risk uses 2.
        assertEquals("1 " + today, sent.getString("SCORE_ID") + " " + sent.getString("SCORE_DATE"));
        Fixtures.openFromHub(a, "Symptom score (mEHRA)");
        assertEquals(Collections.singletonList(today), Fixtures.listedDates(a, R.id.recyclerViewScores));

        // An earlier day's score whose send failed stays unsynced when today's is sent again.
        new ScoreDbManager(a).insertScore(new Score(patient, "1", answers, "2b", "01-12-2020", ""), id);
        a.findViewById(R.id.btnAddNewScore).performClick();
        Launch.settle();
        Fixtures.saveScore(a, answers);
        // An empty syncStamp means the older row was not marked as sent by today's send.
        assertEquals("", Fixtures.dbValue(a, "select syncStamp from scoreTable where scoreDate = ?", "2020-12-01"));
    }
}
