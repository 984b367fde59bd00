/*
 * Checks three rules without driving the screens: the user mode chosen for a user type and access
 * level, the status badges computed from a category JSON, and the patient download written into
 * the local tables. The first two need no server. The third starts and stops the local test server
 * itself, in a try/finally, so a failing assertion still stops it.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataProfile;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataWsManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.UserModes;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the patient jobs rest on: user modes, status badges, the download's merge into the tables. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class PatientRulesTest {

    @Test
    public void userModeFollowsUserTypeAndAccessLevel() {
        // Each row is {user type, access level, expected mode}; an access level of -1 gives one of
        // the NEW modes for both types.
        int[][] typeLevelMode = {{2, 1, UserModes.EDIT_PATIENT_BY_HCP}, {2, 2, UserModes.HCP_VIEWING_PATIENT},
                {2, 3, UserModes.HCP_VIEWING_PATIENT}, {2, -1, UserModes.NEW_PATIENT_BY_HCP},
                {1, 1, UserModes.PATIENT_IN_PATIENT_APP}, {1, 2, UserModes.HCP_VIEWING_PATIENT},
                {1, -1, UserModes.NEW_PATIENT_BY_PATIENT}};
        // Arrays.toString(c) puts the failing row into the assertion message.
        for (int[] c : typeLevelMode) assertEquals(Arrays.toString(c), c[2], UserModes.getUserMode(c[0], c[1]));
    }

    @Test
    public void statusBadgesFollowTheSectionsApproval() throws Exception {
        // The org.json parser accepts the single quotes. %d sits only in Health_Today, so one
        // template yields both cases. Some sections are arrays of rows and others are single
        // objects.
        String category = "{'Stamm_Data':[{'USER_NAME':'p','APPROVAL_STATUS':1}],'Further_Information':[{'APPROVAL_STATUS':1}],"
                + "'Health_Conditions':[{'APPROVAL_STATUS':1}],'Health_Today':[{'APPROVAL_STATUS':%d}],"
                + "'Medications':{'APPROVAL_STATUS':1},'mEHRA_Score':{'APPROVAL_STATUS':1},'Stroke_Risk':{'APPROVAL_STATUS':1}}";
        DataStatusProfile approved = DataStatusProfile.extractDataObject(new JSONObject(String.format(category, 1)));
        // With Health_Today at 2 and every other section at 1, the overall status drops to
        // incomplete while personal data stays approved.
        DataStatusProfile pending = DataStatusProfile.extractDataObject(new JSONObject(String.format(category, 2)));
        assertEquals(DataStatusProfile.DATA_STATUS_APPROVED, approved.calculateOverAllStatus());
        assertEquals(DataStatusProfile.DATA_STATUS_INCOMPLETE, pending.calculateOverAllStatus());
        assertEquals(DataStatusProfile.DATA_STATUS_APPROVED, pending.calculateStatusOf("PERSONAL_DATA_VIEW"));
        // MY_HEALTH_TODAY follows the 2 in Health_Today and reads new, while CONSULTATION reads
        // none.
        assertEquals(DataStatusProfile.DATA_STATUS_NEW, pending.calculateStatusOf("MY_HEALTH_TODAY"));
        assertEquals(DataStatusProfile.DATA_STATUS_NONE, pending.calculateStatusOf("CONSULTATION"));
    }

    @Test
    public void downloadReplacesThePatientTablesAndStoresTheInvitations() throws Exception {
        Fixtures.startServer();
        try {
            MainActivity a = Fixtures.start(false);
            Fixtures.registerActivated(a, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
            String bert = Fixtures.registerPatientOnServer(a, Fixtures.HCP_EMAIL, "Bert", "Beta", "bert@example.com");
            Fixtures.patientInvitesHcp(a, "dora@example.com", "Dora", Fixtures.HCP_EMAIL, 1);
            Fixtures.patientInvitesHcp(a, "emil@example.com", "Emil", Fixtures.HCP_EMAIL, 2);
            // A patient stored only on the device, which the download must not keep.
            Patient stale = new Patient();
            stale.firstName = "Old";
            PersonalDataBaseManager.getInstance(a).insertPersonalData("old@example.com", stale);

            String download = Fixtures.call(r -> PatientDataWsManager.getAllPatientsData(a, r, Fixtures.HCP_EMAIL));
            AfPatientsPresenter presenter = new AfPatientsPresenter();
            // The tables are emptied before each downloaded profile is saved, and that is what
            // removes the stale row.
            presenter.deleteAllPatientData(a);
            for (PatientDataProfile p : PatientDataProfile.extractDataObjects(download).values()) presenter.savePatientData(a, p);

            List<String> stored = new ArrayList<>();
            for (Patient p : presenter.getAllPatients(a)) stored.add(p.firstName + " " + p.lastName + " " + p.accessLevel);
            // Only the registered patient is stored; neither invitation becomes a patient row.
            assertEquals(Arrays.asList("Bert Beta 1"), stored);
            // Once saved from the download, the patient counts as synced.
            assertFalse(PatientDataProfile.isUnSynced(a, bert));
            assertEquals(DataStatusProfile.DATA_STATUS_INCOMPLETE, presenter.getAllPatientsDataStatus(a).get(bert).calculateOverAllStatus());
            // The two invitations were sent with different last arguments, and each count reads
            // one.
            assertEquals(1, presenter.getPatientInvitationCount(a));
            assertEquals(1, presenter.getReadOnlyPatientInvitationCount(a));
        } finally {
            Fixtures.stopServer();
        }
    }
}
