/*
 * Walks one HCP through three attempts at deleting the account, each started by the same two
 * clicks in delete(). The first comes after a patient was registered on the server but before the
 * patient list has synced; the app refuses, and the account stays logged in. After the list syncs,
 * the second attempt names one dependent patient and offers to open MANAGE_PATIENTS. Once that
 * patient is deleted there, the third attempt deletes the account.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Account deletion's branches: an HCP with patients is sent to MANAGE_PATIENTS; the server's 305 keeps the account and is told; once
 * the patients are deleted there, the account goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class AccountDeletionTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    private static void delete(MainActivity activity) {
        Fixtures.click(Fixtures.screen(activity), R.id.buttonDeleteAccount);
        // The confirmation's delete button is found by its label.
        Fixtures.clickDialog(activity.getString(R.string.delete));
    }

    @Test
    public void anHcpWithPatientsKeepsTheAccount() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        // Registered through the web service as another device would do it, so this device holds
        // no copy of the patient yet.
        Fixtures.registerPatientOnServer(activity, Fixtures.HCP_EMAIL, "Anna", "Berg", "anna@example.com");
        delete(activity);
        assertEquals(activity.getString(R.string.userAccDeleteDataNotSyncMsg), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));
        assertTrue(new UserAccountDataBaseHandler(activity).isLoggedIn());

        Fixtures.openPatientList(activity);
        // MY_ACCOUNT is loaded again by target after the patient list has synced.
        activity.onViewLoad(new Target("MY_ACCOUNT"));
        Launch.settle();
        delete(activity);
        // The formatted message carries the count 1, for the one dependent patient.
        assertEquals(String.format(activity.getString(R.string.userAccDeleteDependentPatientMsg), 1), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.open));
        assertEquals("MANAGE_PATIENTS", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());

        // Once the patient is deleted there, the account goes.
        ListView patients = activity.findViewById(R.id.listDeletePatient);
        ((CheckBox) patients.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Deletes the checked row; the two dialogs after it are the confirmation and then the
        // result.
        activity.findViewById(R.id.btnDeletePatient).performClick();
        Launch.settle();
        Fixtures.clickDialog(activity.getString(R.string.deletePatients));
        Fixtures.clickDialog(activity.getString(R.string.ok));
        activity.onViewLoad(new Target("MY_ACCOUNT"));
        Launch.settle();
        delete(activity);
        // With no dependent patient left, the deletion goes through.
        assertEquals(activity.getString(R.string.userAccountDeleted), Fixtures.dialogText());
    }
}
