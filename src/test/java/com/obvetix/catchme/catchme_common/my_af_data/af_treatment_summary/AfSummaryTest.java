/*
 * Drives one HCP through an AF treatment summary, from the treatment manager to a mailed PDF,
 * under Robolectric, with the local web-service server started before and stopped after the test.
 * Two medications are picked in the treatment manager. Catalogue medications and a note are then
 * added on the summary screen. The result is checked in four places: the server's stored record,
 * the local date list, the PDF attached to the mail intent, and the screen that history restores
 * after a restart. The static helpers read the summary list by scrolling each adapter position
 * into view, so they see every row and not only those already laid out.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimemex.utility.utils.history.HistoryManager;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataWsManager;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.hcp.Fixtures;
import com.obvetix.catchme.hcp.Launch;
import com.obvetix.catchme.hcp.MainActivity;
import com.obvetix.catchme.hcp.R;
import com.obvetix.catchme.hcp.StartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A patient's AF treatment summary (AF_SUMMARY, AF_SUMMARY_LIST): medications and note, saved, sent, PDF by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AfSummaryTest {
    /**
     * Logging in and adding a patient call web services, so the server must be up before the
     * activity starts.
     */
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        // Also closes any socket left holding the server's port, so the next test can bind it
        // again.
        Fixtures.stopServer();
    }

    /** The summary's rows, scrolled to in turn. */
    static List<View> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewSummary);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds holders only for positions laid out; scrolling to i and idling
            // the main looper lays that row out, so findViewHolderForAdapterPosition gets a
            // holder.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** What the summary shows: the medication names, then the note. */
    static String shown(MainActivity activity) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(activity)) {
            // Note rows carry etComments and medication rows carry txtMedName, and the note id is
            // tried first; title rows have neither, so the null check skips them.
            TextView text = row.findViewById(row.findViewById(R.id.etComments) != null ? R.id.etComments : R.id.txtMedName);
            if (text != null) shown.add(text.getText().toString());
        }
        // List.toString gives the "[a, b, c]" form the assertions compare, e.g. "[Apixaban,
        // Bisoprolol, ]" when the note is empty.
        return shown.toString();
    }

    /** The first row whose child view's text starts with text. */
    static View row(MainActivity activity, int child, String text) {
        for (View row : rows(activity)) {
            TextView t = row.findViewById(child);
            // An empty text matches any row that has the child view, so row(a, id, "") returns the
            // first row holding that view.
            if (t != null && t.getText().toString().startsWith(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static void addOther(MainActivity activity, String search) {
        // Clicks the add-medication row wherever it sits; settling then lets the "medList"
        // catalogue dialog attach before pickMedication looks it up by tag.
        for (View row : rows(activity)) if (row.findViewById(R.id.llAddMed) != null) row.findViewById(R.id.llAddMed).performClick();
        Launch.settle();
        Fixtures.pickMedication(activity, search);
    }

    static String names(List<PatientMedication> medications) {
        StringBuilder names = new StringBuilder();
        // Joins "medId:section" pairs with ", ", e.g. two medications give "1:1, 8:2".
        for (PatientMedication m : medications) names.append(names.length() > 0 ? ", " : "").append(m.getMedId() + ":" + m.getSection());
        return names.toString();
    }

    @Test
    public void summaryIsSavedSentAndMailedAsPdf() throws Exception {
        // false selects the phone layout, where only the master pane is used.
        MainActivity a = Fixtures.loggedInHcp(false);
        // The new patient becomes the active patient, whose address later keys the server lookup.
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        Fixtures.openFromHub(a, "AF treatment manager");
        View manager = Fixtures.screen(a);
        // Takes entry 0 of the stroke section's list, then entry 0 of the rate section's list
        // after moving to the next section.
        Fixtures.addAftmMedication(manager, R.id.llAddMedStroke, R.id.recyclerMedStroke, 0);
        Fixtures.click(manager, R.id.btnNextAFSection);
        Fixtures.addAftmMedication(manager, R.id.llAddMedRate, R.id.recyclerMedRate, 0);
        Fixtures.click(manager, R.id.btnEndAFSection);
        // The trailing empty entry is the note row, still blank.
        assertEquals("[Apixaban, Bisoprolol, ]", shown(a));

        // Two other medications from the catalogue, one swiped away again, and the note.
        addOther(a, "acetyl");
        // pickMedication clicks the first catalogue match for the search text.
        addOther(a, "rami");
        RecyclerView list = a.findViewById(R.id.recyclerViewSummary);
        // swipeLeft waits past the undo time, so the Acetyl row is gone when the next line runs.
        Fixtures.swipeLeft(list, row(a, R.id.txtMedName, "Acetyl"));
        // Only medication rows swipe: a section title stays.
        int rows = list.getAdapter().getItemCount();
        // swipeLeft only swipes where the callback's movement flags are non-zero, so a title row
        // should survive.
        Fixtures.swipeLeft(list, row(a, R.id.textViewMedTitle, ""));
        // An unchanged item count shows the title row was not removed.
        assertEquals(rows, list.getAdapter().getItemCount());
        ((TextView) row(a, R.id.etComments, "").findViewById(R.id.etComments)).setText("Control in 3 months");
        assertEquals("[Apixaban, Bisoprolol, Ramipril, Control in 3 months]", shown(a));

        // Save and Send are hidden by AFSummaryFragment.init: they are clicked as their listeners stand.
        Fixtures.click(Fixtures.screen(a), R.id.btnSaveSummarySection);
        // Saving returns the master pane to the patient's hub.
        assertEquals("MY_AF_DATA_VIEW", a.getSupportFragmentManager().findFragmentById(R.id.layoutMasterViewContainer).getTag());
        // Reads the patient's record back from the server, asked for by the HCP's address.
        JSONObject stored = new JSONObject(Fixtures.call(r -> PatientDataWsManager.getSinglePatientData(a, r, patient, Fixtures.HCP_EMAIL)));
        AFSummary sent = AFSummary.extractDataObject(stored.getJSONObject("category"), patient).get(0);
        // The manager's two picks land in afPatientMedicationList; otherMedicationList holds only
        // Ramipril's entry, because the swiped row was dropped before saving.
        assertEquals("Control in 3 months | 1:1, 8:2 | 24:4", sent.summaryNote + " | " + names(sent.afPatientMedicationList) + " | " + names(sent.otherMedicationList));

        // Saved locally: listed once under today's date, also after the patient list has synced with the server.
        String today = "[" + MyDateFormatter.getDateTime() + "]";
        Fixtures.openFromHub(a, "AF treatment summary");
        // One date proves the save stored one local entry.
        assertEquals(today, Fixtures.listedDates(a, R.id.recyclerViewSummaryList).toString());
        // Syncing replaces the local copy with the server's, and the list must still show a single
        // date.
        Fixtures.reopenAfterSync(a, "Anna", "AF treatment summary");
        assertEquals(today, Fixtures.listedDates(a, R.id.recyclerViewSummaryList).toString());
        // Clicking the date card reopens the summary saved on that date.
        Fixtures.click(((RecyclerView) a.findViewById(R.id.recyclerViewSummaryList)).getChildAt(0), R.id.cardViewDate);
        assertEquals("[Apixaban, Bisoprolol, Ramipril, Control in 3 months]", shown(a));

        // Send is clicked directly, then settling lets the PDF be written and the mail activity
        // start.
        a.findViewById(R.id.btnSendSummarySection).performClick();
        Launch.settle();
        // The mail intent is started from the application, so it is read from the application's
        // shadow.
        Intent mail = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("content://com.obvetix.catchme.hcp.fileprovider/pdf/AFTreatmentSummary.pdf", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The PDF is read back from the app's temporary PDF folder.
        String pdf = Fixtures.pdfText(new File(ConstantsPaths.getTempPdfPath(a), "AFTreatmentSummary.pdf"));
        for (String text : new String[]{"Apixaban", "Bisoprolol", "Ramipril", "Control in 3 months"}) assertTrue(text + " in " + pdf, pdf.contains(text));
        // The swiped medication must not reach the PDF.
        assertFalse(pdf.contains("Acetyl"));

        // After a restart, history back past the patient's hub reopens the summary of that date.
        Launch.controller.pause().stop().destroy();
        // Flushing writes the history out, so the restarted activity can step back through it.
        HistoryManager.getInstance().flush();
        MainActivity b = Launch.start(false);
        // The first step back lands on the patient's hub; the second reaches the summary screen.
        StartTest.clickBar(b, "HISTORY_PREVIOUS");
        assertEquals("MY_AF_DATA_VIEW", b.getSupportFragmentManager().findFragmentById(R.id.layoutMasterViewContainer).getTag());
        StartTest.clickBar(b, "HISTORY_PREVIOUS");
        assertEquals("AF_SUMMARY", b.getSupportFragmentManager().findFragmentById(R.id.layoutMasterViewContainer).getTag());
        // The restored summary shows the same medications and note as before the restart.
        assertEquals("[Apixaban, Bisoprolol, Ramipril, Control in 3 months]", shown(b));
    }
}
