/*
 * Drives the further-information form for a patient whose record the logged-in HCP has just added,
 * against a server that Fixtures starts before each test and stops after it. The test ticks a set
 * of answers and types the smoking figures. It checks the derived pack-year value and saves. It
 * then reopens the form after a sync and compares each answer with what was entered.
 * Fixtures.PostingResultReceiver is installed as a shadow for the whole class.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The further-information pages of the active patient, saved, sent and read back from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class FurtherInfoTest {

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
        Fixtures.openFromHub(activity, "Further information");
        View screen = Fixtures.screen(activity);
        // The pregnancy choice is disabled for this patient, so it is left out of the answers
        // ticked below.
        assertFalse("no pregnancy question for a man", screen.findViewById(R.id.pregnancyYes).isEnabled());
        int[] answers = {R.id.haveYouSmokedToboccoYes, R.id.doYouHaveMoreThan8DrinksNo, R.id.counterPainKillersYes,
                R.id.familyMemberHeartAttackStrokeBeforeYes, R.id.familyMemberSufferedFromAFNo,
                R.id.sportsOnProfessionalLevelNo, R.id.workOutRegularlyYes};
        Fixtures.clickAll(screen, answers);
        Fixtures.type(screen, R.id.editTextNoOfCigarettes, "30");
        Fixtures.type(screen, R.id.editTextNoOfYearsYouHaveSmoked, "10");
        // Pack-years are 30 cigarettes a day divided by 20 per pack, times 10 years, which gives
        // 1.5 × 10 = 15, shown with two decimals.
        assertEquals("15.00", ((TextView) screen.findViewById(R.id.editTextPackYearHistory)).getText().toString());
        Fixtures.click(screen, R.id.btnFurtherInfoSave);
        // Saving moves the master pane on to the next form, tagged MY_HEALTH_CONDITION.
        assertEquals("MY_HEALTH_CONDITION", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());

        // The form is rebuilt from the synced record, so the checks below test what the server
        // returned rather than the screen just filled in.
        screen = Fixtures.reopenAfterSync(activity, "Ann", "Further information");
        Fixtures.assertChecked(screen, answers);
        assertEquals("30", ((TextView) screen.findViewById(R.id.editTextNoOfCigarettes)).getText().toString());
        // Years smoked is not read back on its own; the pack-year value of 15.00 depends on both
        // typed figures, so it covers the years as well.
        assertEquals("15.00", ((TextView) screen.findViewById(R.id.editTextPackYearHistory)).getText().toString());
    }
}
