/*
 * Stores a patient's conditions and echo LVEF in the local database, opens the stroke risk page,
 * and checks the setParameters call that pre-fills it. A score is then saved through the page. The
 * test checks that it was stored locally, sent with id 2 and today's date, and listed by that
 * date. Finally, a changed condition is checked through ScorePresenter's preset, without the page.
 * The server fixture runs around the test.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvetix.catchme.catchme_common.my_af_data.InterconnectionManager;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.EchoValues;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayEchoDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScorePresenter;
import com.obvetix.catchme.catchme_common.my_af_data.scores.StrokeScoreWSManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;

/** The stroke risk page is pre-filled from the patient's age, sex, conditions and LVEF; its score is saved, sent, listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class StrokeRiskScoreTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void pageIsPrefilledAndScoreSavedSentAndListed() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        // The local databases are keyed by this numeric id, while the web services take the
        // patient identifier string.
        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        HealthConditionProfile conditions = new HealthConditionProfile();
        conditions.setOnTreatmentForHighBloodPressure("1");
        conditions.setDiabetes("0");
        conditions.setMiniStrokesOrTIA("1");
        // In the profile, 1 means yes and 0 means no, unlike the page's codes described below.
        new HealthConditionDbHandler(a).save(id, conditions);
        EchoValues echo = new EchoValues();
        echo.setLvef("35");
        new HealthTodayEchoDbManager(a).insertEchoValue(id, echo);

        Fixtures.openFromHub(a, "Stroke risk score");
        a.findViewById(R.id.btnAddNewScore).performClick();
        Launch.settle();
        ShadowWebView page = Fixtures.loadedScorePage(a);
        String url = page.getLastLoadedUrl();
        // Only the file name is compared; opening the asset after it throws if the path does not
        // exist in assets.
        assertEquals("interactive_0000940.html", url.substring(url.lastIndexOf('/') + 1));
        a.getAssets().open(url.substring(url.indexOf("resources/"))).close();
        // born 5 March 1980, male; the page's codes: "0" present, "1" absent, "" unknown, sex "F" for male
        int age = Period.between(LocalDate.of(1980, 3, 5), LocalDate.now()).getYears();
        // Traced through: hypertension treatment 1 becomes 0, diabetes 0 becomes 1, TIA 1 sets
        // stroke to 0, and LVEF 35 gives heartFailure 0.
        assertEquals("javascript:setParameters('[{\"heartFailure\":\"0\",\"hypertension\":\"0\",\"age\":\"" + age
                        + "\",\"diabetesMellitus\":\"1\",\"stroke\":\"0\",\"vascularDisease\":\"0\",\"sex\":\"F\"}]')",
                page.getLastEvaluatedJavascript());

        String score = "[{\"age\":\"0\",\"heartFailure\":\"1\",\"hypertension\":\"1\",\"diabetesMellitus\":\"0\","
                + "\"stroke\":\"2\",\"vascularDisease\":\"1\",\"sex\":\"0\",\"score\":\"5\"}]";
        Fixtures.saveScore(a, score);
        // Saving returns the master pane to MED_VIEW.
        assertEquals("MED_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertEquals(score, InterconnectionManager.getStrokeRiskScore(id, a).getScoreJson());
        JSONObject sent = new JSONObject(Fixtures.call(r -> StrokeScoreWSManager.getStrokeRiskScore(a, r, patient)))
                .getJSONArray("Details").getJSONObject(0);
        String today = MyDateFormatter.getDateTime();
        // 2 is the id this score type is sent with, and the same number is passed to
        // getScoreInterconnections; the mEHRA score is sent as 1.
        assertEquals("2 " + today, sent.getString("SCORE_ID") + " " + sent.getString("SCORE_DATE"));
        Fixtures.openFromHub(a, "Stroke risk score");
        // Only the one saved score is listed, shown by today's date.
        assertEquals(Collections.singletonList(today), Fixtures.listedDates(a, R.id.recyclerViewScores));

        // A stroke with no TIA counts as a stroke too in the page's preset.
        conditions.setMiniStrokesOrTIA("0");
        conditions.setStroke("1");
        new HealthConditionDbHandler(a).save(id, conditions);
        // The preset is taken from a presenter directly, after loading the user info, without
        // opening the page again.
        ScorePresenter scores = new ScorePresenter();
        scores.initializeUserInfo(a);
        String preset = scores.getScoreInterconnections(2, a);
        // stroke is 0, present, from the stroke flag alone with TIA now 0.
        assertTrue(preset, preset.contains("\"stroke\":\"0\""));
    }
}
