package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarBehavior;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OPE_ADD_PATIENT, a new record entered by the patient on this device, handed back with the HCP's password, then
 * edited by the patient (the HCP's own way, "entered by me", is Fixtures.addPatientByHcp, used by the other jobs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class AddPatientTest {

    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    static boolean barEnabled(MainActivity a) {
        ViewGroup bar = a.findViewById(R.id.tableRowBottomBarMasterContainer);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((BottomBarBehavior.TabBarItem) bar.getChildAt(i).getTag()).target.getId().equals("HOME_VIEW"))
                return bar.getChildAt(i).isEnabled();
        throw new AssertionError("no HOME_VIEW on the bar");
    }

    @Test
    public void patientEntersAndEditsOwnRecordAndHandsBackWithTheHcpPassword() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        // Entered by the HCP with no photo, a quote in the name: the form moves on once registered.
        Fixtures.addPatientByHcp(a, "Dora", "Zeller \"Dee\"", "");
        assertEquals("MY_HEALTH_TODAY", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        // ... and goes on from page to page: health today, further information, health conditions.
        View screen = Fixtures.screen(a);
        Fixtures.type(screen, R.id.etSystBp, "120");
        Fixtures.type(screen, R.id.etDiastBp, "80");
        Fixtures.click(screen, R.id.btnHealthTodaySave);
        assertEquals("MY_FURTHER_INFO", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        screen = Fixtures.screen(a);
        Fixtures.clickAll(screen, R.id.btnFurtherInfoNext, R.id.btnFurtherInfoNext);
        Fixtures.click(screen, R.id.btnFurtherInfoSave);
        assertEquals("MY_HEALTH_CONDITION", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        screen = Fixtures.screen(a);
        Fixtures.clickAll(screen, R.id.btnHealthConditionNext, R.id.btnHealthConditionNext, R.id.btnHealthConditionNext);
        Fixtures.click(screen, R.id.btnHealthConditionSave);
        assertEquals("mEHRA_SCORE", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());

        Fixtures.openPatientList(a);
        Fixtures.clickHeader(a, "OPE_ADD_PATIENT");
        Fixtures.clickDialog(a.getString(R.string.newPatientRecordByPatient));
        assertFalse(barEnabled(a));
        Fixtures.fillPersonalData(a, "Carla", "Cruz");
        // An invalid address stops the creation.
        ((TextView) a.findViewById(R.id.edTxtEmailId)).setText("ines.varga(at)mail.test");
        a.findViewById(R.id.savePersonalData).performClick();
        Launch.settle();
        assertNull(Fixtures.dialogText());
        assertEquals("PERSONAL_DATA_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        ((TextView) a.findViewById(R.id.edTxtEmailId)).setText("carla@example.com");
        a.findViewById(R.id.savePersonalData).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(R.string.ok));
        assertEquals("MY_FURTHER_INFO", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());

        // The last page of the patient's sequence: finished, thank you, then the HCP's password (a wrong one is refused).
        a.onViewLoad(new Target("MED_VIEW", "4"));
        Launch.settle();
        a.findViewById(R.id.btnSaveMedications).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(R.string.yes));
        Fixtures.clickDialog(a.getString(R.string.ok));
        assertEquals(a.getString(R.string.enterHcpAccPassword), Fixtures.dialogText());
        Fixtures.dialogField().setText("wrong");
        Fixtures.clickDialog(a.getString(R.string.ok));
        assertEquals(a.getString(R.string.invalidCredential), Fixtures.dialogText());
        Fixtures.clickDialog(a.getString(R.string.ok));
        Fixtures.dialogField().setText(Fixtures.HCP_PASSWORD);
        Fixtures.clickDialog(a.getString(R.string.ok));
        assertEquals("AF_PATIENTS_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertTrue(barEnabled(a));
        assertEquals("Carla, Cruz, ", Fixtures.patientNames(a).get(0));

        // Edited by the patient: the stored record, e-mail locked, the bar off; saved on this device.
        Fixtures.editByPatient(a, "Cruz, Carla");
        assertFalse(barEnabled(a));
        assertEquals("carla@example.com", ((TextView) a.findViewById(R.id.edTxtEmailId)).getText().toString());
        assertFalse(a.findViewById(R.id.edTxtEmailId).isEnabled());
        ((TextView) a.findViewById(R.id.lastName)).setText("Costa");
        a.findViewById(R.id.savePersonalData).performClick();
        Launch.settle();
        assertEquals("MY_FURTHER_INFO", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertEquals("Costa", PersonalDataBaseManager.getInstance(a).getPersonalData("carla@example.com").lastName);
    }
}
