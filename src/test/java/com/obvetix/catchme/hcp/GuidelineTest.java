/*
 * Runs on the phone layout. It expands a chapter of the TOC, opens a leaf and steps forward and
 * back with the navigation arrows. It then follows two links inside the page: an abbr_ link, which
 * shows a popup, and a ref_ link, which opens another page.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The TOC tree expands; a leaf opens its page; next and back move through the pages; abbreviation and ref_ links. */
@RunWith(RobolectricTestRunner.class)
public class GuidelineTest {

    @Test
    public void browseFromTheTocThroughThePages() {
        MainActivity a = Launch.start(false);
        StartTest.clickBar(a, "TOC_VIEW");
        Fixtures.clickRow(a, R.id.listInformationToc, "2 Stroke prevention");
        // Only chapter 2 is expanded, so its three leaves sit between it and chapter 3, while
        // chapter 1 stays collapsed.
        assertEquals(Arrays.asList("1 Basics of atrial fibrillation", "2 Stroke prevention", "2.1 Stroke risk",
                "2.2 Bleeding risk", "2.3 Oral anticoagulation", "3 Symptom control"), Fixtures.tocRows(a));
        Fixtures.clickRow(a, R.id.listInformationToc, "2.1 Stroke risk");
        // On a phone the page replaces the TOC in the master pane; there is no details pane beside
        // it.
        assertEquals("CONTENT_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertEquals("Stroke prevention > Stroke risk", Fixtures.navLabels(a));
        Fixtures.clickNav(a, 1, R.id.imgNext);
        // Next moves from 2.1 to the following leaf, 2.2, in the same chapter; Back then returns
        // to 2.1.
        assertEquals("Stroke prevention > Bleeding risk", Fixtures.navLabels(a));
        Fixtures.clickNav(a, 1, R.id.imgBack);
        assertEquals("Stroke prevention > Stroke risk", Fixtures.navLabels(a));

        // Links are followed on the WebView that shows af_stroke_risk.html, the page for 2.1.
        WebView page = Fixtures.webView(a, "af_stroke_risk.html");
        Fixtures.follow(page, "abbr_TIA");
        // The abbreviation appears in the most recent popup window, whose content view is a
        // TextView holding the expanded term.
        assertEquals("Transient ischaemic attack", ((TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getText().toString());
        Fixtures.follow(page, "ref_af_anticoagulation");
        // The ref_ link opens the leaf it names, 2.3, and the navigation label follows it.
        assertEquals("Stroke prevention > Oral anticoagulation", Fixtures.navLabels(a));
    }
}
