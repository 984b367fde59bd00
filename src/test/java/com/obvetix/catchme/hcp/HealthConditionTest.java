/*
 * Drives the health-condition form for a patient the logged-in HCP has just added, against a
 * server that Fixtures starts and stops around each test. The test ticks a set of options and
 * checks one option the form sets on its own. It saves, then reopens the form after a sync and
 * compares the stored choices.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The health-condition pages of the active patient, saved, sent and read back from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class HealthConditionTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void answersComeBackFromTheServerAsGiven() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        Fixtures.addPatientByHcp(activity, "Ann", "Lee", "ann@example.com");
        Fixtures.openFromHub(activity, "Health conditions");
        View screen = Fixtures.screen(activity);
        // A bleeding that needed a transfusion is a bleeding: the main question follows.
        Fixtures.clickAll(screen, R.id.optionBleedingNo, R.id.optionBleedingWithBloodTransfutionYes,
                R.id.optionAsthmaNotSure, R.id.optionDiabetesYes, R.id.optionReplacementHeartValvesMechamicalNo,
                R.id.optionproblemsAffectiveYourThyroidNo);
        // The earlier click on optionBleedingNo has been overridden by the transfusion answer.
        Fixtures.assertChecked(screen, R.id.optionBleedingYes);
        Fixtures.click(screen, R.id.btnHealthConditionSave);
        // Saving moves the master pane on to the next form, tagged mEHRA_SCORE.
        assertEquals("mEHRA_SCORE", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());

        screen = Fixtures.reopenAfterSync(activity, "Ann", "Health conditions");
        // After the sync, bleeding is expected as Yes rather than the No that was clicked, because
        // the overridden answer is the one that was stored.
        Fixtures.assertChecked(screen, R.id.optionBleedingYes, R.id.optionBleedingWithBloodTransfutionYes,
                R.id.optionAsthmaNotSure, R.id.optionDiabetesYes, R.id.optionReplacementHeartValvesMechamicalNo,
                R.id.optionproblemsAffectiveYourThyroidNo);
    }
}
