/*
 * Search screen: a text field and button filter the shared SearchBehavior list through
 * SearchPresenter and show the hits in a RecyclerView via SearchListAdapter. The header bar is
 * built from SearchBehavior's item list. A term passed in the arguments is placed in the field and
 * searched at start-up. Every search builds a fresh result list and a fresh adapter, with the
 * current field text as the word to highlight. Clicks on header items and on results both go to
 * the hosting activity, which must implement TabletViewEventInterface.
 */
package com.obvetix.catchme.catchme_common.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;

import java.util.ArrayList;

@RequiresPresenter(presenter = SearchPresenter.class, viewId = "SEARCH_VIEW")
public class SearchFragment extends MVPFragment<SearchPresenter> {

    /**
     * Static, so every instance shares the last context passed to onAttach.
     */
    private static TabletViewEventInterface eventInterface;

    private Toolbar toolbar;
    private EditText editTextSearch;
    private Button buttonSearch;
    private RecyclerView listSearch;

    private SearchListAdapter adapter;
    private ArrayList<SearchBehavior.GTSSearchItem> listGts;

    private SearchBehavior searchBehavior;
    private ImageView imgClear;

    private String searchTerm;
    private static final String ARGUMENT_SEARCH_TERM = "searchTerm";


    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstance, marks the fragment as loaded from history; no search term is stored.
     */
    public static SearchFragment getInstance(){
        SearchFragment fragment = new SearchFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The term is read back in onCreate and then fills the text field and the first result list.
     */
    public static SearchFragment newInstance(String searchTerm) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_SEARCH_TERM, searchTerm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchTerm = getArguments().getString(ARGUMENT_SEARCH_TERM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        super.onCreateView(rootView);
        return rootView;
    }

    /**
     * setInitConfig and search use the views found here, so init must run before either of them.
     */
    @Override
    public void init(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.main_toolbar);
        editTextSearch =(EditText) v.findViewById(R.id.editTextSearch);
        buttonSearch = (Button) v.findViewById(R.id.buttonSearch);
        listSearch = (RecyclerView) v.findViewById(R.id.listSearch);
        imgClear = (ImageView) v.findViewById(R.id.imgClear);
        listSearch.setNestedScrollingEnabled(false);
        if (searchTerm != null)
            editTextSearch.setText(searchTerm);
    }

    @Override
    public void initializeData() {
        // getInstance returns null if building the index failed; getGTSList in search would then
        // throw.
        searchBehavior = SearchBehavior.getInstance(getActivity());

        if(searchTerm==null) {
            listGts = new ArrayList<>();
        }
        else {
            // A preset term fills the result list, and init puts it in the text field. The
            // adapter's highlight word comes from the text field in setInitConfig.
            listGts = getPresenter().searchGlobalText(searchBehavior.getGTSList(), searchTerm);
        }
    }

    @Override
    public void setDrawConfig() {
        // The cast requires the host activity to be an AppCompatActivity.
        TopHeaderBar headerBar = new TopHeaderBar((AppCompatActivity) getActivity(),
                searchBehavior.getTopHeaderBarItemList());
        headerBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View caller, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    /**
     * Called at start-up and again by each search; it replaces the adapter instead of updating the
     * old one, so the highlight word and list match the latest search.
     */
    @Override
    public void setInitConfig() {
        listSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchListAdapter(getActivity(), listGts);
        adapter.setWordToHightLight(editTextSearch.getText().toString());
        adapter.setEventInterface(eventInterface);
        listSearch.setAdapter(adapter);
        listSearch.setNestedScrollingEnabled(false);
    }

    @Override
    public void setEvents() {
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Every editor action runs the search, a key event only on key down, and returning
                // true consumes it.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                return true;
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field sends search down its empty branch, so the result list
                // empties.
                editTextSearch.setText("");
                search();
            }
        });
    }

    /**
     * A non-empty field is matched case-insensitively by the presenter, e.g. "DOSE" matches an
     * item whose text contains "overdose". An empty field yields an empty list rather than every
     * item, since an empty query would match all of them. The keyboard is hidden in both cases.
     */
    private void search(){
        if(editTextSearch.getText().length()>0) {
            listGts = getPresenter().searchGlobalText(searchBehavior.getGTSList(), editTextSearch.getText().toString());
            setInitConfig();
        }else{
            listGts = new ArrayList<>();
            setInitConfig();
        }
        ConstantsMethods.hideKeyboard(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public HistoryPiece saveHistory() {
        // Only delegates to the parent.
        return super.saveHistory();
    }
}
