/*
 * Checks login against a server started and stopped around the test. A wrong password for an
 * activated account brings the invalid-credential dialog. A registered but not activated account
 * brings a "not activated" message and leads to USER_REGISTRATION_PHASE2. The correct login leads
 * through PIN set-up to MY_ACCOUNT. Finally the test reads what was stored on the device: the
 * logged-in state, the address, the security question and the HCP password.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log in on USER_LOGIN; a wrong password and an inactive account (604) are told; PIN set-up, then MY_ACCOUNT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void logsInAfterRefusingAWrongPasswordAndOfferingActivation() throws Exception {
        MainActivity activity = Fixtures.start(false);
        // Only this account is activated; the idle account registered below is not.
        Fixtures.registerActivated(activity, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
        Fixtures.login(activity, Fixtures.HCP_EMAIL, "wrong123");
        assertEquals(activity.getString(R.string.invalidCredential), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));

        Fixtures.register(activity, "idle@example.com", Fixtures.HCP_PASSWORD);
        Fixtures.login(activity, "idle@example.com", Fixtures.HCP_PASSWORD);
        // The dialog text doubles as the failure message, so a mismatch shows the text that was
        // actually shown.
        assertTrue(Fixtures.dialogText(), Fixtures.dialogText().contains("not activated"));
        Fixtures.clickDialog(activity.getString(R.string.ok));
        // Dismissing the message leaves the user on the second registration step.
        assertEquals("USER_REGISTRATION_PHASE2", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());

        Fixtures.login(activity, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
        // A first login asks for a PIN to be set before the account page is shown.
        assertNotNull("PIN set-up", Fixtures.pinScreen(activity));
        Fixtures.setPin(activity);
        assertEquals("MY_ACCOUNT", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        UserAccountDataBaseHandler account = new UserAccountDataBaseHandler(activity);
        assertTrue(account.isLoggedIn());
        assertEquals(Fixtures.HCP_EMAIL, account.getEmailAddress());
        assertEquals(Fixtures.QUESTION_ID, account.getSecurityQuestion().questionId);
        // The HCP password is also kept by AfDataCommonDbManager, separate from the account
        // handler.
        assertEquals(Fixtures.HCP_PASSWORD, new AfDataCommonDbManager(activity).getHcpPassword());
    }
}
