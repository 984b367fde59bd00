/*
 * Opens a tool from the tools tab of the TOC and checks the interactive browser's title and page.
 * It also checks that the page's data hook is called once loading finishes. Following the page's
 * flipView link shows the tool's older page in the ViewAnimator, and flipping again shows the
 * tool.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A tool opens from the tools list; a tool with a PDF flips to it and back. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void toolOpensAndFlipsToItsPdf() {
        MainActivity a = Launch.start(false);
        StartTest.clickBar(a, "TOC_VIEW");
        a.findViewById(R.id.btnToolTab).performClick();
        Launch.settle();
        // Chosen by the row's visible label, the same text expected as the page title.
        Fixtures.clickRow(a, R.id.listInformationToc, "Bleeding risk score (HAS-BLED)");
        assertEquals("INTERACTIVE_BROWSER", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertEquals("Bleeding risk score (HAS-BLED)", ((TextView) a.findViewById(R.id.textViewPageTitle)).getText());
        WebView tool = Fixtures.webView(a, "interactive_0000941.html");
        Fixtures.finishLoading(tool);
        // Once loaded, the tool is given an empty argument to loadDataFile.
        assertEquals("javascript:loadDataFile('')", Shadows.shadowOf(tool).getLastLoadedUrl());

        // The link is followed as if clicked in the page, since Robolectric runs no page script.
        Fixtures.follow(tool, "flipView");
        WebView pdf = Fixtures.webView(a, "interactive_0000941-old.html");
        Fixtures.finishLoading(pdf);
        ViewAnimator sides = a.findViewById(R.id.viewAnimatorInteractive);
        // The animator's current child is the WebView of the older page, not a copy.
        assertEquals(pdf, sides.getCurrentView());
        Fixtures.follow(pdf, "flipView");
        Fixtures.finishLoading(tool);
        // Flipping back reuses the first WebView.
        assertEquals(tool, sides.getCurrentView());
    }
}
