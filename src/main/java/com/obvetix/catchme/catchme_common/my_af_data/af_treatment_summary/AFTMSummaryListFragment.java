/*
 * Shows the dates on which AF treatment summaries were saved and filters them by a time period
 * picked in a sort spinner. Tapping a date asks the host activity to open that day's summary.
 * onCreateView fetches the presenter, gives it a database context and reads the user mode. The
 * later hooks rely on that state: initializeData needs the presenter's context, and setInitConfig
 * needs the views found in init and the dates loaded in initializeData. The user mode is kept in
 * the fragment's arguments and in its history entry, so the screen can be rebuilt from history.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.scores.SpinnerAdapter;

import java.util.ArrayList;

@RequiresPresenter(presenter = AFSummaryPresenter.class, viewId = "AF_SUMMARY_LIST")
public class AFTMSummaryListFragment extends MVPFragment<AFSummaryPresenter> implements AfSummaryClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Argument key shared by newInstance, getInstance and onCreateView; the user mode is only ever
     * read back from the arguments under this key.
     */
    private static final String ARG_USER_MODE = "userMode";
    private TabletViewEventInterface eventInterface;
    Toolbar toolBar;
    Spinner spinner;//sort spinner
    SpinnerAdapter adapter;//spinner array adapter
    AFSummaryListAdapter adapterAFSummaryList;//recyclerview adapter
    RecyclerView recyclerViewSummaryList;
    AFSummaryPresenter presenter;
    ArrayList<String> dates;
    AFSummaryListBehaviour behavior;
    Context mContext;
    TextView summaryGuide;
    /**
     * Count from the first load (period 1). Only this count decides whether the empty-state guide
     * or the list is shown.
     */
    int sizeDates;
    private int userMode;
    Button cancel;

    public static AFTMSummaryListFragment newInstance(int userMode) {
        AFTMSummaryListFragment fragment = new AFTMSummaryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Rebuilds the fragment from a saved history entry. saveHistory stores the user mode as an
     * Integer in the data object, so toString gives back its digits. For example, mode 2 is saved
     * as 2, read as "2" and parsed to 2. Any other kind of data would make parseInt throw.
     */
    public static AFTMSummaryListFragment getInstance(HistoryPiece historyPiece) {
        AFTMSummaryListFragment fragment = new AFTMSummaryListFragment();
        fragment.loadedFromHistory = true;//mark it as loaded from history
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_afsummary_list, container, false);
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        // The presenter builds its database manager here, so this must run before any call that
        // reads summary dates.
        presenter.setContext(getContext());
        userMode = getArguments().getInt(ARG_USER_MODE);
        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException. Header bar clicks and date taps are both sent through it.
        eventInterface = (TabletViewEventInterface) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Assign the views
    @Override
    public void init(View v) {
        spinner = (Spinner) v.findViewById(R.id.sortSpinner);
        recyclerViewSummaryList = (RecyclerView) v.findViewById(R.id.recyclerViewSummaryList);
        recyclerViewSummaryList.setHasFixedSize(true);
        // Without a layout manager the RecyclerView lays out no rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);//must for recycler view
        recyclerViewSummaryList.setLayoutManager(layoutManager);
        summaryGuide = (TextView) v.findViewById(R.id.txtSummaryGuide);
        toolBar = (Toolbar) v.findViewById(R.id.main_toolbar);
    }

    //initialize presenter and any views
    @Override
    public void initializeData() {
        presenter.initializeUserInfo(getContext());
        // The screen starts on period 1, which matches the "1day" spinner position handled in
        // onItemSelected.
        dates = presenter.getAllSummaryDates(1);//by default for 1day
        sizeDates = dates.size();
        behavior = AFSummaryListBehaviour.getInstance(getActivity());

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setDrawConfig() {

        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList()).initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    //action things to do after view is available
    @Override
    public void setInitConfig() {
        // Setting the listener after the adapter means the spinner's first selection callback can
        // reload the list through onItemSelected.
        adapter = new SpinnerAdapter(getContext(), getResources().getStringArray(R.array.sort_array));
        adapterAFSummaryList = new AFSummaryListAdapter(dates, this);
        spinner.setAdapter(adapter);
        recyclerViewSummaryList.setAdapter(adapterAFSummaryList);
        spinner.setOnItemSelectedListener(this);
        // With no dates for the first period, the list is hidden and the spinner is disabled so no
        // other period can be chosen. Later spinner changes never toggle this visibility.
        if (sizeDates == 0) {//no record found
            recyclerViewSummaryList.setVisibility(View.GONE);
            summaryGuide.setVisibility(View.VISIBLE);
            spinner.setEnabled(false);
        } else {
            summaryGuide.setVisibility(View.GONE);
            recyclerViewSummaryList.setVisibility(View.VISIBLE);
            spinner.setEnabled(true);
        }
    }


    @Override
    public void onItemClick(String date) {
        // Passes the user mode, a fixed 1 and the tapped date, in that order, as the string
        // arguments of the AF_SUMMARY target.
        eventInterface.onViewLoad(new Target("AF_SUMMARY", new String[]{String.valueOf(userMode), String.valueOf(1), date}));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancelSummary) {

        }

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every case, default included, passes the spinner position itself as the time period. For
        // example, picking "1week" at position 2 calls getAllSummaryDates(2). Spinner order and
        // the presenter's period codes must therefore stay in step.
        switch (position) {
            case 0://all
            {
                adapterAFSummaryList.dateList = presenter.getAllSummaryDates(position);
            }
            break;
            case 1://1day
            {
                adapterAFSummaryList.dateList = presenter.getAllSummaryDates(position);
            }
            break;
            case 2://1week
            {
                adapterAFSummaryList.dateList = presenter.getAllSummaryDates(position);
            }
            break;
            case 3://1month
            {
                adapterAFSummaryList.dateList = presenter.getAllSummaryDates(position);
            }
            break;
            case 4://1year
            default:
            {
                adapterAFSummaryList.dateList = presenter.getAllSummaryDates(position);
            }
        }
        // The adapter's list was replaced outright, so a full refresh is needed to redraw it.
        adapterAFSummaryList.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = super.saveHistory();
        // The user mode is stored as the history data so that getInstance can parse it back.
        historyPiece.dataObject = new HistoryDataObject(Integer.valueOf(userMode), getPresenter().patientInfo.emailAddress);
        return historyPiece;
    }

}
