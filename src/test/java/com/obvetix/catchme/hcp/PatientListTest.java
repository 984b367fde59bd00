/*
 * Runs the HCP patient list against the local test server. One patient is added on this device,
 * another is registered straight on the server, and the sync header operation brings both into the
 * list. Then the server copy of one patient and the local copy of the other are changed
 * separately, and both the reopened list and the server record are checked. List names read first
 * name, last name and a trailing comma.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataWSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The patient list and OPE_SYNC_WITH_CLOUD (upload of the local patients, then download of all). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class PatientListTest {

    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void syncUploadsLocalChangesAndBringsOtherDevicesPatients() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String anna = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        Fixtures.openPatientList(a);
        // This patient is registered after the list was opened, so it can appear only through the
        // sync.
        String bert = Fixtures.registerPatientOnServer(a, Fixtures.HCP_EMAIL, "Bert", "Beta", "bert@example.com");
        Fixtures.clickHeader(a, "OPE_SYNC_WITH_CLOUD");
        // Both patients now show: the one made on this device and the one only the server had.
        assertEquals(Arrays.asList("Anna, Alpha, ", "Bert, Beta, "), Fixtures.patientNames(a));

        // Another device changes Bert on the server; here the patient changes Anna, which is saved on this device only.
        Patient changed = new Patient();
        changed.emailAddress = bert;
        changed.firstName = "Bert";
        changed.lastName = "Brown";
        changed.dateOfBirth = "1975-04-01";
        // The change goes straight to the server, the way another device would send it; nothing
        // local is touched.
        Fixtures.call(r -> PersonalDataWSManager.send(a, r, bert, Fixtures.HCP_EMAIL, changed));
        Fixtures.editByPatient(a, "Alpha, Anna");
        ((TextView) a.findViewById(R.id.lastName)).setText("Adams");
        a.findViewById(R.id.savePersonalData).performClick();
        Launch.settle();

        Fixtures.openPatientList(a);
        // By the time the list reopens, it shows both the local edit and the server-side change.
        assertEquals(Arrays.asList("Anna, Adams, ", "Bert, Brown, "), Fixtures.patientNames(a));
        // The local last name reached the server as well.
        assertTrue(Fixtures.call(r -> PersonalDataWSManager.getPersonalData(a, r, anna)).contains("\"LAST_NAME\":\"Adams\""));
    }
}
