/*
 * Changes the HCP's password on the CHANGE_PASSWORD form, then proves the change by logging out
 * and in again with the new password. The form is submitted three times: with no security answer,
 * with a wrong one, and with the answer set at activation. Each attempt's dialog is read and then
 * closed.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CHANGE_PASSWORD, opened from MY_ACCOUNT's header, with the old password and the security answer; the next login
 * takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class ChangePasswordTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void changesThePasswordWithTheSecurityAnswer() throws Exception {
        MainActivity activity = Fixtures.loggedInHcp(false);
        assertEquals("MY_ACCOUNT", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        Fixtures.clickHeader(activity, "CHANGE_PASSWORD");
        View form = activity.getSupportFragmentManager().findFragmentByTag("CHANGE_PASSWORD").getView();
        // The question shown is the one registered under QUESTION_ID at activation.
        assertEquals("What was the name of your first pet?",
                ((TextView) form.findViewById(R.id.textSecurityQuestion)).getText().toString());
        // The empty-answer dialog is asserted without settling, so it is already shown after the
        // click.
        form.findViewById(R.id.btn_reset_code).performClick();
        assertEquals(activity.getString(R.string.pleaseEnterSecurityAnswer), Fixtures.dialogText());
        Fixtures.dialog().dismiss();
        Fixtures.type(form, R.id.editTextSecurityAnswer, "Max");
        Fixtures.type(form, R.id.edit_old_password, Fixtures.HCP_PASSWORD);
        Fixtures.type(form, R.id.edit_new_password, "newpass34");
        Fixtures.type(form, R.id.edit_reenter_new_password, "newpass34");
        Fixtures.click(form, R.id.btn_reset_code);
        // "Max" differs from ANSWER ("Rex"), so the change is refused with this text.
        assertEquals("Security answer is wrong", Fixtures.dialogText());
        Fixtures.dialog().dismiss();
        Fixtures.type(form, R.id.editTextSecurityAnswer, Fixtures.ANSWER);
        Fixtures.click(form, R.id.btn_reset_code);
        assertEquals(activity.getString(R.string.passwordChangedMag), Fixtures.dialogText());
        Fixtures.clickDialog(activity.getString(R.string.ok));
        // After success, the new password is also stored locally.
        assertEquals("newpass34", new AfDataCommonDbManager(activity).getHcpPassword());

        Fixtures.click(Fixtures.screen(activity), R.id.btnLogout);
        Fixtures.clickDialog(activity.getString(R.string.yes));
        Fixtures.login(activity, Fixtures.HCP_EMAIL, "newpass34");
        // The PIN set-up appears only after a successful login, so its presence proves the new
        // password works.
        assertNotNull("logged in: PIN set-up", Fixtures.pinScreen(activity));
    }
}
