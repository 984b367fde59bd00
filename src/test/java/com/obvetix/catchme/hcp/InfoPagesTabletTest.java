/*
 * Runs on the tablet layout. It opens the info screen, then the imprint, which goes into the
 * details pane beside it. Support, opened after that, replaces the master pane. After a jump to
 * the TOC, going back through history must show support in the master pane again.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvetix.catchme.catchme_common.imprint.ImprintFragment;
import com.obvetix.catchme.catchme_common.support.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The info pages on a tablet: the imprint opens beside the info screen; support after it opens in the master pane, also from history. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTabletTest {

    @Test
    public void supportAfterImprintShowsSupport() {
        MainActivity a = Launch.start(true);
        StartTest.clickBar(a, "INFO_SCREEN_VIEW");
        Fixtures.clickText(a, R.id.infoItemsContainer, "Imprint");
        // The info screen keeps the master pane while the imprint fills the details pane.
        assertEquals("INFO_SCREEN_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertTrue(StartTest.shown(a, R.id.layoutDetailsViewContainer) instanceof ImprintFragment);
        Fixtures.clickText(a, R.id.infoItemsContainer, "Support");
        // Support does not go beside the info screen as the imprint did: it takes over the master
        // pane.
        assertTrue(StartTest.shown(a, R.id.layoutMasterViewContainer) instanceof SupportFragment);
        Fixtures.webView(a, "Support/Html/support.html");
        StartTest.clickBar(a, "TOC_VIEW");
        // HISTORY_PREVIOUS from the TOC restores the support page in the master pane.
        StartTest.clickBar(a, "HISTORY_PREVIOUS");
        assertTrue(StartTest.shown(a, R.id.layoutMasterViewContainer) instanceof SupportFragment);
    }
}
