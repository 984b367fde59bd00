package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationProfile;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationWsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Today's consultation note is saved, listed and sent. */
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
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoConsultation).getVisibility());
        Fixtures.clickHeader(a, "OPE_ADD_CONSULTATION");
        Fixtures.dialogField().setText("Rate control started");
        Fixtures.clickDialog(a.getString(R.string.save));

        String today = MyDateFormatter.getDateTime();
        RecyclerView list = a.findViewById(R.id.listConsultation);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(today + "-" + Fixtures.HCP_EMAIL,
                ((TextView) list.getChildAt(0).findViewById(R.id.textViewDateName)).getText().toString());
        ConsultationProfile sent = ConsultationProfile.extractDataFromWsResponse(
                Fixtures.call(r -> ConsultationWsManager.fetchConsultation(a, patient, r))).get(0);
        assertEquals(today + " " + Fixtures.HCP_EMAIL + " Rate control started",
                sent.getDate() + " " + sent.getHcpEmailAdderss() + " " + sent.getConsultationNoteText());
    }
}
