/*
 * Sets up a patient who invites the logged-in HCP, has the HCP accept through the web service, and
 * then opens that patient from the patient list. The hub rows and the top strip are read through
 * their status images. badge finds a row by its label, and status turns that row's image into the
 * resource id its drawable was made from. After the HCP edits personal data and reopens the
 * patient, the same row's badge is checked again.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hub of a patient with an own account: the sections, each with its status, and the top strip. What the HCP
 * changes shows as new until the patient approves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class PatientHubTest {
    /**
     * The patient's account address, passed both to the invitation and to the acceptance call.
     */
    static final String DORA = "dora@example.com";

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    /** The mipmap of the status badge of the hub row with this label (0 for none). */
    private static int badge(MainActivity activity, String label) {
        // Only rows currently laid out as children are searched, so a label scrolled out of view
        // fails the same way as a missing one.
        RecyclerView hub = activity.findViewById(R.id.listAfDataToc);
        for (int i = 0; i < hub.getChildCount(); i++) {
            View row = hub.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewLabel)).getText().toString().equals(label))
                return status((ImageView) row.findViewById(R.id.imgDataStatus));
        }
        // Failing here names the label, instead of returning a status that could match by chance.
        throw new AssertionError("no row " + label);
    }

    private static int status(ImageView image) {
        // 0 stands for a row with no badge image; otherwise the shadow gives the mipmap id the
        // drawable was created from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSectionsWithTheirStatus() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        Fixtures.patientInvitesHcp(activity, DORA, "Dora", Fixtures.HCP_EMAIL, 1);
        Fixtures.call(r -> RequestManagementWsManager.acceptPatientInvitation(activity, Fixtures.HCP_EMAIL, DORA, r));
        Fixtures.openPatientList(activity);
        Fixtures.clickPatient(activity, "Dora");
        assertEquals("MY_AF_DATA_VIEW", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        // The adapter holds eleven sections, though badge can reach only the rows that are laid
        // out.
        assertEquals(11, ((RecyclerView) activity.findViewById(R.id.listAfDataToc)).getAdapter().getItemCount());
        View strip = activity.findViewById(R.id.topInfoFragmentContainer);
        assertEquals("Dora Diaz, ", ((TextView) strip.findViewById(R.id.textViewName)).getText().toString());
        // The strip shows the overall status, incomplete here, while the personal data section
        // alone is already approved.
        assertEquals(R.mipmap.incomplete_data, status((ImageView) strip.findViewById(R.id.imgDataStatus)));
        assertEquals(R.mipmap.hcp_approved_data, badge(activity, "Personal data"));
        assertEquals(0, badge(activity, "AF episodes"));

        Fixtures.openFromHub(activity, "Personal data");
        View screen = Fixtures.screen(activity);
        screen.findViewById(R.id.radFemale).performClick();
        Fixtures.type(screen, R.id.heightFeet, "165");
        Fixtures.type(screen, R.id.weight, "61");
        Fixtures.click(screen, R.id.savePersonalData);
        Fixtures.openPatientList(activity);
        Fixtures.clickPatient(activity, "Dora");
        // After the HCP's save and a fresh open of the patient, the personal data row carries the
        // new-data badge.
        assertEquals(R.mipmap.new_data, badge(activity, "Personal data"));
    }
}
