/*
 * Runs on the tablet layout (Launch.start(true)). It opens the TOC from the bar, expands chapter 3
 * and picks two of its leaves in turn. It checks that the TOC stays in the master pane while each
 * page goes into the details pane, and that the second leaf reuses the same page fragment.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guideline on a tablet: the TOC stays beside the page; another leaf loads into the same page view. */
@RunWith(RobolectricTestRunner.class)
public class GuidelineTabletTest {

    @Test
    public void tabletShowsTheTocBesideThePage() {
        MainActivity a = Launch.start(true);
        StartTest.clickBar(a, "TOC_VIEW");
        // Clicking the chapter row expands it, so its numbered leaves become rows that can be
        // clicked.
        Fixtures.clickRow(a, R.id.listInformationToc, "3 Symptom control");
        Fixtures.clickRow(a, R.id.listInformationToc, "3.2 Rate control");
        assertEquals("TOC_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        Fragment content = StartTest.shown(a, R.id.layoutDetailsViewContainer);
        assertEquals("CONTENT_VIEW", content.getTag());
        assertEquals("Symptom control > Rate control", Fixtures.navLabels(a));
        Fixtures.clickRow(a, R.id.listInformationToc, "3.3 Rhythm control");
        // assertSame requires the same fragment instance: a second leaf loads into the existing
        // page view instead of replacing the fragment.
        assertSame(content, StartTest.shown(a, R.id.layoutDetailsViewContainer));
        assertEquals("Symptom control > Rhythm control", Fixtures.navLabels(a));
    }
}
