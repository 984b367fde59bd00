/*
 * Lists the dates from ScorePresenter.getAllScoreDates for one score type, id 1 or id 2, in a
 * sortable RecyclerView, and passes navigation to the host activity as TabletViewEventInterface
 * Targets. onCreateView reads the score id and user mode arguments. initializeData then loads the
 * dates, and setInitConfig wires the adapters and shows either the list or the guide text. Tapping
 * a date or the add button opens the matching score screen, and the sort spinner reloads the list.
 * saveHistory records the score id and user mode so getInstance can rebuild the fragment.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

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

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.ArrayList;

/**
 * Lists the dates of saved scores for one score type.
 * Activities that contain this fragment must implement
 * {@link TabletViewEventInterface}.
 * Use the {@link ScoreListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@RequiresPresenter(presenter = ScorePresenter.class, viewId = "")
public class ScoreListFragment extends MVPFragment<ScorePresenter>
        implements ScoreClickListener, View.OnClickListener,AdapterView.OnItemSelectedListener {
    // the fragment initialization parameters
    private static final String ARG_SCORE_ID = "scoreId";
    private static final String ARG_USER_MODE = "userMode";


    /**
     * Score ids compared against scoreId to pick the behaviour, header items, target names and
     * history piece name.
     */
    public static final int SCORE_ID_mEHRA=1;
    public static final int SCORE_ID_STROKE_RISK=2;

    RecyclerView recyclerViewScore;
    Button btnAddScore;
    TextView scoreGuide;
    Context mContext;
    ScorePresenter presenter;
    int scoreId;
    private int userMode;
    ScoreListAdapter scoreListAdapter;
    Spinner scoreSortSpinner;
    /**
     * Number of dates from the first load only; setInitConfig uses it to choose between list and
     * guide text, and sort changes do not update it.
     */
    int sizeDates;
    SpinnerAdapter adapter;
    ArrayList<String> dates;
    private Toolbar toolBar;
    SymptomScoreBehaviour symptomScoreBehaviour;
    StrokeRiskScoreBehaviour strokeBehaviour;
    private TabletViewEventInterface eventInterface;

    /**
     * Builds a fresh instance whose arguments are read back in onCreateView. A key left unset
     * reads as 0 from the Bundle, which matches neither score id.
     */
    public static ScoreListFragment newInstance(int scoreId, int userMode) {
        ScoreListFragment fragment = new ScoreListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCORE_ID, scoreId);
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    public static ScoreListFragment getInstance(HistoryPiece historyPiece){
        ScoreListFragment listScoreFragment = new ScoreListFragment();
        listScoreFragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        // The cast expects a piece whose dataObject is a ScoreHistoryData. The user mode is
        // recovered by parsing the superclass's data field as an int, which throws
        // NumberFormatException if its text is not an integer.
        ScoreHistoryData scoreHistoryData = (ScoreHistoryData) historyPiece.dataObject;
        args.putInt(ARG_SCORE_ID, scoreHistoryData.scoreId);
        args.putInt(ARG_USER_MODE, Integer.parseInt(scoreHistoryData.data.toString()));

        listScoreFragment.setArguments(args);

        return listScoreFragment;
    }

    public ScoreListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_list, container, false);

        // These fields must be set before initializeData runs, since it reads presenter, mContext
        // and scoreId.
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        scoreId = getArguments().getInt(ARG_SCORE_ID);
        userMode = getArguments().getInt(ARG_USER_MODE);
        presenter.setMyContext(getActivity().getApplicationContext());
        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TabletViewEventInterface; otherwise this cast throws
        // ClassCastException on attach.
        eventInterface = (TabletViewEventInterface) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void init(View view) {
        scoreSortSpinner = view.findViewById(R.id.sortScoreSpinner);
        recyclerViewScore = view.findViewById(R.id.recyclerViewScores);
        recyclerViewScore.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewScore.setLayoutManager(linearLayoutManager);
        btnAddScore = view.findViewById(R.id.btnAddNewScore);
        scoreGuide = view.findViewById(R.id.txtEpisodeScore);
        toolBar = view.findViewById(R.id.main_toolbar);
    }

    @Override
    public void initializeData() {
        // Only the behaviour for the current score id is created and the other field stays null;
        // getTopHeader checks scoreId first, so it never reads the null one.
        switch (scoreId) {
            case SCORE_ID_mEHRA:
                symptomScoreBehaviour = SymptomScoreBehaviour.getInstance(getActivity());
                break;
            case SCORE_ID_STROKE_RISK:
                strokeBehaviour = StrokeRiskScoreBehaviour.getInstance(getActivity());
                break;

        }
        presenter.initializeUserInfo(mContext);
        adapter = new SpinnerAdapter(getContext(), getResources().getStringArray(R.array.sort_array));
        // The initial load passes sort argument 1, the value onItemSelected passes for the
        // spinner's second entry. scoreId is sent as text, so 2 becomes "2".
        dates = presenter.getAllScoreDates(1,scoreId+"");
        scoreListAdapter = new ScoreListAdapter(dates, this);
        sizeDates = dates.size();

    }

    @Override
    public void setDrawConfig() {
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), getTopHeader());
        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target tar) {
                eventInterface.onViewLoad(tar);
            }
        });
    }

    private ArrayList<TopHeaderBehavior.TopHeaderBarItem> getTopHeader() {
        // Any score id other than 1 or 2 yields null header items.
        if (scoreId == SCORE_ID_mEHRA)
            return symptomScoreBehaviour.getTopHeaderBarItemList();
        else if (scoreId == SCORE_ID_STROKE_RISK)
            return strokeBehaviour.getTopHeaderBarItemList();
        return null;
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setInitConfig() {
        // Needs the views from init and the adapters and sizeDates from initializeData, so both
        // must have run first.
        scoreSortSpinner.setAdapter(adapter);
        recyclerViewScore.setAdapter(scoreListAdapter);
        btnAddScore.setOnClickListener(this);
        scoreSortSpinner.setOnItemSelectedListener(this);
        if(sizeDates==0)
        {
            recyclerViewScore.setVisibility(View.GONE);
            scoreGuide.setVisibility(View.VISIBLE);
            scoreSortSpinner.setEnabled(false);
        }
        else
        {
            scoreGuide.setVisibility(View.GONE);
            recyclerViewScore.setVisibility(View.VISIBLE);
            scoreSortSpinner.setEnabled(true);
        }
        // A userMode of 6 hides the add button; other modes keep the layout's visibility.
        if(userMode==6)
        {
            btnAddScore.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(String strDate) {
        if (scoreId == SCORE_ID_mEHRA)
        {
            // Opens the score screen with the tapped date and the user mode as text, e.g. userMode
            // 3 gives the args [date, "3"].
            eventInterface.onViewLoad(new Target("mEHRA_SCORE",new String[]{strDate,String.valueOf(userMode)}));
        }
        else if (scoreId == SCORE_ID_STROKE_RISK)
        {
            eventInterface.onViewLoad(new Target("STROKE_RISK_SCORE_VIEW",new String[]{strDate,String.valueOf(userMode)}));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddNewScore) {
            // The current formatted date is passed on only when the first-loaded dates already
            // contain it. Otherwise the target gets an empty string, e.g. a first score today
            // sends "".
            String strDate = MyDateFormatter.getDateTime();
            if (!dates.contains(strDate))
                strDate = "";
            if (scoreId == SCORE_ID_mEHRA)
            {
                eventInterface.onViewLoad(new Target("mEHRA_SCORE",new String[]{strDate,String.valueOf(userMode)}));
            }
            else if (scoreId == SCORE_ID_STROKE_RISK)
            {
                eventInterface.onViewLoad(new Target("STROKE_RISK_SCORE_VIEW",new String[]{strDate,String.valueOf(userMode)}));
            }

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
       // Both branches do the same: the adapter's list is replaced with the presenter's result for
       // the chosen sort position, and notifyDataSetChanged redraws it. The guide text and spinner
       // state from setInitConfig are not revisited.
       if(position==0)
               scoreListAdapter.dateList=presenter.getAllScoreDates(position,scoreId+"");
        else
       {
           scoreListAdapter.dateList=presenter.getAllScoreDates(position,scoreId+"");
       }
       scoreListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public HistoryPiece saveHistory() {
        ScoreHistoryData historyData = new ScoreHistoryData(scoreId, userMode);
        HistoryPiece historyPiece;
        // Score id 1 saves under the mEHRA list name and every other id under the stroke list
        // name. userMode goes to the history data's superclass, whose data field getInstance
        // parses back.
        if(scoreId==SCORE_ID_mEHRA){
            historyPiece = new HistoryPiece<>("mEHRA_SCORE_LIST");
        }
        else{
            historyPiece = new HistoryPiece<>("STROKE_RIST_SCORE_LIST_VIEW");
        }
        historyPiece.dataObject = historyData;
        // The piece is both saved through HistoryManager and returned to the caller.
        HistoryManager.getInstance().save(historyPiece);
        return historyPiece;
    }

}
