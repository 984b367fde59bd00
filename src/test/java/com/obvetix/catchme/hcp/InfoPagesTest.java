/*
 * Runs on the phone layout. Views are opened by passing a Target to onViewLoad, as a bar click
 * does, and Launch.settle lets loading and background work finish. The user-guide test follows the
 * pager and its indicator dots. The info test checks the item list and the imprint and support web
 * pages. The actions test reads the intents the activity starts, one per action, and the text of
 * the dialogs it shows.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.imprint.ImprintFragment;
import com.obvetix.catchme.catchme_common.support.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The user guide, the info, imprint and support pages, and the actions that send intents or show the message dialog. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /** The user guide pages through its images; the dot of the page shown is marked. */
    @Test
    public void pagesThroughTheImages() {
        MainActivity a = Launch.start(false);
        // The Target's second argument is the extra text; none is needed here.
        a.onViewLoad(new Target("USER_GUIDE", ""));
        Launch.settle();
        ViewPager pager = a.findViewById(R.id.pagerUserGuide);
        // The user guide has three image pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.shape_selected_pager_dot, dot(a, 0));
        // Jumping to the last page, index 2, must move the selected dot from 0 to 2.
        pager.setCurrentItem(2, true);
        Launch.settle();
        // The pager's last child is expected to be an image whose picture is loaded.
        assertNotNull(((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable());
        assertEquals(R.drawable.shape_pager_dot, dot(a, 0));
        assertEquals(R.drawable.shape_selected_pager_dot, dot(a, 2));
    }

    /**
     * Returns the drawable resource the dot's background was created from, read through the
     * Robolectric shadow, so dots are compared by resource and not by pixels.
     */
    private static int dot(MainActivity a, int page) {
        ViewGroup dots = a.findViewById(R.id.linearPagerIndicatorContainer);
        return shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId();
    }

    /** The info screen lists its items; imprint and support show their pages. */
    @Test
    public void infoImprintAndSupportShowTheirPages() {
        MainActivity a = Launch.start(false);
        a.onViewLoad(new Target("INFO_SCREEN_VIEW", ""));
        Launch.settle();
        // The info items in the order they appear in the container.
        assertEquals(Arrays.asList("My account", "Imprint", "Support", "Feedback", "Tell a friend", "Rate the app"),
                Fixtures.texts(a, R.id.infoItemsContainer));
        Fixtures.clickText(a, R.id.infoItemsContainer, "Imprint");
        assertTrue(StartTest.shown(a, R.id.layoutMasterViewContainer) instanceof ImprintFragment);
        Fixtures.webView(a, "Imprint/Html/impressum.html");
        // On a phone the imprint replaced the info screen, so the info screen is loaded again
        // before support is clicked.
        a.onViewLoad(new Target("INFO_SCREEN_VIEW", ""));
        Launch.settle();
        Fixtures.clickText(a, R.id.infoItemsContainer, "Support");
        assertTrue(StartTest.shown(a, R.id.layoutMasterViewContainer) instanceof SupportFragment);
        Fixtures.webView(a, "Support/Html/support.html");
    }

    /** Feedback, tell a friend, rate the app, external links and the message dialog send what the code builds. */
    @Test
    public void actionsSendTheirIntentsOrShowTheDialog() {
        MainActivity a = Launch.start(false);
        a.onViewLoad(new Target("INFO_SCREEN_VIEW", ""));
        Launch.settle();
        Fixtures.clickText(a, R.id.infoItemsContainer, "Feedback");
        // getNextStartedActivity consumes the next started intent, so each action below is checked
        // against its own intent.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback on the app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Tell a friend runs twice; each time it starts a send with no recipient set and the same
        // subject.
        for (int i = 0; i < 2; i++) {
            Fixtures.clickText(a, R.id.infoItemsContainer, "Tell a friend");
            mail = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("App recommendation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        Fixtures.clickText(a, R.id.infoItemsContainer, "Rate the app");
        // Rating opens the market details URI built from the app's package name.
        assertEquals("market://details?id=com.obvetix.catchme.hcp", shadowOf(a).getNextStartedActivity().getDataString());

        // The external link is given without a scheme; a confirmation dialog comes first.
        a.onViewLoad(new Target("LOAD_EXTERNAL_LINK", "www.example.org"));
        Launch.settle();
        assertEquals("You are about to leave the app. Continue?", Fixtures.dialogText());
        Fixtures.clickDialog("Yes");
        assertEquals("http://www.example.org", shadowOf(a).getNextStartedActivity().getDataString());

        a.onViewLoad(new Target("OK_DIALOG_VIEW", "Saved"));
        Launch.settle();
        // OK_DIALOG_VIEW shows the extra text as the dialog message.
        assertEquals("Saved", Fixtures.dialogText());
    }
}
