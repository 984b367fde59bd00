/*
 * Exercises MANAGE_PATIENTS with two patients the HCP has added, against a server started and
 * stopped around the test. The delete list must show them sorted. One patient is invited to take
 * over the record, and a transfer key must be mailed for them. Delete is pressed once with nothing
 * ticked, which must leave no progress dialog up, and once with one patient ticked. The device
 * list and the patient list must then both drop that patient.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.views.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MANAGE_PATIENTS: the patients sorted, one invited to take over the record, one deleted (server and device). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class ManagePatientsTest {

    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    /**
     * Collects the toString of every adapter item, including rows not laid out, so the order
     * checked is the adapter's.
     */
    static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        return names;
    }

    @Test
    public void sortsInvitesAndDeletesPatients() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        Fixtures.addPatientByHcp(a, "Anna", "Zulu", "anna@example.com");
        String bert = Fixtures.addPatientByHcp(a, "Bert", "Alpha", "bert@example.com");
        Fixtures.openPatientList(a);
        a.onViewLoad(new Target("MANAGE_PATIENTS", ""));
        Launch.settle();
        ListView delete = a.findViewById(R.id.listDeletePatient);
        // Sorted by last name, Alpha comes before Zulu although Anna was added first.
        assertEquals(Arrays.asList("Alpha Bert", "Zulu Anna"), listed(delete));

        ((Spinner) a.findViewById(R.id.spinnerInvitePatient)).setSelection(1);
        // With spinner position 1 chosen, the invite must produce a transfer key mailed for the
        // value addPatientByHcp returned for Bert.
        a.findViewById(R.id.btnInvitePatient).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(R.string.invitePatient));
        assertEquals(a.getString(R.string.ownershipTransferred), Fixtures.dialogText());
        assertNotNull(Fixtures.mailedKey("account transfer key", bert));
        Fixtures.clickDialog(a.getString(R.string.ok));

        // Delete with no patient ticked: nothing is sent and no progress stays up.
        a.findViewById(R.id.btnDeletePatient).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(R.string.deletePatients));
        // Every dialog shown so far is checked: a progress dialog may have existed, but none may
        // still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        ((CheckBox) delete.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        // Child 1 of the sorted delete list is Zulu Anna, so only she is ticked for deletion.
        a.findViewById(R.id.btnDeletePatient).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(R.string.deletePatients));
        assertEquals(a.getString(R.string.patientsDeleted), Fixtures.dialogText());
        // The delete list is refreshed to hold only Bert.
        assertEquals(Arrays.asList("Alpha Bert"), listed(a.findViewById(R.id.listDeletePatient)));
        Fixtures.openPatientList(a);
        // Reopening the patient list confirms that the deletion reached the stored list as well.
        assertEquals(Arrays.asList("Bert, Alpha, "), Fixtures.patientNames(a));
    }
}
