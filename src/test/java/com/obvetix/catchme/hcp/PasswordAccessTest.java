/*
 * Loads the password access view by its target on an activity started against the local test
 * server. Verify is pressed first with no password and then with a wrong one. Only the second
 * press raises a toast, and neither press lets the app start or leaves the view.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.ApplicationClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** PASSWORD_ACCESS_VIEW by its view id; the password file can't be had (appPasswordUrl), so every password is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.PostingResultReceiver.class)
public class PasswordAccessTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        Fixtures.stopServer();
    }

    @Test
    public void refusesThePasswordWhenTheFileCannotBeRead() throws Exception {
        MainActivity activity = Fixtures.start(false);
        activity.onViewLoad(new Target("PASSWORD_ACCESS_VIEW", ""));
        Launch.settle();
        assertEquals("PASSWORD_ACCESS_VIEW", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
        View screen = Fixtures.screen(activity);
        Fixtures.click(screen, R.id.btnVerify);
        // No toast has been shown at all yet, so the latest toast text is null.
        assertNull("an empty password is not checked", ShadowToast.getTextOfLatestToast());
        Fixtures.type(screen, R.id.editAccessPassword, "guess");
        Fixtures.click(screen, R.id.btnVerify);
        // The toast text is compared literally, not through a string resource.
        assertEquals("Wrong Password!", ShadowToast.getTextOfLatestToast());
        assertFalse(((ApplicationClass) activity.getApplication()).appStart);
        assertEquals("PASSWORD_ACCESS_VIEW", StartTest.shown(activity, R.id.layoutMasterViewContainer).getTag());
    }
}
