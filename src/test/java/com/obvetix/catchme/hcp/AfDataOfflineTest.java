/*
 * Adds an AF episode and an mEHRA score for a patient after the server has been made unreachable.
 * Each must be stored locally as unsynced while its screen stays shown. The patient is created
 * while the server is still up. serverDown then holds the port with a socket that closes every
 * connection, so the app's requests fail instead of getting an answer.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.SeekBar;

import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** When the server cannot be reached, an episode and a score are kept on the device, unsynced, and the screen stays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class AfDataOfflineTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void unsentEpisodeAndScoreStayUnsyncedOnTheDevice() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        // The local numeric id is the key the episode and score tables are queried by.
        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        Fixtures.serverDown();
        String noAccess = a.getString(R.string.noInternetAccess);

        Fixtures.openFromHub(a, "AF episodes");
        a.findViewById(R.id.btnAddEpisode).performClick();
        Launch.settle();
        // Answers each of the five questions with the second option, then moves on.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.radAnswerTwo).performClick();
            a.findViewById(R.id.btnNextEpisode).performClick();
        }
        ((SeekBar) a.findViewById(R.id.mySeekBar)).setProgress(40);
        a.findViewById(R.id.btnSaveAfEpisodes).performClick();
        Launch.settle();
        // The episode screen reports the failure by toast; the score screen uses a dialog,
        // asserted further down.
        assertEquals(noAccess, ShadowToast.getTextOfLatestToast());
        assertEquals("AF_EPISODES_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        // The episode is kept on the device even though the send failed.
        assertEquals(1, new AfEpisodeDbManager(a).getAllAfEpisodes(id).size());
        assertFalse(new AfEpisodeDbManager(a).isSynced(id));

        Fixtures.openFromHub(a, "Symptom score (mEHRA)");
        a.findViewById(R.id.btnAddNewScore).performClick();
        Launch.settle();
        Fixtures.loadedScorePage(a);
        // Robolectric runs no JavaScript, so the page's answer JSON is handed straight to the
        // saveHistory() callback, with only the first cell set.
        Fixtures.saveScore(a, "[{\"cellIndex\":\"1\"},{\"cellIndex\":\"\"},{\"cellIndex\":\"\"},{\"cellIndex\":\"\"}]");
        assertEquals(noAccess, Fixtures.dialogText());
        assertEquals("mEHRA_SCORE", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        // The score is kept locally, one entry, and not marked synced.
        assertEquals(1, new ScoreDbManager(a).getMEHRAScores(id).size());
        assertFalse(new ScoreDbManager(a).isSynced(id));
    }
}
