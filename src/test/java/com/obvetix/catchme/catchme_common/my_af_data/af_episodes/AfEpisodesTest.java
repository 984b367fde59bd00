/*
 * Runs the HCP app end to end against a test server that is started before and stopped after each
 * test. An HCP adds a patient and records an episode through the five questions and the scale. The
 * test then reads the episode back from the local database and from the server and checks both,
 * along with the listed dates and the graph. Finally it edits today's episode and adds an older
 * unsent row before sending again.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph.DataHolder;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.hcp.Fixtures;
import com.obvetix.catchme.hcp.Launch;
import com.obvetix.catchme.hcp.MainActivity;
import com.obvetix.catchme.hcp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** An AF episode recorded for the active patient is stored, sent, listed and drawn in the year's graph. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class AfEpisodesTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void recordedEpisodeIsSentListedAndDrawn() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        Fixtures.openFromHub(a, "AF episodes");
        a.findViewById(R.id.btnAddEpisode).performClick();
        Launch.settle();
        // mobility none, self-care slight, usual activities moderate, pain severe, anxiety extreme
        int[] answers = {R.id.radAnswerOne, R.id.radAnswerTwo, R.id.radAnswerThree, R.id.radAnswerFour, R.id.radAnswerFive};
        // Each question gets its answer before moving on to the next, in the order of answers.
        for (int answer : answers) {
            a.findViewById(answer).performClick();
            a.findViewById(R.id.btnNextEpisode).performClick();
        }
        ((SeekBar) a.findViewById(R.id.mySeekBar)).setProgress(70);
        // The scale was set to 70 directly on the seek bar before saving.
        a.findViewById(R.id.btnSaveAfEpisodes).performClick();
        Launch.settle();

        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        SingleEpisode stored = new AfEpisodeDbManager(a).getAllAfEpisodes(id).get(0);
        // The server's copy is fetched with a fresh call and parsed the way the presenter parses
        // it.
        SingleEpisode sent = AFEpisodesPresenter.extractDataFromWsResponse(
                Fixtures.call(r -> AfEpisodesWSManager.getAfEpisodes(a, r, patient))).get(0);
        String today = MyDateFormatter.getDateTime();
        // The local and sent copies must agree: options 1 to 5, scale 70, and the date part of the
        // timestamp equal to today.
        for (SingleEpisode episode : new SingleEpisode[]{stored, sent}) {
            assertEquals(Arrays.asList("1", "2", "3", "4", "5"), episode.selectedOptions);
            assertEquals("70", episode.healthScale);
            assertEquals(today, MyDateFormatter.getDateFromTimeStamp(episode.episodeDate));
        }
        // After the save, the patient's episodes count as synced.
        assertTrue(new AfEpisodeDbManager(a).isSynced(id));

        Fixtures.openFromHub(a, "AF episodes");
        // Only today's date is listed.
        assertEquals(Arrays.asList(today), Fixtures.listedDates(a, R.id.recyclerViewEpisodes));
        a.findViewById(R.id.btnViewGraph).performClick();
        Launch.settle();
        Calendar now = Calendar.getInstance();
        // The graph opens on the current year.
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) a.findViewById(R.id.yearId)).getText().toString());
        @SuppressWarnings("unchecked")
        ArrayList<DataHolder> year = (ArrayList<DataHolder>) a.getSupportFragmentManager().findFragmentById(R.id.layoutMasterViewContainer)
                .getChildFragmentManager().findFragmentById(R.id.frame1).getArguments().getSerializable("yearData");
        // The first data holder has one value per month, read at Calendar.MONTH, which is 0-based;
        // the only episode's 70 is expected at the current month.
        assertEquals(70f, year.get(0).getData()[now.get(Calendar.MONTH)], 0f);

        // Today's episode reopened from the list, answered anew and saved keeps the new answers.
        Fixtures.openFromHub(a, "AF episodes");
        ((RecyclerView) a.findViewById(R.id.recyclerViewEpisodes)).getChildAt(0).findViewById(R.id.cardViewDate).performClick();
        Launch.settle();
        // The reopened episode is answered anew, with every question taking the fifth answer.
        for (int i = 0; i < answers.length; i++) {
            a.findViewById(R.id.radAnswerFive).performClick();
            a.findViewById(R.id.btnNextEpisode).performClick();
        }
        a.findViewById(R.id.btnSaveAfEpisodes).performClick();
        Launch.settle();
        // Both the stored and the sent episode carry the new answers.
        assertEquals(Arrays.asList("5", "5", "5", "5", "5"), new AfEpisodeDbManager(a).getAllAfEpisodes(id).get(0).selectedOptions);
        assertEquals(Arrays.asList("5", "5", "5", "5", "5"), AFEpisodesPresenter.extractDataFromWsResponse(
                Fixtures.call(r -> AfEpisodesWSManager.getAfEpisodes(a, r, patient))).get(0).selectedOptions);

        // An earlier day's episode whose send failed stays unsynced when today's is sent again.
        new AfEpisodeDbManager(a).insertAFEpisodes(id, new SingleEpisode("01-12-2020", "1", "1", "1", "1", "1", "50"));
        Fixtures.openFromHub(a, "AF episodes");
        a.findViewById(R.id.btnAddEpisode).performClick();
        Launch.settle();
        for (int answer : answers) {
            a.findViewById(answer).performClick();
            a.findViewById(R.id.btnNextEpisode).performClick();
        }
        a.findViewById(R.id.btnSaveAfEpisodes).performClick();
        Launch.settle();
        // The row was inserted with a day-first date but is found here by its timestamp in
        // year-first form.
        assertEquals("", Fixtures.dbValue(a, "select syncStamp from afEpisodes where timestamp = ?", "2020-12-01"));
    }
}
