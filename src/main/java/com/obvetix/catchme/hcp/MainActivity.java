/*
 * Routes view requests into a master slot and a details slot on tablets, or into the master slot
 * alone on phones. onViewLoad is the entry point for bottom-bar, table-of-contents and toolbar
 * clicks. It picks the tablet or mobile path, and onLoadMasterView and onLoadDetailsView load
 * fragments while remembering the last target in each slot, so duplicate loads are skipped. On
 * resume and on configuration change, the remembered targets are replayed into the layout for the
 * current mode without animation. The lifecycle also opens the database in onStart and closes it
 * in onStop, loads medications while started, and saves and reads navigation history.
 */
package com.obvetix.catchme.hcp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.brimemex.utility.utils.io.FontsOverride;
import com.brimemex.utility.utils.mvp.view.FragmentChangeListener;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.content_view.ContentNode;
import com.obvetix.catchme.catchme_common.content_view.ContentView;
import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.history.HistoryDataBaseHandler;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationReaderAsync;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.splash_screen.SplashScreenFragment;
import com.obvetix.catchme.catchme_common.toc.ContentTocItemNode;
import com.obvetix.catchme.catchme_common.toc.TocFragment;
import com.obvetix.catchme.catchme_common.toc.ToolTocItemNode;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class MainActivity extends AppCompatActivity implements
        TabletViewEventInterface, BottomBarFragment.BottomBarItemClickListener, ContentView.ContentViewPageChangeListener, TocFragment.TocItemClickListener, FragmentChangeListener
{
    private static final String TAG = "MainActivity/testing";
    AppInfo appInfo;
    CompositeDisposable disposables;

    /**
     * Last targets loaded into the master and details slots; their ids are compared to skip
     * repeated loads, and they are replayed when the layout mode changes.
     */
    private Target currentMasterViewTarget;
    private Target currentDetailsViewTarget;
    private int previousOrientation;
    /**
     * True only while handleCurrentlyDisplayedViews replays views; every loadView call passes it,
     * so loads made during a replay can be told apart.
     */
    private boolean onOrientaionChange;
    private String nextViewId;

    private String activeViewId;

    /**
     * Set only for the duration of onBottomBarHistoryItemClick, so the slot whose id matches is
     * loaded from historyPiece instead of from a plain target.
     */
    private boolean historyButtonEvent;
    private HistoryPiece historyPiece;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // App info is updated before the layout is prepared, and the app-open count goes up once
        // per activity creation.
        updateInitialConfig();
        prepareInitialLayout();
    }


    private void updateInitialConfig()
    {
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Helvetica-condensed-oblique.ttf");
        //init appInfo
        appInfo = new AppInfo(this);
        appInfo.setAppType(getResources().getInteger(R.integer.appType));

        appInfo.incrementAppOpenCount();
    }

    @Override
    protected void onStart()
    {
        // A fresh CompositeDisposable is needed on each start, because onStop disposes the old
        // one, and a disposed composite immediately disposes anything added to it.
        disposables = new CompositeDisposable();
        // The database is opened before the medication load begins, and onStop closes it.
        AfDbCommon.openToWrite(this);
        super.onStart();

        MedicationReaderAsync medicationReaderAsync = new MedicationReaderAsync(this);
        // The load's subscription is tracked so that onStop can cancel it if it is still running.
        disposables.add(medicationReaderAsync.loadMedications());
    }

    @Override
    protected void onStop()
    {
        AfDbCommon.close();
        super.onStop();

        disposables.dispose();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Replays the remembered targets for the current mode, since the device mode may have
        // changed while the activity was not in front.
        handleCurrentlyDisplayedViews();

        HistoryDataBaseHandler dataBaseHandler = new HistoryDataBaseHandler(this, false);
        // Reads back navigation history through the same handler type that onPause uses to save
        // it.
        dataBaseHandler.getHistory();
    }


    private void showInitailViews()
    {
        // The splash fragment fills the whole content area, and HOME_VIEW is then requested; both
        // branches request the same target because onViewLoad does the tablet/phone split itself.
        FragmentLoader.loadFragment(this, android.R.id.content, SplashScreenFragment.newInstance());

        if (DeviceInfo.isDeviceInTabletMode(this))
        {
            onViewLoad(new Target("HOME_VIEW", ""));
        }
        else
        {
            onViewLoad(new Target("HOME_VIEW", ""));
        }

        // The bottom bar is loaded after the first view request.
        com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.loadBottomBar(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        previousOrientation = newConfig.orientation;
        // A rotation can switch between tablet and phone layouts, so the current views are
        // replayed for the new mode.
        handleConfigurationChangeForTablet(newConfig);
    }

    private void handleConfigurationChangeForTablet(Configuration newConfiguration)
    {
        //handles the case when the orientation changes
        handleCurrentlyDisplayedViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // With no scheduler given, subscribing runs the history save on the calling thread before
        // onPause returns.
        Completable createCompletable = Completable.create(emitter -> {
            HistoryDataBaseHandler baseHandler = new HistoryDataBaseHandler(this, false);
            baseHandler.saveHistory();

            emitter.onComplete();
        });
        createCompletable.subscribe();
    }

    /**
     * Shows or hides the second pane by mode and replays any remembered targets before the initial
     * views load. On first launch both targets are null, so the replay loads nothing and only
     * HOME_VIEW and the bottom bar appear.
     */
    public void prepareInitialLayout()
    {
        if (DeviceInfo.isDeviceInTabletMode(this))
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.showSlaveView(this);

            onPreparingTabletView();
        }
        else
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.hideSlaveView(this);

            onPreparingMobileView();
        }

        showInitailViews();

    }

    private void handleCurrentlyDisplayedViews()
    {
        // Raised around the replay so every load it triggers is flagged as a reload, then cleared
        // so normal navigation is not.
        onOrientaionChange = true;
        if (DeviceInfo.isDeviceInTabletMode(this))
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.showSlaveView(this);
            // The static noAnimation flag is raised only around the replay, so replayed fragments
            // appear without animation while later navigation still animates.
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.noAnimation = true;
            onPreparingTabletView();
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.noAnimation = false;
        }
        else
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.hideSlaveView(this);
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.noAnimation = true;
            onPreparingMobileView();
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.noAnimation = false;
        }
        onOrientaionChange = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only to PersonalDataFragment instances; the list is
        // checked for null before iterating.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null)
        {

            for (Fragment fragment : allFragments)
            {
                if (fragment instanceof PersonalDataFragment)
                {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onViewLoad(Target target)
    {

        nextViewId = target.getId();

        if (DeviceInfo.isDeviceInTabletMode(this))
        {
            onTabletViewLoad(target);

        }
        else
        {
            onMobileViewLoad(target);
        }
    }

    @Override
    public void onLoadDetailsView(Target detailsViewTarget)
    {
        // skip reloading the same view unless it may be loaded multiple times
        if (currentDetailsViewTarget != null &&
                currentDetailsViewTarget.getId().equals(detailsViewTarget.getId()) &&
                !FragmentLoader.multiLoadView.contains(detailsViewTarget.getId()))
        {
            return;
        }
        // During a history click, a target whose id matches the history piece is loaded from that
        // piece instead of from the bare target.
        if (historyButtonEvent && historyPiece.viewId.equals(detailsViewTarget.getId()))
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.loadView(historyPiece, this, onOrientaionChange);
        }
        else
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.loadView(detailsViewTarget, this, onOrientaionChange);
        }

        // Recorded after loading, so the next request with the same id is skipped unless
        // multiLoadView contains it.
        currentDetailsViewTarget = detailsViewTarget;
    }

    @Override
    public void onLoadMasterView(Target masterViewTarget)
    {
        // skip reloading the same view unless it may be loaded multiple times
        if (currentMasterViewTarget != null &&
                currentMasterViewTarget.getId().equals(masterViewTarget.getId()) &&
                !FragmentLoader.multiLoadView.contains(masterViewTarget.getId()))
        {
            return;
        }

        if (historyButtonEvent && historyPiece.viewId.equals(masterViewTarget.getId()))
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.loadView(historyPiece, this, onOrientaionChange);
        }
        else
        {
            com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.loadView(masterViewTarget, this, onOrientaionChange);
        }

        currentMasterViewTarget = masterViewTarget;
    }

    @Override
    public void onPreparingMobileView()
    {
        // Phones have only the master slot, so a details target left from tablet mode is reloaded
        // through onViewLoad, which on a phone loads it as the master view. The details slot is
        // then cleared; for example, a tablet showing USER_GUIDE in details shows USER_GUIDE as
        // the main view after switching.
        if (currentDetailsViewTarget != null)
        {
            onViewLoad(currentDetailsViewTarget);
        }
        currentDetailsViewTarget = null;
    }

    @Override
    public void onPreparingTabletView()
    {
        if (currentMasterViewTarget != null)
        {
            // Clears the last master view so its reload is not dropped as a duplicate, then
            // reloads it.
            Target masterViewTarget = currentMasterViewTarget;
            currentMasterViewTarget = null;
            onViewLoad(masterViewTarget);
        }
    }

    @Override
    public void onMobileViewLoad(Target target)
    {
        onLoadMasterView(target);
    }

    @Override
    public void onTabletViewLoad(Target target)
    {
        // Ids in detailsViewList go to the details slot, and the master slot then gets the mapped
        // master view. If there is no mapping, the master slot gets HOME_VIEW only when nothing is
        // loaded there yet, so an unmapped details view keeps the current master. Any other id
        // becomes the master view, with USER_GUIDE in the details slot.
        if (FragmentLoader.detailsViewList.contains(target.getId()))
        {
            onLoadDetailsView(target);
            String currentMasterViewTargetId = FragmentLoader.mapDetailsToMaster.get(target.getId());
            if (currentMasterViewTargetId != null)
            {
                onLoadMasterView(new Target(currentMasterViewTargetId, ""));
            }
            else if (currentMasterViewTarget == null)
            {
                onLoadMasterView(new Target("HOME_VIEW"));
            }
        }
        else
        {
            onLoadMasterView(target);
            // If USER_GUIDE is already showing, the duplicate check in onLoadDetailsView skips
            // this reload.
            onLoadDetailsView(new Target("USER_GUIDE"));
        }
    }


    @Override
    public void onBottomBarItemClick(Target target)
    {
        onViewLoad(target);
    }

    @Override
    public void onBottomBarHistoryItemClick(HistoryPiece historyPiece)
    {
        // The flags hold only during the synchronous onViewLoad call and are cleared afterwards,
        // so later loads ignore this history piece.
        historyButtonEvent = true;
        this.historyPiece = historyPiece;
        onViewLoad(new Target(historyPiece.viewId));
        historyButtonEvent = false;
        this.historyPiece = null;
    }

    @Override
    public void onContentViewPageChange(ContentNode node)
    {
        TocFragment tocFragment = (TocFragment) com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.findFragmentByTagName(this, "TOC_VIEW");

        if (!DeviceInfo.isDeviceInTabletMode(this))
        {
            // On phones, the visited page's number tree is stored in TocFragment's static
            // activeItemNumTree.
            TocFragment.activeItemNumTree = node.getNumTree();
        }
    }

    @Override
    public void onContentTocItemClick(ContentTocItemNode contentTocItemNode)
    {
        HistoryManager.getInstance().setInPageLink(true);

        ContentView contentView = (ContentView) com.obvetix.catchme.hcp.fragment_ope.FragmentLoader.findFragmentByTagName(this, "CONTENT_VIEW");
        // On a tablet with a content view already present, the page loads in place; otherwise
        // CONTENT_VIEW is requested with the node's string as its argument.
        if (contentView != null && DeviceInfo.isDeviceInTabletMode(this))
        {
            contentView.loadContentPage(contentTocItemNode.toString(), getString(R.string.guidelineName));
        }
        else
        {
            onViewLoad(new Target("CONTENT_VIEW", contentTocItemNode.toString()));
        }
    }

    @Override
    public void onToolTocItemClick(ToolTocItemNode toolTocItemNode)
    {
        HistoryManager.getInstance().setInPageLink(true);
        // Tool pages open in INTERACTIVE_BROWSER, with the HTML page name and "false" as its two
        // arguments.
        onViewLoad(new Target("INTERACTIVE_BROWSER", new String[]{toolTocItemNode.htmlPage, "false"}));
    }

    @Override
    public void onFragmentChange()
    {
        // The bottom-bar selection follows the master slot's view id; nothing changes while no
        // master view has loaded.
        if (currentMasterViewTarget != null)
        {
            BottomBarFragment.SELECTED_ITEM = currentMasterViewTarget.getId();
            BottomBarFragment fragment = BottomBarFragment.findBottomBarFragment(this);
            fragment.resetViewSelection();
        }
    }
}
