/*
 * Walks a new user through registration phase one, phase two with the mailed activation key, and a
 * first login that ends on PIN set-up. The screen is identified at each step by the tag of the
 * fragment in the master container. The tag and fill helpers are package-level so
 * RegistrationChecksTest reuses them.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration phase 1 (USER_REGISTRATION) and 2 (USER_REGISTRATION_PHASE2), then login; the fields' checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class RegistrationTest {
    private static final String EMAIL = "new.hcp@example.com";

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    static String tag(MainActivity activity) {
        // The fragment's tag names the shown view, for example USER_LOGIN; a missing fragment here
        // would throw a NullPointerException instead of failing an assert.
        return StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag();
    }

    static void fill(View form, String email, String password, String rePassword) {
        // The three fields are typed in form order; callers pass blank or mismatched values to
        // provoke each check.
        Fixtures.type(form, R.id.editUsername, email);
        Fixtures.type(form, R.id.editPassword, password);
        Fixtures.type(form, R.id.editRePassword, rePassword);
    }

    @Test
    public void registersActivatesAndLogsIn() throws Exception {
        MainActivity activity = Fixtures.start(false);
        activity.onViewLoad(new Target("USER_LOGIN", ""));
        Launch.settle();
        Fixtures.click(Fixtures.screen(activity), R.id.textRegisterLink);
        assertEquals("USER_REGISTRATION", tag(activity));
        View form = Fixtures.screen(activity);
        fill(form, EMAIL, Fixtures.HCP_PASSWORD, Fixtures.HCP_PASSWORD);
        ((CheckBox) form.findViewById(R.id.checkAgreement)).setChecked(true);
        Fixtures.click(form, R.id.btnCreateAccount);

        assertEquals("USER_REGISTRATION_PHASE2", tag(activity));
        View phase2 = Fixtures.screen(activity);
        // The key is the one the fixture reports as mailed for this address, so phase two is
        // completed with the key that phase one caused to be issued.
        Fixtures.type(phase2, R.id.editTextActivationCode, Fixtures.mailedKey("activation key", EMAIL));
        ((Spinner) phase2.findViewById(R.id.spinnerSecurityQuestion)).setSelection(1);
        // A quote and a backslash in the answer go to the server as they are typed.
        Fixtures.type(phase2, R.id.editTextSecurityAnswer, "\"Rex\" \\ " + Fixtures.ANSWER);
        Fixtures.click(phase2, R.id.btnProceed);
        // This exact text can appear only after the server has accepted the key, the question and
        // the answer.
        assertEquals("Your Account has been created. Take me to login page.", Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));

        assertEquals("USER_LOGIN", tag(activity));
        View login = Fixtures.screen(activity);
        // The login screen arrives with the registered address already filled in, so only the
        // password is typed.
        assertEquals(EMAIL, ((TextView) login.findViewById(R.id.editUsername)).getText().toString());
        Fixtures.type(login, R.id.editPassword, Fixtures.HCP_PASSWORD);
        Fixtures.click(login, R.id.btnLogin);
        // A PIN screen is present only after a successful login.
        assertNotNull("logged in: PIN set-up", Fixtures.pinScreen(activity));
    }
}
