/*
 * Starts MainActivity as a phone or a tablet and checks the first screen, pane layout, toolbar
 * icon size and seeded medication catalogue. clickBar navigates by finding a bottom-bar item whose
 * tag targets a view id, and it is shared with the other tests. The history test moves back and
 * forward with the bar's history items. It then destroys the activity and starts again to show
 * that the history is read back.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.utility.utils.history.HistoryManager;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarBehavior;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedListDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (splash, home, bottom bar, medication catalogue; tablet panes) and the history (back and forward). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the fragment currently in the container, or null when there is none.
     */
    static Fragment shown(MainActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Clicks the bottom bar's item for a view id, as the user does. */
    public static void clickBar(MainActivity activity, String id) {
        // Both bar rows are searched, master first, because an item may sit in either row.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.tableRowBottomBarMasterContainer);
        ViewGroup slave = (ViewGroup) activity.findViewById(R.id.tableRowBottomBarSlaveContainer);
        for (ViewGroup row : new ViewGroup[]{bar, slave}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                View item = row.getChildAt(i);
                // Each item's tag is a TabBarItem whose target id names the view it opens.
                if (((BottomBarBehavior.TabBarItem) item.getTag()).target.getId().equals(id)) {
                    item.performClick();
                    // Settling after the click lets the new fragment be in place before the caller
                    // asserts.
                    Launch.settle();
                    return;
                }
            }
        }
        // An item that is absent fails the test with the id it looked for.
        throw new AssertionError("no bar item " + id);
    }

    @Test
    public void phoneStartsOnHomeWithBarAndCatalogue() {
        MainActivity activity = Launch.start(false);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("SPLASH"));
        assertEquals("HOME_VIEW", shown(activity, R.id.layoutMasterViewContainer).getTag());
        // On a phone the details pane is hidden; the tablet test expects it to show the user
        // guide.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutDetailsViewContainer).getVisibility());
        // A count above zero shows that the catalogue was seeded at start-up.
        assertTrue(new MedListDbManager(activity).getMedicationsCount() > 0);

        // The header bar's icons are 40dp square.
        clickBar(activity, "TOC_VIEW");
        View icon = activity.findViewById(R.id.main_toolbar).findViewWithTag("OPE_EXPAND_COPPASE");
        // 40dp in pixels is 40 times the density, rounded; at density 1.5 that is 60.
        assertEquals(Math.round(40 * activity.getResources().getDisplayMetrics().density), icon.getLayoutParams().width);
    }

    @Test
    public void tabletShowsHomeBesideTheUserGuide() {
        MainActivity activity = Launch.start(true);
        assertEquals("HOME_VIEW", shown(activity, R.id.layoutMasterViewContainer).getTag());
        assertEquals("USER_GUIDE", shown(activity, R.id.layoutDetailsViewContainer).getTag());
    }

    @Test
    public void historyMovesBackAndForwardAndSurvivesARestart() {
        MainActivity activity = Launch.start(false);
        clickBar(activity, "TOC_VIEW");
        clickBar(activity, "SEARCH_VIEW");
        assertEquals("SEARCH_VIEW", shown(activity, R.id.layoutMasterViewContainer).getTag());
        // Going back from SEARCH_VIEW lands on TOC_VIEW, the view before it.
        clickBar(activity, "HISTORY_PREVIOUS");
        assertEquals("TOC_VIEW", shown(activity, R.id.layoutMasterViewContainer).getTag());
        clickBar(activity, "HISTORY_NEXT");
        assertEquals("SEARCH_VIEW", shown(activity, R.id.layoutMasterViewContainer).getTag());

        // A restart: the saved history is read back into an empty history.
        Launch.controller.pause().stop().destroy();
        HistoryManager.getInstance().flush();
        Launch.start(false);
        // After the restart, TOC_VIEW is back in the list and there is a previous entry, so the
        // history was restored and not rebuilt from the home screen.
        assertTrue(HistoryManager.getInstance().list.stream().anyMatch(p -> p.viewId.equals("TOC_VIEW")));
        assertTrue(HistoryManager.getInstance().hasPrevious());
    }
}
