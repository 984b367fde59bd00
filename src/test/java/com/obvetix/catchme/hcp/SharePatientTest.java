/*
 * Exercises the three options of a patient row's share dialog for a logged-in HCP. First a patient
 * with one saved echo is added and a second HCP is registered. Then the data is mailed as a PDF,
 * which is checked both as an intent and by its text. Next the patient is referred to the other
 * HCP, which is checked through the server's invite list. Last, ownership is transferred to the
 * patient, which is checked by a mailed transfer key.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The share button of a patient: the data as a PDF by e-mail, referral to another HCP, transfer to the patient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class SharePatientTest {
    /**
     * Registered during the test so that the referral has an existing account to go to.
     */
    static final String OTHER_HCP = "other.hcp@example.com";

    @Before
    public void up() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void down() {
        Fixtures.stopServer();
    }

    static void share(MainActivity a, int button) {
        // Opens the share dialog of the row named Anna, then picks the option whose label is the
        // given string resource.
        Fixtures.patientRow(a, "Anna").findViewById(R.id.imgShareInfo).performClick();
        Launch.settle();
        Fixtures.clickDialog(a.getString(button));
    }

    @Test
    public void sharesThePdfByMailRefersAndTransfers() throws Exception {
        MainActivity a = Fixtures.loggedInHcp(false);
        String anna = Fixtures.addPatientByHcp(a, "Anna", "Alpha", "anna@example.com");
        // An echo with a normal systolic function and a quote in its findings.
        View echo = Fixtures.screen(a);
        Fixtures.type(echo, R.id.etSystBp, "120");
        Fixtures.type(echo, R.id.etDiastBp, "80");
        Fixtures.click(echo, R.id.radEchoSystolicNormal);
        Fixtures.type(echo, R.id.etProstheticMajorFindings, "\"Small\" effusion");
        Fixtures.click(echo, R.id.btnHealthTodaySave);
        // Done before the patient list is opened, so the referral later finds this account on the
        // server.
        Fixtures.registerActivated(a, OTHER_HCP, "secret34");
        Fixtures.openPatientList(a);

        share(a, R.string.emailPdf);
        Fixtures.dialogField().setText("doc@example.com");
        Fixtures.clickDialog(a.getString(R.string.sendPdf));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"doc@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.obvetix.catchme.hcp.fileprovider/pdf/Anna_Alpha_data.pdf", attached.toString());
        // The same file name as in the attached content Uri, read from the app's temp PDF folder.
        String pdf = Fixtures.pdfText(new File(ConstantsPaths.getTempPdfPath(a), "Anna_Alpha_data.pdf"));
        assertTrue(pdf, pdf.contains("Anna Alpha") && pdf.contains(anna));
        // (?s) lets .* cross line breaks, and \s+ tolerates line breaks that text extraction may
        // put between words; the quote in the findings must appear as typed.
        assertTrue(pdf, pdf.matches("(?s).*if no\\s+LVEF\\s+Normal\\s.*") && pdf.contains("Other major findings\"Small\" effusion"));

        share(a, R.string.sendViewInvitationToHcp);
        Fixtures.dialogField().setText(OTHER_HCP);
        Fixtures.clickDialog(a.getString(R.string.inviteHCP));
        assertEquals(a.getString(R.string.inviteRequestSent), Fixtures.dialogText());
        // The server's invite list for the other HCP must name this patient's identifier.
        assertTrue(Fixtures.call(r -> RequestManagementWsManager.fetchListOfAllInvites(a, OTHER_HCP, r)).contains(anna));
        Fixtures.clickDialog(a.getString(R.string.ok));

        share(a, R.string.invitePatientToConnect);
        Fixtures.clickDialog(a.getString(R.string.invitePatient));
        assertEquals(a.getString(R.string.ownershipTransferred), Fixtures.dialogText());
        // The transfer counts as done when a key has been mailed to the patient's identifier.
        assertNotNull(Fixtures.mailedKey("account transfer key", anna));
    }
}
