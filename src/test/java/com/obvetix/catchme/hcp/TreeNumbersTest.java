/*
 * Checks that tree numbers order the TOC rows when all are expanded and collapsed. It opens
 * content at tree number 1.3, swipes once, and checks the navigation labels. Its next and back
 * buttons then move from one section to another.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Tree numbers order the TOC rows and the pages; a section's next and back buttons move by sections. */
@RunWith(RobolectricTestRunner.class)
public class TreeNumbersTest {

    @Test
    public void treeNumbersOrderTheTocAndThePages() {
        MainActivity a = Launch.start(false);
        StartTest.clickBar(a, "TOC_VIEW");
        // The header icon expands every section; clicking it again collapses to the three
        // top-level rows.
        Fixtures.clickHeader(a, "OPE_EXPAND_COPPASE");
        assertEquals(Arrays.asList("1 Basics of atrial fibrillation", "1.1 Definition", "1.2 Epidemiology", "1.3 Diagnosis",
                "2 Stroke prevention", "2.1 Stroke risk", "2.2 Bleeding risk", "2.3 Oral anticoagulation",
                "3 Symptom control", "3.1 Symptom assessment", "3.2 Rate control", "3.3 Rhythm control"), Fixtures.tocRows(a));
        Fixtures.clickHeader(a, "OPE_EXPAND_COPPASE");
        assertEquals(3, Fixtures.tocRows(a).size());

        // 1.3, Diagnosis, is the last page of section 1, so one swipe forward crosses into 2.1.
        a.onViewLoad(new Target("CONTENT_VIEW", "1.3"));
        Launch.settle();
        ViewPager pager = a.findViewById(R.id.viewpagerWebview);
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        Launch.settle();
        assertEquals("Stroke prevention > Stroke risk", Fixtures.navLabels(a));
        // Next from 2.1 skips the rest of section 2 and lands on 3.1.
        Fixtures.clickNav(a, 0, R.id.imgNext);
        assertEquals("Symptom control > Symptom assessment", Fixtures.navLabels(a));
        // Back from 3.1 lands on 2.3, the last page of section 2, not on its first.
        Fixtures.clickNav(a, 0, R.id.imgBack);
        assertEquals("Stroke prevention > Oral anticoagulation", Fixtures.navLabels(a));
    }
}
