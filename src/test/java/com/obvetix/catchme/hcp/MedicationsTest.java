/*
 * Drives the HCP medication screen end to end against the local test server, which up starts and
 * down stops. One medication is added for a patient, saved to the device table and read back from
 * the server. It is then shown again when the screen reopens, and removed by a swipe. Each step
 * that opens a dialog or saves is followed by a settle or a main-looper idle, so the posted work
 * has run before the next view lookup or assertion.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedicationWSManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** A medication from the catalogue, with dose, since and when, is saved and sent; a swipe deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class MedicationsTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void medicationIsAddedSentAndDeletedBySwipe() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        // A second patient on the device: Anna's medications stay hers alone.
        Fixtures.addPatientByHcp(a, "Bert", "Beta", "bert@example.com");
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        // The local unique id keys the device medication table, while the web service is queried
        // by the patient string, so both are kept for the checks below.
        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        Fixtures.openFromHub(a, "Medications");
        RecyclerView meds = a.findViewById(R.id.recyclerMedications);
        // Row 2 holds the add control; after the catalogue pick, the same position holds the new
        // medication row, which is why row 2 is looked up again afterwards.
        meds.getChildAt(2).findViewById(R.id.llAddMed).performClick();
        Launch.settle();
        Fixtures.pickMedication(a, "apix");

        View row = meds.getChildAt(2);
        ((TextView) row.findViewById(R.id.editTextMedDose)).setText("5 mg \"XR\"");
        row.findViewById(R.id.textMedSince).performClick();
        AlertDialog since = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) since.findViewById(R.id.date_picker)).updateDate(2024, 0, 15);
        // The picker was set with month index 0, which is January, so the assertions below read
        // the month as 01.
        since.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's posted callback, so the picked date is in the
        // row before the next click.
        ShadowLooper.idleMainLooper();
        row.findViewById(R.id.textMedWhen).performClick();
        // Item 1 is the second choice of the when list, which the assertions below expect to read
        // 2/day.
        Shadow.<ShadowAlertDialog>extract(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btnSaveMedications).performClick();
        Launch.settle();
        assertEquals("CONSULTATION", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        // Exactly one row is stored under this patient's id, even though a second patient exists
        // on the device.
        assertEquals(1, new PatientMedDbManager(a).getAllMedications(id).size());
        ArrayList<PatientMedication> sentList = PatientMedication.extractDataFromWsResponse(
                Fixtures.call(r -> PatientMedicationWSManager.fetch(a, r, patient)));
        assertEquals(1, sentList.size());
        PatientMedication sent = sentList.get(0);
        // The fields are joined with spaces so that one assertion covers id, dose with its quotes,
        // when, since and section.
        assertEquals("1 5 mg \"XR\" 2/day 15/01/2024 1", sent.getMedId() + " " + sent.getDose() + " " + sent.getWhen() + " "
                + sent.getSince() + " " + sent.getSection());

        Fixtures.openFromHub(a, "Medications");
        meds = a.findViewById(R.id.recyclerMedications);
        row = meds.getChildAt(2);
        // Reopening rebuilds the row from storage, showing the catalogue name and only the month
        // and year of the since date.
        assertEquals("Apixaban 5 mg \"XR\" 2/day 01/2024", ((TextView) row.findViewById(R.id.txtMedName)).getText() + " "
                + ((TextView) row.findViewById(R.id.editTextMedDose)).getText() + " "
                + ((TextView) row.findViewById(R.id.textMedWhen)).getText() + " "
                + ((TextView) row.findViewById(R.id.textMedSince)).getText());
        Fixtures.swipeLeft(meds, row);
        a.findViewById(R.id.btnSaveMedications).performClick();
        Launch.settle();
        assertTrue(new PatientMedDbManager(a).getAllMedications(id).isEmpty());
        // After the deleting save, the server holds no medications for this patient and answers
        // with QueryStatus 404 rather than an empty list.
        assertEquals(404, new JSONObject(Fixtures.call(r -> PatientMedicationWSManager.fetch(a, r, patient))).getInt("QueryStatus"));
    }
}
