/*
 * Runs the password-reset journey end to end under Robolectric against a fixture server. It
 * registers an activated account, asks for a reset key from the login screen and sets a new
 * password with that key. It then logs in with the new password.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Forgot password?" on USER_LOGIN mails a reset key; FORGET_PASSWORD sets the new password; login with it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class ForgetPasswordTest {

    /**
     * A fresh fixture server is started before each test and stopped afterwards, so the mailed key
     * comes from this run.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void resetsThePasswordWithTheMailedKey() throws Exception {
        MainActivity activity = Fixtures.start(false);
        Fixtures.registerActivated(activity, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
        activity.onViewLoad(new Target("USER_LOGIN", ""));
        // Settle first so the login fragment's view exists before it is looked up.
        Launch.settle();
        View login = Fixtures.screen(activity);
        // The username is still empty, so the expected result is the enter-email prompt, not a
        // mail.
        login.findViewById(R.id.textForgetPassword).performClick();
        assertEquals(activity.getString(R.string.enterEmailAddressMsg), Fixtures.dialogText());
        Fixtures.dialog().dismiss();
        Fixtures.type(login, R.id.editUsername, Fixtures.HCP_EMAIL);
        Fixtures.click(login, R.id.textForgetPassword);
        assertEquals(activity.getString(R.string.passwordResetEmailSent), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.yes));

        // Confirming with yes is expected to open the reset fragment, found here by its tag.
        View reset = activity.getSupportFragmentManager().findFragmentByTag("FORGET_PASSWORD").getView();
        Fixtures.type(reset, R.id.edit_new_password, "newpass34");
        Fixtures.type(reset, R.id.edit_reenter_new_password, "newpass34");
        // No reset key is typed yet, so the reset-key prompt is expected.
        reset.findViewById(R.id.btn_reset_code).performClick();
        assertEquals(activity.getString(R.string.pleaseEnterResetKey), Fixtures.dialogText());
        Fixtures.dialog().dismiss();
        // A made-up key must be refused with the server's literal message.
        Fixtures.type(reset, R.id.edit_reset_key, "wrong");
        Fixtures.click(reset, R.id.btn_reset_code);
        assertEquals("Invalid reset key", Fixtures.dialogText());
        Fixtures.dialog().dismiss();
        // Reads the key from the captured mail, matched by subject text and recipient.
        Fixtures.type(reset, R.id.edit_reset_key, Fixtures.mailedKey("password reset key", Fixtures.HCP_EMAIL));
        Fixtures.click(reset, R.id.btn_reset_code);
        assertEquals(activity.getString(R.string.passwordChangedMag), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));

        // Reaching the PIN set-up screen shows the new password was accepted.
        Fixtures.login(activity, Fixtures.HCP_EMAIL, "newpass34");
        assertNotNull("logged in: PIN set-up", Fixtures.pinScreen(activity));
    }
}
