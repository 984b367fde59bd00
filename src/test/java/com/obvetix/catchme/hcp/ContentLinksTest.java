/*
 * Opens guideline page "1.2" and follows its links by calling the WebViewClient's
 * shouldOverrideUrlLoading directly, each href resolved against the page's URL. It checks an
 * external web link, which opens the browser only after an OK dialog, a reference to no known
 * page, a reference to another page, and two tool links, one unknown and one known.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Link kinds of the guideline pages: web links ask before the browser opens; tool links open the tool or say it is wrong. */
@RunWith(RobolectricTestRunner.class)
public class ContentLinksTest {

    @Test
    public void linkKinds() {
        // No login is needed; the content view is loaded by target.
        MainActivity a = Launch.start(false);
        a.onViewLoad(new Target("CONTENT_VIEW", "1.2"));
        Launch.settle();
        WebView page = Fixtures.webView(a, "af_epidemiology.html");
        // true means the client took the link itself instead of letting the WebView load it.
        assertTrue(Fixtures.follow(page, "http://www.example.org"));
        Fixtures.clickDialog("OK");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org", browser.getDataString());

        // A reference to no known page leaves the page shown.
        assertTrue(Fixtures.follow(page, "ref_no_such_page"));
        // The unknown reference is taken but opens nothing, so CONTENT_VIEW stays.
        assertEquals("CONTENT_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());

        Fixtures.follow(page, "ref_af_stroke_risk");
        page = Fixtures.webView(a, "af_stroke_risk.html");
        Fixtures.follow(page, "interactive_0000999");
        // An unknown tool number yields a "Wrong link" toast and no tool.
        assertEquals("Wrong link", ShadowToast.getTextOfLatestToast());
        Fixtures.follow(page, "interactive_0000940");
        Fragment tool = StartTest.shown(a, R.id.layoutMasterViewContainer);
        // A known tool link replaces the page with INTERACTIVE_BROWSER, whose title names the
        // tool.
        assertEquals("INTERACTIVE_BROWSER", tool.getTag());
        assertEquals("Stroke risk score (CHA2DS2-VASc)", ((TextView) tool.getView().findViewById(R.id.textViewPageTitle)).getText());
    }
}
