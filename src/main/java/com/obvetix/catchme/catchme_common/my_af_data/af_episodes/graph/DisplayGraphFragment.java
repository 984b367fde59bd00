/*
 * Shows the yearly chart screen: a header bar, a chart area in R.id.frame1 and a year picker in
 * R.id.frame2. initializeData loads the year list and per-year data from AFEpisodesPresenter and
 * starts at the current calendar year, or at index 0 if that year is absent. setDrawConfig then
 * builds the header bar and calls drawGraph. The picker calls drawGraph too, and each call swaps
 * in a new DrawingFragment and a new GraphNavigationFragment for the chosen index. init and
 * initializeData must both run before setDrawConfig, which reads toolBar, behavior and position.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AFEpisodesPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RequiresPresenter(presenter = AFEpisodesPresenter.class, viewId = "")
public class DisplayGraphFragment extends MVPFragment<AFEpisodesPresenter>
        implements GraphNavigationFragment.OnFragmentInteractionListener {
    Toolbar toolBar;
    ArrayList<DataHolder> dataHolderArrayList;
    /**
     * mYear and dataHolderArrayList are read at the same index, so entry i of each must describe
     * the same year.
     */
    String[] mYear;
    int position;
    private static final String ARG_USER_MODE = "userMode";
    private int userMode;
    GraphBehaviour behavior;
    private TabletViewEventInterface eventInterface;

    /**
     * userMode travels in the arguments so that it survives re-creation, and onCreate reads it
     * back.
     */
    public static DisplayGraphFragment newInstance(int userMode) {
        DisplayGraphFragment fragment = new DisplayGraphFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a saved history entry whose data must be the Integer stored by
     * saveHistory, or the cast throws.
     */
    public static DisplayGraphFragment newInstance(HistoryPiece historyPiece) {
        DisplayGraphFragment fragment = new DisplayGraphFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, (Integer) historyPiece.dataObject.data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_graph_view, container, false);
        getPresenter().setContext(getContext());
        return super.onCreateView(view);
    }


    /**
     * The full list and the index are passed so that DrawingFragment can pick the year itself. The
     * picker gets this fragment through setInterface, so it does not depend on its own onAttach
     * lookup. commitAllowingStateLoss lets the swap run even after the activity's state was saved,
     * though such a swap can be lost on restore.
     */
    @Override
    public void drawGraph(int index) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DrawingFragment drawingFragment = new DrawingFragment();

        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("yearData", dataHolderArrayList);
        bundle1.putInt("position", index);
        drawingFragment.setArguments(bundle1);

        fragmentTransaction.replace(R.id.frame1, drawingFragment);

        GraphNavigationFragment graphNavigationFragment = new GraphNavigationFragment();
        graphNavigationFragment.setInterface(this);

        Bundle bundle = new Bundle();
        bundle.putStringArray("yearList", mYear);
        bundle.putInt("position", index);
        graphNavigationFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frame2, graphNavigationFragment);
        fragmentTransaction.commitAllowingStateLoss();


    }


    @Override
    public void init(View inflate) {
        toolBar = (Toolbar) inflate.findViewById(R.id.main_toolbar);
    }

    @Override
    public void initializeData() {


        getPresenter().initializeUserInfo(getContext());
        dataHolderArrayList = new ArrayList<>();
        mYear = getPresenter().getAllYears();
        String current = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // When the current year is not in the list, indexOf gives -1 and the first year in the
        // list is shown instead.
        position = Arrays.asList(mYear).indexOf(current);
        if (position < 0) position = 0;

        dataHolderArrayList = ((AFEpisodesPresenter) getPresenter()).getAfScaleData(getPresenter().getAllYears());

        behavior = GraphBehaviour.getInstance(getActivity());
    }

    @Override
    public void setInitConfig() {

    }

    @Override
    public void setDrawConfig() {
        // Every header click carries userMode as its only extra before the target goes to the host
        // activity.
        TopHeaderBar.TopHeaderBarItemClickListener listener = new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                target.setExtras(new String[]{String.valueOf(userMode)});
                eventInterface.onViewLoad(target);
            }
        };

        new TopHeaderBar((AppCompatActivity) getActivity(),
                behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, listener);
        drawGraph(position);

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException during attach.
        eventInterface = (TabletViewEventInterface)context;
    }

    @Override
    public HistoryPiece saveHistory() {
        // Saves userMode with the patient's email so that newInstance(HistoryPiece) can restore
        // the mode.
        HistoryPiece historyPiece = new HistoryPiece<>(viewId);
        historyPiece.dataObject = new HistoryDataObject(Integer.valueOf(userMode), getPresenter().patientInfo.emailAddress);
        HistoryManager.getInstance().save(historyPiece);
        return historyPiece;
    }
}
