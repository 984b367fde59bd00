/*
 * Drives MainActivity's registration screens under Robolectric and checks the dialog text that
 * each bad input brings up. The phase-one form is filled with one case at a time, Create account
 * is clicked, and the shown dialog text is compared with the case's expected message. Each dialog
 * is dismissed before the next case, so the next read gets the new dialog. An address registered
 * beforehand then gives the existing-account prompt, which leads to login. Phase two is checked
 * for an empty key, a server that is down, and an unchosen question, with the server fixture
 * started before and stopped after the test.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration's rules: each field of USER_REGISTRATION in its order (TextValidationManager, validatePassword), 600, phase 2's fields. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class RegistrationChecksTest {
    /**
     * Registered and activated at the start of the test, so the one fully valid submission can
     * only fail on the existing address.
     */
    private static final String EMAIL = "new.hcp@example.com";

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void eachFieldAndAnExistingAddressAreTold() throws Exception {
        MainActivity activity = Fixtures.start(false);
        Fixtures.registerActivated(activity, EMAIL, Fixtures.HCP_PASSWORD);
        activity.onViewLoad(new Target("USER_REGISTRATION", ""));
        Launch.settle();
        View form = Fixtures.screen(activity);
        // Each row holds the email, the password, the repeated password and the expected message;
        // each differs from a valid entry in one respect: an empty email, a repeat ending in 13, a
        // letters-only password, the five-character abc12, and finally valid fields with the
        // agreement box still unticked.
        String[][] cases = {
                {"", "secret12", "secret12", activity.getString(R.string.invalidEmailAddress)},
                {EMAIL, "secret12", "secret13", activity.getString(R.string.passwordMismatch)},
                {EMAIL, "secretab", "secretab", activity.getString(R.string.passwordStrongMessage)},
                {EMAIL, "abc12", "abc12", activity.getString(R.string.passwordLengthMsg)},
                {EMAIL, "secret12", "secret12", activity.getString(R.string.licenseAgreementMsg)}};
        for (String[] c : cases) {
            RegistrationTest.fill(form, c[0], c[1], c[2]);
            form.findViewById(R.id.btnCreateAccount).performClick();
            assertEquals(c[3], Fixtures.dialogText());
            // Without this dismissal, the next dialogText call could read the previous case's
            // dialog.
            Fixtures.dialog().dismiss();
        }
        ((CheckBox) form.findViewById(R.id.checkAgreement)).setChecked(true);
        // Every field is now valid and the box is ticked, so the registered address is the only
        // case left to report.
        Fixtures.click(form, R.id.btnCreateAccount);
        assertEquals("You already have an account with this email address. Take me to login window?", Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));
        assertEquals("USER_LOGIN", RegistrationTest.tag(activity));

        // Phase two is opened directly, with the email as the target's second argument, instead of
        // through phase one.
        activity.onViewLoad(new Target("USER_REGISTRATION_PHASE2", EMAIL));
        Launch.settle();
        View phase2 = Fixtures.screen(activity);
        // With nothing typed yet, the empty activation key is the message expected first.
        phase2.findViewById(R.id.btnProceed).performClick();
        assertEquals("Activation key field is empty.", Fixtures.dialogText());
        Fixtures.dialog().dismiss();

        // A server that can't be reached on Proceed is told.
        Fixtures.type(phase2, R.id.editTextActivationCode, "123456");
        ((Spinner) phase2.findViewById(R.id.spinnerSecurityQuestion)).setSelection(1);
        Fixtures.type(phase2, R.id.editTextSecurityAnswer, Fixtures.ANSWER);
        // The server goes down only after the key, question and answer are all filled, so
        // reachability is the one remaining failure.
        Fixtures.serverDown();
        Fixtures.click(phase2, R.id.btnProceed);
        assertEquals(activity.getString(R.string.noInternetAccess), Fixtures.dialogText());
        Fixtures.dialog().dismiss();

        // Without the server there are no questions to choose from.
        activity.onViewLoad(new Target("USER_LOGIN", ""));
        Launch.settle();
        activity.onViewLoad(new Target("USER_REGISTRATION_PHASE2", EMAIL));
        Launch.settle();
        phase2 = Fixtures.screen(activity);
        Fixtures.type(phase2, R.id.editTextActivationCode, "123456");
        // No question is selected on the reloaded screen, so this check fails even though the key
        // is filled.
        phase2.findViewById(R.id.btnProceed).performClick();
        assertEquals("Security question is not selected.", Fixtures.dialogText());
    }
}
