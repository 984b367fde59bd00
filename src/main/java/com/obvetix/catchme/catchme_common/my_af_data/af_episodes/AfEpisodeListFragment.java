/*
 * Shows the signed-in user's AF episode dates as a list, with a spinner to re-sort them, a button
 * to add or open today's episode and a button to open the graph. The user mode arrives through the
 * fragment arguments, either directly or from a saved history piece. The presenter fills the date
 * list in initializeData, and setInitConfig then builds the adapters and picks between the list
 * and an empty-state guide. Every navigation is sent as a Target to the host activity through
 * eventInterface. saveHistory stores the user mode so the screen can be rebuilt later.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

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
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.scores.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Date;

@RequiresPresenter(presenter = AFEpisodesPresenter.class, viewId = "")
public class AfEpisodeListFragment extends MVPFragment<AFEpisodesPresenter> implements AfEpisodeClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key for the user mode; both factories write it and onCreateView reads it back.
     */
    private static final String ARG_USER_MODE = "userMode";

    AFEpisodesPresenter presenter;
    Context mContext;
    RecyclerView recyclerViewEpisodes;
    AfEpisodesAdapter afEpisodesAdapter;
    Button btnAddEpisode, btnViewGraph;
    ArrayList<String> dates;
    TextView episodeGuide;
    Spinner spinner;
    SpinnerAdapter adapter;
    int sizeDates;
    Toolbar toolBar;
    private TabletViewEventInterface eventInterface;
    private int userMode;

    AfEpisodesBehaviour behavior;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AfEpisodeListFragment.
     */
    public static AfEpisodeListFragment newInstance(int userMode) {
        AfEpisodeListFragment fragment = new AfEpisodeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Rebuilds the fragment from a history piece; the piece's data is the user mode that
     * saveHistory stored.
     */
    public static AfEpisodeListFragment newInstance(HistoryPiece piece) {

        AfEpisodeListFragment fragment=new AfEpisodeListFragment();
        Bundle args=new Bundle();
        args.putInt(ARG_USER_MODE,(int)piece.dataObject.data);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_afepisode_list, container, false);
        // The application context is kept for the layout manager and handed to the presenter.
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        presenter.setContext(getActivity().getApplicationContext());

        // getArguments is non-null only when the fragment was made through one of the newInstance
        // factories.
        userMode = getArguments().getInt(ARG_USER_MODE);
        return super.onCreateView(view);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface or this cast throws; every
        // navigation in this fragment goes through it.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void init(View v) {

        spinner = (Spinner) v.findViewById(R.id.sortSpinner);
        recyclerViewEpisodes = (RecyclerView) v.findViewById(R.id.recyclerViewEpisodes);
        recyclerViewEpisodes.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewEpisodes.setLayoutManager(layoutManager);
        btnAddEpisode = (Button) v.findViewById(R.id.btnAddEpisode);
        btnViewGraph = (Button) v.findViewById(R.id.btnViewGraph);
        episodeGuide = (TextView) v.findViewById(R.id.txtEpisodeGuide);
        toolBar=(Toolbar)v.findViewById(R.id.main_toolbar);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void initializeData() {

        presenter.initializeUserInfo(getContext());
        // Loads the dates with sort index 1, and sizeDates keeps that count for setInitConfig's
        // empty or non-empty choice.
        dates = presenter.getAllEpisodeDates(1);
        sizeDates = dates.size();

        // The behaviour is a process-wide singleton whose header items feed setDrawConfig.
        behavior = AfEpisodesBehaviour.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {

        // A tapped header item's Target is forwarded unchanged to the host.
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View v, Target target) {
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setInitConfig() {

        adapter = new SpinnerAdapter(getContext(),
                getResources().getStringArray(R.array.sort_array));
        // The adapter starts on the same list object as dates, until onItemSelected gives it a new
        // list.
        afEpisodesAdapter = new AfEpisodesAdapter(dates, this);
        adapter.setDropDownViewResource(R.layout.layout_sort_spinner_item);
        spinner.setAdapter(adapter);
        recyclerViewEpisodes.setAdapter(afEpisodesAdapter);

        btnAddEpisode.setOnClickListener(this);
        btnViewGraph.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);

        // With no dates the guide text replaces the list and sorting is disabled; the graph button
        // stays enabled either way because onClick shows a dialog when there is nothing to graph.
        if(sizeDates==0){

            recyclerViewEpisodes.setVisibility(View.GONE);
            episodeGuide.setVisibility(View.VISIBLE);
            spinner.setEnabled(false);
            btnViewGraph.setEnabled(true);

        }else{

            episodeGuide.setVisibility(View.GONE);
            recyclerViewEpisodes.setVisibility(View.VISIBLE);
            spinner.setEnabled(true);
            btnViewGraph.setEnabled(true);

        }

        /**
         * User mode 6 has no Add Episode button
         */
        if(userMode == 6){

            btnAddEpisode.setVisibility(View.GONE);

        }

    }

    @Override
    public void onItemClick(String date) {

        // Opens the episode view with the tapped date and the user mode, both as strings.
        eventInterface.onViewLoad(new Target("AF_EPISODES_VIEW", new String[]{date, String.valueOf(userMode)}));
    }

    @Override
    public void onClick(View v) {

        // Today's date in the MyDateFormatter format, so it can be compared with the stored date
        // strings.
        String newDate = MyDateFormatter.getDateTime(new Date());

        int id = v.getId();

        // The check against today uses the dates loaded in initializeData, not the list the
        // spinner last loaded into the adapter.
        if (id == R.id.btnAddEpisode) {

            /**
             * if there is no episode registered on today's date
             * then we send an empty date
             */
            if(!dates.contains(newDate)) {
                newDate = "";
            }

            eventInterface.onViewLoad(new Target("AF_EPISODES_VIEW", new String[]{newDate, String.valueOf(userMode)}));

        } else if (id == R.id.btnViewGraph) {

            // The graph view opens only when at least one date exists; otherwise an OK dialog
            // explains that there are no episodes.
            if(dates !=null && dates.size()>0) {
                eventInterface.onViewLoad(new Target("MY_GRAPH_VIEW", new String[]{String.valueOf(userMode)}));
            }else{
                ConstantsMethods.showOkButtonDialog(getContext(),
                        getString(R.string.noEpisodeTitle), getString(R.string.noEpisodeMsg), null);
            }

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(position == 0){

            // The spinner position is passed straight through as the sort index, so choosing the
            // second entry calls getAllEpisodeDates(1), the same call initializeData made.
            afEpisodesAdapter.dateList = presenter.getAllEpisodeDates(position);

        }else{
            afEpisodesAdapter.dateList = presenter.getAllEpisodeDates(position);
        }

        // The adapter now holds a new list object, so the RecyclerView must be told to rebind
        // every row.
        afEpisodesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public HistoryPiece saveHistory() {
        // Stores the user mode and the patient's email under this view's id, so
        // newInstance(HistoryPiece) can restore the mode.
        HistoryPiece historyPiece=new HistoryPiece(viewId);
        historyPiece.dataObject=new HistoryDataObject(userMode,((AFEpisodesPresenter)getPresenter()).patientInfo.emailAddress);
        HistoryManager.getInstance().save(historyPiece);
        return historyPiece;
    }

}
