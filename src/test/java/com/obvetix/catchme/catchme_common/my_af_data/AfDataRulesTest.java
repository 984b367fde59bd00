/*
 * Seeds episodes and scores through the database managers and checks the order in which both date
 * lists come back. It then gives the same kind of rows to the episode presenter and checks the
 * per-year, per-month arrays its graph draws.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AFEpisodesPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.SingleEpisode;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.Score;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the AF episode and score screens rest on: date order of the lists, the graph's monthly averages. */
@RunWith(RobolectricTestRunner.class)
public class AfDataRulesTest {

    /** A patient row (episodes and scores refer to it; the database outlives a test) with an episode of this scale on each day. */
    private static int patientWithEpisodes(Context c, String email, String... dayAndScale) {
        // openToWrite runs first so the inserts below have a writable database.
        AfDbCommon.openToWrite(c);
        PersonalDataBaseManager.getInstance(c).insertPersonalData(email, new Patient());
        int id = PersonalDataBaseManager.getInstance(c).getPatientUniqueId(email);
        // Arguments come in day-scale pairs, so an odd count would read past the end at i + 1;
        // every episode answers "1" to its five questions.
        for (int i = 0; i < dayAndScale.length; i += 2)
            new AfEpisodeDbManager(c).insertAFEpisodes(id, new SingleEpisode(dayAndScale[i], "1", "1", "1", "1", "1", dayAndScale[i + 1]));
        return id;
    }

    @Test
    public void listsSortByDateNotByText() {
        Context c = RuntimeEnvironment.getApplication();
        // The three days are given out of order, and as day-first text they would sort by day of
        // month alone, which would put the December entry last rather than first.
        int id = patientWithEpisodes(c, "anna@example.com", "05-01-2025", "50", "20-12-2024", "50", "03-03-2025", "50");
        for (String day : new String[]{"05-01-2025", "20-12-2024", "03-03-2025"})
            new ScoreDbManager(c).insertScore(new Score("", "1", "[]", "", day, ""), id);
        List<String> oldestFirst = Arrays.asList("20-12-2024", "05-01-2025", "03-03-2025");
        List<String> newestFirst = Arrays.asList("03-03-2025", "05-01-2025", "20-12-2024");
        // The second argument picks the order: 0 gives oldest first, 1 gives newest first.
        assertEquals(oldestFirst, new AfEpisodeDbManager(c).getAllAfEpisodeDates(id, 0));
        assertEquals(newestFirst, new AfEpisodeDbManager(c).getAllAfEpisodeDates(id, 1));
        // Score dates take the order as the first argument and the "1" given to each Score above
        // as the second.
        assertEquals(oldestFirst, new ScoreDbManager(c).getAllScoreDates(0, "1", id));
        assertEquals(newestFirst, new ScoreDbManager(c).getAllScoreDates(1, "1", id));
    }

    @Test
    public void graphShowsEachMonthsAverageScalePerYear() {
        Context c = RuntimeEnvironment.getApplication();
        // Two episodes fall in March of one year, at 40 and 80, and one falls in December of the
        // other year, at 90.
        int id = patientWithEpisodes(c, "bert@example.com", "02-03-2025", "40", "20-03-2025", "80", "31-12-2024", "90");
        AFEpisodesPresenter presenter = new AFEpisodesPresenter();
        presenter.setContext(c);
        presenter.patientInfo = PersonalDataBaseManager.getInstance(c).getPersonalData("bert@example.com");
        // The years are compared as sets, so the order getAllYears returns does not matter.
        assertEquals(new HashSet<>(Arrays.asList("2024", "2025")), new HashSet<>(Arrays.asList(presenter.getAllYears())));
        float[] y2025 = new float[12], y2024 = new float[12];
        // Months are 0-based: March's two episodes average (40 + 80) / 2 = 60 at index 2,
        // December's single 90 sits at index 11, and months without episodes stay 0.
        y2025[2] = 60;
        y2024[11] = 90;
        // The returned list follows the order of the years passed in, so index 0 is the earlier
        // year.
        assertArrayEquals(y2024, presenter.getAfScaleData(new String[]{"2024", "2025"}).get(0).getData(), 0f);
        assertArrayEquals(y2025, presenter.getAfScaleData(new String[]{"2024", "2025"}).get(1).getData(), 0f);
    }
}
