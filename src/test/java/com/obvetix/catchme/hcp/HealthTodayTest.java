/*
 * Drives the health-today form for a patient the logged-in HCP has added: typed lab,
 * blood-pressure, LVEF and ECG values and ticked echo options. The test checks the values the form
 * derives. It saves, and after the list's sync reopens the form and compares what comes back. A
 * server is started and stopped around each test, and the result receiver is shadowed.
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

/** Lab, echo and ECG values of the active patient, saved, sent and read back from the server by the list's sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class HealthTodayTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    /**
     * Reads the text currently shown in a TextView (or EditText) of the form.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void valuesComeBackFromTheServerAsEntered() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        Fixtures.addPatientByHcp(activity, "Ann", "Lee", "ann@example.com");
        Fixtures.openFromHub(activity, "Health today");
        View screen = Fixtures.screen(activity);
        Fixtures.type(screen, R.id.etSystBp, "130");
        Fixtures.type(screen, R.id.etDiastBp, "80");
        Fixtures.type(screen, R.id.etSerumCre, "88.4");
        // The GFR field is filled from the typed creatinine. Its exact value is not pinned here;
        // it is only kept for comparison after the reload.
        String gfr = text(screen, R.id.etGFR);
        assertFalse(gfr.isEmpty());
        Fixtures.type(screen, R.id.etLVEF, "35");
        // An LVEF of 35 falls in the category shown as "(< 40)".
        assertEquals("(< 40)", text(screen, R.id.lvefCat));
        // Mitral stenosis ticked and cleared again: the choices made after it still count.
        Fixtures.clickAll(screen, R.id.chkAorticStenosis, R.id.radAorticStenosisMild, R.id.chkAorticRegurgitation,
                R.id.radAorticRegurgitationSevere, R.id.chkMitralStenosis, R.id.chkMitralStenosis, R.id.radEchoQualityPoor, R.id.radOther);
        Fixtures.type(screen, R.id.etHeartRhythm, "Junctional");
        Fixtures.type(screen, R.id.etQRSDuration, "110");
        Fixtures.click(screen, R.id.btnHealthTodaySave);
        // Saving moves the master pane on to MY_FURTHER_INFO.
        assertEquals("MY_FURTHER_INFO", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());

        screen = Fixtures.reopenAfterSync(activity, "Ann", "Health today");
        // Mitral stenosis is absent from the expected list, since it was clicked twice and so
        // ended unticked.
        Fixtures.assertChecked(screen, R.id.radAorticStenosisMild, R.id.radAorticRegurgitationSevere, R.id.radEchoQualityPoor, R.id.radOther);
        assertEquals("130", text(screen, R.id.etSystBp));
        // The GFR must match the value captured before saving, whatever it was.
        assertEquals(gfr, text(screen, R.id.etGFR));
        assertEquals("(< 40)", text(screen, R.id.lvefCat));
        assertEquals("Junctional", text(screen, R.id.etHeartRhythm));
        assertEquals("110", text(screen, R.id.etQRSDuration));
    }
}
