/*
 * Checks the app PIN on restart against the local test server. restart finishes the activity,
 * starts a new one and asserts that the PIN screen asks for the app PIN, so every use of it also
 * checks that a PIN is still set. The test first gets past the PIN with a wrong value and then the
 * right one. It then restarts again and takes the forgotten-PIN path.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PIN set after login is asked on the next start; a wrong one is refused; a forgotten one logs out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class PinAccessTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    private static MainActivity restart(MainActivity activity) {
        activity.finish();
        Launch.settle();
        MainActivity restarted = Launch.start(false);
        assertEquals(restarted.getString(R.string.enterYourAppPin), ((TextView) Fixtures.pinScreen(restarted).getView()
                .findViewById(R.id.textViewPinMessage)).getText().toString());
        return restarted;
    }

    @Test
    public void asksThePinOnStartRefusesAWrongOneAndLogsOutWhenItIsForgotten() throws Exception {
        // The fixture's logged-in HCP has to leave a PIN set, or restart's own check fails.
        MainActivity activity = restart(Fixtures.loggedInHcp(false));
        Fixtures.typePin(activity, "9999");
        // The PIN screen is still shown after the wrong value.
        assertNotNull("wrong PIN refused", Fixtures.pinScreen(activity));
        Fixtures.typePin(activity, Fixtures.PIN);
        assertNull("PIN accepted", Fixtures.pinScreen(activity));

        activity = restart(activity);
        // The forget action is on the PIN screen's own view, and its confirmation is accepted with
        // the continue button.
        Fixtures.click(Fixtures.pinScreen(activity).getView(), R.id.buttonForgetPin);
        assertEquals(activity.getString(R.string.forgetPinConfirmMsg), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.continueBtn));
        assertNull(Fixtures.pinScreen(activity));
        assertEquals("USER_LOGIN", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        assertFalse(new UserAccountDataBaseHandler(activity).isLoggedIn());
        // The forgotten-PIN path clears the PIN as well as the login.
        assertFalse(new SecuredPreference(activity).isLoginPinSet());
    }
}
