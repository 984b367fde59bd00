/*
 * Searches the bundled pages from the bottom bar's search view and checks the listed result
 * labels. Tapping a result moves the content pager to that page, shown by the navigation labels.
 * Once the page finishes loading, the searched word is handed to the page's letSearch script.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

/** A word found in the pages lists them; a result opens its page with the word marked. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void resultOpensThePageWithTheWordMarked() {
        MainActivity a = Launch.start(false);
        StartTest.clickBar(a, "SEARCH_VIEW");
        // LVEF matches two pages; the row at index 1 is Rate control, which the next lines open.
        assertEquals(Arrays.asList("Diagnosis", "Rate control"), Fixtures.search(a, "LVEF"));
        RecyclerView results = a.findViewById(R.id.listSearch);
        results.getChildAt(1).findViewById(R.id.textSearchLabel).performClick();
        Launch.settle();
        assertEquals("Symptom control > Rate control", Fixtures.navLabels(a));
        WebView page = Fixtures.webView(a, "af_rate_control.html");
        // The letSearch call is checked only after the pager's page has finished loading.
        Fixtures.finishLoading(a.findViewById(R.id.viewpagerWebview));
        assertEquals("javascript:letSearch('LVEF')", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** Matching ignores case; an empty field lists nothing; a quote in the word is escaped for the page's script. */
    @Test
    public void matchingRules() {
        MainActivity a = Launch.start(false);
        StartTest.clickBar(a, "SEARCH_VIEW");
        assertEquals(Arrays.asList("Diagnosis", "Rate control"), Fixtures.search(a, "lvef"));
        assertEquals(Collections.emptyList(), Fixtures.search(a, ""));
        // The apostrophe in patient's matches only the Stroke risk page.
        assertEquals(Arrays.asList("Stroke risk"), Fixtures.search(a, "patient's"));
        ((RecyclerView) a.findViewById(R.id.listSearch)).getChildAt(0).findViewById(R.id.textSearchLabel).performClick();
        Launch.settle();
        WebView page = Fixtures.webView(a, "af_stroke_risk.html");
        Fixtures.finishLoading(a.findViewById(R.id.viewpagerWebview));
        // The Java literal gives letSearch('patient\'s'), so the apostrophe does not close the
        // script's string.
        assertEquals("javascript:letSearch('patient\\'s')", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
