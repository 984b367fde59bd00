/*
 * Builds the home screen from the cached HomeScreenBehavior. init finds the toolbar and the button
 * container, initializeData fetches the behaviour, setDrawConfig builds the header bar, and
 * setInitConfig adds one button per home item. Header items and buttons both pass their Target to
 * the host activity through eventInterface, which is captured in onAttach. When the behaviour
 * could not be loaded, both the header bar and the buttons are skipped.
 */
package com.obvetix.catchme.hcp.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.hcp.R;

/**
 * The first screen (HOME_VIEW): one button per target of the home behaviour file, each handed to
 * the host activity.
 */
@RequiresPresenter(presenter = HomeScreenPresenter.class, viewId = "HOME_VIEW")
public class HomeScreenFragment extends MVPFragment<HomeScreenPresenter> {

    private Toolbar toolbar;
    private LinearLayout homeItemsContainer;

    private HomeScreenBehavior behavior;

    private TabletViewEventInterface eventInterface;

    public static HomeScreenFragment newInstance() {
        HomeScreenFragment fragment = new HomeScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Instance restored from the navigation history
    public static HomeScreenFragment getInstance() {
        HomeScreenFragment fragment = new HomeScreenFragment();
        // This flag is the only difference from newInstance.
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return super.onCreateView(inflater.inflate(R.layout.fragment_home_screen, container, false));
    }

    @Override
    public void init(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.main_toolbar);
        homeItemsContainer = (LinearLayout) view.findViewById(R.id.homeItemsContainer);
    }

    @Override
    public void initializeData() {
        // This is null when the behaviour file cannot be read or parsed. setDrawConfig and
        // setInitConfig both check for that.
        behavior = HomeScreenBehavior.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        if (behavior == null) {
            return;
        }
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    @Override
    public void setInitConfig() {
        // Clearing first stops a repeated call from adding a second set of buttons. It runs before
        // the null check, so a missing behaviour leaves the container empty.
        homeItemsContainer.removeAllViews();
        if (behavior == null) {
            return;
        }
        // Buttons are added in list order, so the file's order is the order on screen.
        for (TopHeaderBehavior.TopHeaderBarItem item : behavior.getHomeItemList()) {
            Button button = new Button(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The button's text and styling come entirely from the item's TextViewBehavior.
            item.getTextViewBehavior().apply(button);
            // The target is captured on each pass of the loop, so every button loads its own
            // item's target.
            final Target target = item.getTarget();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventInterface.onViewLoad(target);
                }
            });
            homeItemsContainer.addView(button);
        }
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException here if the host does not implement
        // TabletViewEventInterface. Clicks are only safe after this has run.
        eventInterface = (TabletViewEventInterface) context;
    }
}
