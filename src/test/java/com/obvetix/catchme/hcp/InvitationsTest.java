/*
 * Covers the invitations the HCP receives from two patients, with a server started and stopped
 * around the test. Each patient's row in the list shows a count of one. Dora's invitation is
 * accepted, which stores her personal data on the device and gives her row a status badge. Emil's
 * invitation is deleted from its row, and the server's invite list no longer holds his address.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The invitations the download brings (PATIENT_REQUEST, PATIENT_VIEWING_REQUEST): accept one, delete one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class InvitationsTest {
    /**
     * Addresses of the two inviting patients; EMIL is also searched for in the server's invite
     * list.
     */
    static final String DORA = "dora@example.com", EMIL = "emil@example.com";

    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    /**
     * Returns the i-th child view of a RecyclerView, which is the i-th row only while all rows are
     * laid out on screen.
     */
    static View row(MainActivity a, int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    @Test
    public void acceptsARequestAndDeletesAViewingRequest() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        Fixtures.patientInvitesHcp(a, DORA, "Dora", Fixtures.HCP_EMAIL, 1);
        Fixtures.patientInvitesHcp(a, EMIL, "Emil", Fixtures.HCP_EMAIL, 2);
        Fixtures.openPatientList(a);
        // Each patient row shows a notification count of 1, one invitation each.
        assertEquals("1", ((TextView) row(a, R.id.listAfPatients, 0).findViewById(R.id.textViewNotification)).getText());
        assertEquals("1", ((TextView) row(a, R.id.listAfPatients, 1).findViewById(R.id.textViewNotification)).getText());

        row(a, R.id.listAfPatients, 0).performClick();
        Launch.settle();
        assertEquals("Dora, Diaz", ((TextView) row(a, R.id.listInvitation, 0).findViewById(R.id.textViewName)).getText());
        row(a, R.id.listInvitation, 0).performClick();
        // Accepting asks for confirmation, then reports the acceptance in a second dialog.
        Fixtures.clickDialog(a.getString(R.string.yes));
        assertEquals(a.getString(R.string.invitationAccepted), Fixtures.dialogText());
        Fixtures.clickDialog(a.getString(R.string.ok));
        // Accepting copies Dora's personal data into the local store, where it can be found by her
        // address.
        assertEquals("Dora", PersonalDataBaseManager.getInstance(a).getPersonalData(DORA).firstName);
        // With her only invitation handled, the "no request" text is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoPatientRequest).getVisibility());

        // Dora has her own account and gave edit access: her row carries the status badge (only personal data yet).
        Fixtures.openPatientList(a);
        ImageView badge = Fixtures.patientRow(a, "Dora").findViewById(R.id.imgDataStatus);
        // The badge was created from incomplete_data, because only her personal data is held so
        // far.
        assertEquals(R.mipmap.incomplete_data, shadowOf(badge.getDrawable()).getCreatedFromResId());

        row(a, R.id.listAfPatients, 1).performClick();
        Launch.settle();
        // The share-info icon on the invitation row deletes that invitation; no confirmation is
        // clicked before the result dialog.
        row(a, R.id.listInvitation, 0).findViewById(R.id.imgShareInfo).performClick();
        Launch.settle();
        assertEquals(a.getString(R.string.invitationDeletedSuccessfully), Fixtures.dialogText());
        // Fixtures.call waits for the result of the invite fetch for the HCP address; Emil's
        // address must no longer be among the invites.
        assertFalse(Fixtures.call(r -> RequestManagementWsManager.fetchListOfAllInvites(a, Fixtures.HCP_EMAIL, r)).contains(EMIL));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoPatientRequest).getVisibility());
    }
}
