/*
 * Builds the app's bottom button bar from the BottomBarBehavior lists and passes button taps to
 * the host activity. After the view is inflated, the configuration is loaded on a background
 * thread, and the bar is then drawn on the UI thread: as one row on phones, or as a master row and
 * a slave row on tablets. onResume and configuration changes redraw the bar once that load has
 * finished. Each button view is tagged with its TabBarItem, which onClick and the selection
 * methods read back. The selected id and the TOC type are static fields, so they outlive any
 * single fragment instance, and the history buttons step through HistoryManager and refresh their
 * icons.
 */
package com.obvetix.catchme.catchme_common.bottombar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.brimemex.utility.utils.generalisedClasses.InitMethodsInterface;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to create the bottom bar
 */
public class BottomBarFragment extends Fragment implements InitMethodsInterface, View.OnClickListener {

    // Singleton
    BottomBarBehavior behavior;

    // Views
    private TableLayout tableMasterBottomBar, tableSlaveBottomBar;
    /**
     * Rows inside the two tables; each draw clears them and refills them with one view per
     * configured item.
     */
    private TableRow tableRowMaster, tableRowSlave;
    /**
     * Icons of the history forward and back buttons, captured during each draw so that
     * updateHistoryButtons can swap their images.
     */
    private ImageView viewHistoryNext, viewHistoryPrev;

    /**
     * The host activity, cast in onAttach; it receives both normal clicks and history clicks.
     */
    private BottomBarItemClickListener bottomBarItemClickListener;

    private LayoutInflater inflater;
    /**
     * Id of the highlighted button. It is static, so it survives redraws and new fragment
     * instances, and it starts as HOME_VIEW.
     */
    public static String SELECTED_ITEM = "HOME_VIEW";
    /**
     * Weight given to each master button on tablets; it is reused when sizing the slave row.
     */
    private float itemWeight;
    /**
     * Sent as the only extra string when the TOC_VIEW button is tapped, for example "1" by
     * default.
     */
    public static int tocType = 1;

    /**
     * Callbacks that the host activity must implement; onAttach casts the context to this type.
     */
    public interface BottomBarItemClickListener {
        void onBottomBarItemClick(Target item);

        void onBottomBarHistoryItemClick(HistoryPiece item);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // FACTORY
    // ----------------------------------------------------------------------------------------------------------------------------------

    public BottomBarFragment() {
    }

    public static BottomBarFragment newInstance() {
        BottomBarFragment fragment = new BottomBarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the fragment by the "BOTTOM_BAR" tag and does nothing if none is found. Enabling
     * re-enables the buttons and reapplies the selection through resetViewSelection. Disabling
     * greys out every button without changing the selection.
     */
    public static void enableBottomBar(AppCompatActivity context, boolean enable) {
        BottomBarFragment barFragment = (BottomBarFragment) context.getSupportFragmentManager().findFragmentByTag("BOTTOM_BAR");
        if (barFragment != null) {
            if (enable)
                barFragment.resetViewSelection();
            else
                barFragment.disableButtons();
        }
    }

    /**
     * Returns null when no fragment carries the "BOTTOM_BAR" tag.
     */
    public static BottomBarFragment findBottomBarFragment(AppCompatActivity context) {
        return (BottomBarFragment) context.getSupportFragmentManager().findFragmentByTag("BOTTOM_BAR");
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // FRAGMENT LIFE CYCLE MANAGEMENT
    // ----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * init must run before initializeData, because the later drawing fills the rows that init
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        init(root);
        initializeData();
        setEvents();
        return root;
    }

    @Override
    public void init(View view) {

        tableMasterBottomBar = (TableLayout) view.findViewById(R.id.tableBottomBarMasterContainer);
        tableSlaveBottomBar = (TableLayout) view.findViewById(R.id.tableBottomBarSlaveContainer);
        tableRowMaster = (TableRow) view.findViewById(R.id.tableRowBottomBarMasterContainer);
        tableRowSlave = (TableRow) view.findViewById(R.id.tableRowBottomBarSlaveContainer);
    }

    @Override
    public void initializeData() {
        // Initialize behaviors
        new Thread(new Runnable() {
            // Building the singleton reads and parses an asset file, so this step runs off the UI
            // thread; only the first call in the process pays that cost.
            @Override
            public void run() {
                // The fragment may already be detached from its activity
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Get the singleton
                behavior = BottomBarBehavior.getInstance(activity);

                // Views may only be changed on the UI thread, so the drawing is posted back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) { // the fragment may have been detached meanwhile
                            setDrawConfig();
                            setInitConfig();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void setInitConfig() {

    }

    /**
     * Chooses the layout through DeviceInfo's tablet check. Both paths dereference behavior, so
     * this must run only after initializeData has set it.
     */
    @Override
    public void setDrawConfig() {
        if (DeviceInfo.isDeviceInTabletMode(getActivity())) {
            drawTabletBottomBar();
        } else {
            drawMobileBottomBar();
        }
    }

    @Override
    public void setEvents() {

    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // ORIENTATION CHANGED
    // ----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The draw methods need behavior, so a rotation that arrives before the background load
        // finishes is skipped. The pending load then draws for whatever configuration is current
        // when it completes.
        if (behavior == null) {
            return;
        }
        if (DeviceInfo.isDeviceInTabletMode(getActivity())) {
            drawTabletBottomBar();
        } else {
            drawMobileBottomBar();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // DRAWS
    // ----------------------------------------------------------------------------------------------------------------------------------


    @Override
    public void onResume() {
        super.onResume();
        // The same guard applies here: a resume can come before the load has finished, and in that
        // case initializeData draws later.
        if (behavior != null) {
            setDrawConfig();
        }
    }

    /**
     * Create Inner BottomBar
     */
    public void drawMobileBottomBar() {

        // Resizes the two tables first, so the single row gets the master space and the slave
        // table gets none.
        setMobileView();

        inflater = getActivity().getLayoutInflater();

        // get bottom bar items
        ArrayList<BottomBarBehavior.TabBarItem> barItems = behavior.getBottomBarMobile();
        Iterator<BottomBarBehavior.TabBarItem> barItemIter = barItems.iterator();
        BottomBarItemHolder fillWeight;

        // Clearing the row avoids duplicate buttons, since this runs again on every resume and
        // rotation.
        tableRowMaster.removeAllViews();

        // add views
        while (barItemIter.hasNext()) {
            BottomBarBehavior.TabBarItem item = barItemIter.next();
            // Inflating with the row as parent but without attaching gives the view TableRow
            // layout params. The tablet draw relies on this when it casts those params to set
            // weights.
            fillWeight = new BottomBarItemHolder(inflater.inflate(R.layout.layout_bottom_bar_item, tableRowMaster, false));
            fillWeight.bottomBarImage.setImageResource(ConstantsPaths.getImageResourceIdFromName(getContext(), item.Image));
            fillWeight.v.setOnClickListener(this);
            fillWeight.v.setTag(item);
            tableRowMaster.addView(fillWeight.v);

            // The ids HISTORY_NEXT and HISTORY_PREVIOUS mark the history buttons; if several items
            // match, the last one in the loop wins.
            if (item.target.getId().equals("HISTORY_NEXT")) {
                viewHistoryNext = fillWeight.bottomBarImage;
            } else if (item.target.getId().equals("HISTORY_PREVIOUS")) {
                viewHistoryPrev = fillWeight.bottomBarImage;
            }

            // Check if it is selected item
            fillWeight.v.setSelected(item.target.getId().equals(SELECTED_ITEM));
        }

        // Update history buttons
        updateHistoryButtons();
    }

    /**
     * Create master and slave bottom bar for tablet mode
     */
    public void drawTabletBottomBar() {

        setTabletView();

        inflater = getActivity().getLayoutInflater();

        // Setup Master
        ArrayList<BottomBarBehavior.TabBarItem> barItems = behavior.getBottomBarMasterTablet();
        Iterator<BottomBarBehavior.TabBarItem> barItemIter = barItems.iterator();
        BottomBarItemHolder fillWeight;

        // The cast happens before the division, so the int resource weight is split in float. For
        // example, a weight of 3 over 4 items gives 0.75 per button rather than 0.
        itemWeight = (float) getResources().getInteger(R.integer.tabletMasterViewContainerWeight) / barItems.size();

        tableRowMaster.removeAllViews();

        while (barItemIter.hasNext()) {
            BottomBarBehavior.TabBarItem item = barItemIter.next();
            fillWeight = new BottomBarItemHolder(inflater.inflate(R.layout.layout_bottom_bar_item, tableRowMaster, false));
            fillWeight.bottomBarImage.setImageResource(ConstantsPaths.getImageResourceIdFromName(getContext(), item.Image));
            // Here the tag is set after addView, unlike in the mobile draw. Both orders work,
            // because nothing reads the tag until a click or a reset.
            fillWeight.v.setOnClickListener(this);
            ((TableRow.LayoutParams) fillWeight.v.getLayoutParams()).weight = itemWeight;
            tableRowMaster.addView(fillWeight.v);
            fillWeight.v.setTag(item);

            if (item.target.getId().equals("HISTORY_NEXT")) {
                viewHistoryNext = fillWeight.bottomBarImage;
            } else if (item.target.getId().equals("HISTORY_PREVIOUS")) {
                viewHistoryPrev = fillWeight.bottomBarImage;
            }

            // Check if it is selected item
            fillWeight.v.setSelected(item.target.getId().equals(SELECTED_ITEM));
        }

        // Setup Slave
        barItems = behavior.getBottomBarDetailsTablet();
        barItemIter = barItems.iterator();

        tableRowSlave.removeAllViews();

        while (barItemIter.hasNext()) {
            BottomBarBehavior.TabBarItem item = barItemIter.next();
            fillWeight = new BottomBarItemHolder(inflater.inflate(R.layout.layout_bottom_bar_item, tableRowSlave, false));
            fillWeight.bottomBarImage.setImageResource(ConstantsPaths.getImageResourceIdFromName(getContext(), item.Image));
            // A spacer is recognised by BLANK_SPACE_BTN appearing in its image name. It still gets
            // the click listener, but onClick does nothing for it apart from the final reset.
            fillWeight.v.setOnClickListener(this);

            // setup blank spaces
            if (item.Image.contains(BottomBarBehavior.BLANK_SPACE_BUTTON)) {

                // weightSum counts how many master-sized slots fit into the slave area. For
                // example, a slave weight of 6 with an itemWeight of 0.75 gives 8 slots.
                float weightSum = getResources().getInteger(R.integer.tabletSlaveViewContainerWeight) / itemWeight;
                // Every other slave item takes one slot. With 3 slave items the spacer therefore
                // gets (8 - 2) × 0.75 = 4.5, and the row totals 4.5 + 2 × 0.75 = 6, so the other
                // slave buttons stay as wide as a master button.
                float occupiedSpace = barItems.size() - 1;
                ((TableRow.LayoutParams) fillWeight.v.getLayoutParams()).weight = (weightSum - occupiedSpace) * itemWeight;
            } else {
                ((TableRow.LayoutParams) fillWeight.v.getLayoutParams()).weight = itemWeight;
            }
            tableRowSlave.addView(fillWeight.v);
            fillWeight.v.setTag(item);

            if (item.target.getId().equals("HISTORY_NEXT")) {
                viewHistoryNext = fillWeight.bottomBarImage;
            } else if (item.target.getId().equals("HISTORY_PREVIOUS")) {
                viewHistoryPrev = fillWeight.bottomBarImage;
            }

            // Check if it is selected item
            fillWeight.v.setSelected(item.target.getId().equals(SELECTED_ITEM));
        }

        // Update history buttons
        updateHistoryButtons();
    }

    /**
     * Set master view
     */
    private void setMobileView() {

        // this disables the slaveView, and gives space to master
        ((LinearLayout.LayoutParams) tableMasterBottomBar.getLayoutParams()).weight = getResources().getInteger(R.integer.tabletViewContainerWeight);
        ((LinearLayout.LayoutParams) tableSlaveBottomBar.getLayoutParams()).weight = 0f;
    }

    /**
     * Set master and slave view.
     */
    private void setTabletView() {

        // Setup views weight
        ((LinearLayout.LayoutParams) tableMasterBottomBar.getLayoutParams()).weight = getResources().getInteger(R.integer.tabletMasterViewContainerWeight);
        ((LinearLayout.LayoutParams) tableSlaveBottomBar.getLayoutParams()).weight = getResources().getInteger(R.integer.tabletSlaveViewContainerWeight);
    }

    /**
     * Remove item selection
     */
    public void resetViewSelection() {

        // History buttons keep their selection here but are enabled again.
        // Children without a tag are skipped.
        for (int i = 0; i < tableRowMaster.getChildCount(); i++) {
            BottomBarBehavior.TabBarItem tabBarItem = (BottomBarBehavior.TabBarItem) tableRowMaster.getChildAt(i).getTag();
            if (tabBarItem != null) {
                tableRowMaster.getChildAt(i).setEnabled(true);
            }

            if (tabBarItem != null && !(tabBarItem.target.getId().equals("HISTORY_PREVIOUS") || tabBarItem.target.getId().equals("HISTORY_NEXT"))) {
                tableRowMaster.getChildAt(i).setSelected(tabBarItem.target.getId().equals(SELECTED_ITEM));
                tableRowMaster.getChildAt(i).setEnabled(true);
            }
        }

        // In phone layout the slave table has zero weight, so its row is updated only in tablet
        // mode.
        if (DeviceInfo.isDeviceInTabletMode(getActivity())) {
            for (int i = 0; i < tableRowSlave.getChildCount(); i++) {
                BottomBarBehavior.TabBarItem tabBarItem = (BottomBarBehavior.TabBarItem) tableRowSlave.getChildAt(i).getTag();

                if (tabBarItem != null) {
                    tableRowSlave.getChildAt(i).setSelected(tabBarItem.target.getId().equals(SELECTED_ITEM));
                    tableRowSlave.getChildAt(i).setEnabled(true);
                }
            }
        }
    }

    /**
     * Disable buttons
     */
    private void disableButtons() {
        // Disables every child, tagged or not, and leaves the selection state unchanged, so a
        // later resetViewSelection restores the same highlight.
        for (int i = 0; i < tableRowMaster.getChildCount(); i++) {
            tableRowMaster.getChildAt(i).setEnabled(false);
        }

        if (DeviceInfo.isDeviceInTabletMode(getActivity())) {
            for (int i = 0; i < tableRowSlave.getChildCount(); i++) {
                tableRowSlave.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Update the images of the history buttons
     */
    public void updateHistoryButtons() {
        // Picks the active or dimmed icon from HistoryManager's hasNext and hasPrevious. It writes
        // to the image views captured by the latest draw, so it must be called after a draw.
        HistoryManager manager = HistoryManager.getInstance();

        // Set the proper drawable for each [prev, next]
        if (manager.hasNext())
            viewHistoryNext.setImageResource(R.mipmap.icon_history_forward1);
        else
            viewHistoryNext.setImageResource(R.mipmap.icon_history_forward0);

        if (manager.hasPrevious())
            viewHistoryPrev.setImageResource(R.mipmap.icon_history_back1);
        else
            viewHistoryPrev.setImageResource(R.mipmap.icon_history_back0);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // LISTENERS
    // ----------------------------------------------------------------------------------------------------------------------------------

    /**
     * On attach, setup the listener for the events
     *
     * @param context is the holding activity to the fragment, delivered by the OS
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BottomBarItemClickListener; any other context makes
        // this cast throw ClassCastException.
        bottomBarItemClickListener = (BottomBarItemClickListener) context;
    }

    /**
     * Listener for a click fired on the item, returns the target
     */
    @Override
    public void onClick(View view) {
        // Get target info
        BottomBarBehavior.TabBarItem tabBarItem = (BottomBarBehavior.TabBarItem) view.getTag();

        // The tag is the TabBarItem set during the draw. A forward tap moves HistoryManager only
        // when hasNext is true and passes the piece on only if it is non-null; otherwise a dialog
        // reports that there is no more history. The icons are refreshed in either case.
        if (tabBarItem.target.getId().equals("HISTORY_NEXT")) {
            // get history piece and return to parent
            HistoryManager manager = HistoryManager.getInstance();
            if (manager.hasNext()) {
                HistoryPiece piece = manager.next();
                if (piece != null)
                    bottomBarItemClickListener.onBottomBarHistoryItemClick(piece);
            } else {
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noMoreHistory));
            }
            updateHistoryButtons();
        } else if (tabBarItem.target.getId().equals("HISTORY_PREVIOUS")) {
            HistoryManager manager = HistoryManager.getInstance();
            if (manager.hasPrevious()) {
                HistoryPiece piece = manager.previous();
                if (piece != null) {
                    // Unlike the forward path, the back path sets HistoryManager's
                    // save-on-history-back flag before notifying the host.
                    HistoryManager.getInstance().setSaveOnHistoryBack(true);
                    bottomBarItemClickListener.onBottomBarHistoryItemClick(piece);
                }
            } else {
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noMoreHistory));
            }
            updateHistoryButtons();
        } else if (!tabBarItem.Image.contains(BottomBarBehavior.BLANK_SPACE_BUTTON)) {
            // The selection is stored before the callback, and resetViewSelection below highlights
            // it. Spacer items are ignored here.
            SELECTED_ITEM = tabBarItem.target.getId();

            // For TOC_VIEW, the target's extras are replaced with the current tocType, for example
            // {"1"}, before the host receives the target.
            if (SELECTED_ITEM.equals("TOC_VIEW")) {
                tabBarItem.target.setExtras(new String[]{String.valueOf(tocType)});
            }
            bottomBarItemClickListener.onBottomBarItemClick(tabBarItem.target);
        }
        // Runs after every tap, including history and spacer taps, so the highlight always matches
        // SELECTED_ITEM and the buttons end up enabled.
        resetViewSelection();
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // HOLDER CLASS
    // ----------------------------------------------------------------------------------------------------------------------------------

    /**
     * Helper class for creating bottom bar items
     */
    class BottomBarItemHolder {
        /**
         * v is the inflated item root that receives the tag, the click listener and the weight;
         * bottomBarImage is its icon view.
         */
        View v;
        ImageView bottomBarImage;

        public BottomBarItemHolder(View v) {
            this.v = v;
            bottomBarImage = (ImageView) v.findViewById(R.id.imgBottomBarItem);
        }
    }
}
