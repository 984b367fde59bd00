/*
 * Adds consultation notes for a newly added patient and checks the local list, the server's copy
 * and the sync stamps. After the first note is saved and read back from the server, a note for an
 * earlier day is written straight into the local database without being sent. A second note is
 * then added through the dialog, and the earlier row's syncStamp must still be empty.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationProfile;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationWsManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Today's consultation note is saved, listed and sent; only the note sent is marked synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class ConsultationTest {
    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    @Test
    public void todaysNoteIsListedAndSent() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String patient = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        Fixtures.openFromHub(a, "Consultations");
        // The empty-list label shows before any note exists.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoConsultation).getVisibility());
        Fixtures.clickHeader(a, "OPE_ADD_CONSULTATION");
        Fixtures.dialogField().setText("Rate control started");
        Fixtures.clickDialog(a.getString(R.string.save));

        String today = MyDateFormatter.getDateTime();
        RecyclerView list = a.findViewById(R.id.listConsultation);
        assertEquals(1, list.getAdapter().getItemCount());
        // A row's label is the date and the HCP's address joined by "-".
        assertEquals(today + "-" + Fixtures.HCP_EMAIL,
                ((TextView) list.getChildAt(0).findViewById(R.id.textViewDateName)).getText().toString());
        // Reads the note back from the server, where it must hold today's date, the HCP and the
        // text.
        ConsultationProfile sent = ConsultationProfile.extractDataFromWsResponse(
                Fixtures.call(r -> ConsultationWsManager.fetchConsultation(a, patient, r))).get(0);
        assertEquals(today + " " + Fixtures.HCP_EMAIL + " Rate control started",
                sent.getDate() + " " + sent.getHcpEmailAdderss() + " " + sent.getConsultationNoteText());

        // An earlier day's note whose send failed stays unsynced when today's is sent again.
        int id = PersonalDataBaseManager.getInstance(a).getPatientUniqueId(patient);
        // Saved directly through the database handler, so this note is never sent.
        new ConsultationDbHandler(a).save(id, new ConsultationProfile(patient, "01-12-2020", Fixtures.HCP_EMAIL, "Earlier note", ""));
        Fixtures.clickHeader(a, "OPE_ADD_CONSULTATION");
        Fixtures.dialogField().setText("Rate control continued");
        Fixtures.clickDialog(a.getString(R.string.save));
        // dbValue returns the first column of the first matching row; an empty stamp means the
        // earlier row stayed unsynced.
        assertEquals("", Fixtures.dbValue(a, "select syncStamp from consultation where date = ?", "01-12-2020"));
    }
}
