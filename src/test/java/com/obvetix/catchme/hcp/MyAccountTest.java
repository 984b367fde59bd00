/*
 * Walks through the account screen of a logged-in HCP against the local test server. The login id
 * is checked, the logout confirmation is accepted and its local effects are checked. A fresh login
 * and PIN then reach the delete action. The final login attempt shows that the account is gone on
 * the server, not only on the device.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MY_ACCOUNT shows the login id; log out clears the user's data; delete account removes it on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class MyAccountTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void showsTheLoginIdLogsOutAndDeletesTheAccount() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        assertEquals(Fixtures.HCP_EMAIL, ((TextView) Fixtures.screen(activity).findViewById(R.id.textViewLoginIdDisplay))
                .getText().toString());
        Fixtures.click(Fixtures.screen(activity), R.id.btnLogout);
        assertEquals(activity.getString(R.string.doYouReallyWantToLogout), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.yes));
        assertEquals("USER_LOGIN", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        // The handler is created after the logout, so what it reports comes from the stored
        // account state.
        UserAccountDataBaseHandler account = new UserAccountDataBaseHandler(activity);
        assertFalse(account.isLoggedIn());
        assertEquals(null, account.getEmailAddress());
        assertFalse(new SecuredPreference(activity).isLoginPinSet());

        // Logout cleared both the login and the PIN, so both are set again before the delete
        // button can be reached.
        Fixtures.login(activity, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
        Fixtures.setPin(activity);
        Fixtures.click(Fixtures.screen(activity), R.id.buttonDeleteAccount);
        assertEquals(activity.getString(R.string.userAccountDeleteConfirmationMsg), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.delete));
        // The deletion notice is still open while the login screen already shows behind it; it is
        // closed only after these checks.
        assertEquals(activity.getString(R.string.userAccountDeleted), Fixtures.dialogText());
        assertEquals("USER_LOGIN", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        assertFalse(account.isLoggedIn());
        Fixtures.clickDialog(activity.getString(R.string.ok));
        Fixtures.login(activity, Fixtures.HCP_EMAIL, Fixtures.HCP_PASSWORD);
        // The same credentials that logged in above are now refused.
        assertEquals(activity.getString(R.string.invalidCredential), Fixtures.dialogText());
    }
}
