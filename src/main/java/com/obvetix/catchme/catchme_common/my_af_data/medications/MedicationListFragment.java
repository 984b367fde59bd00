/*
 * Shows a dialog list of medications drawn from the presenter's local table and hands the tapped
 * one back to the target fragment. The first page of up to 100 rows loads in init, and an
 * endless-scroll listener appends further pages, using ival as the row offset. Typing in the
 * search box swaps paging for a background name search whose results replace the list, and
 * clearing the box restores paging from row 0. The medications list, ival and the adapter are
 * shared by paging, search and reset, so each path either rebuilds the adapter or notifies it
 * after changing them.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPDialogFragment;
import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

@RequiresPresenter(presenter = MedicationPresenter.class, viewId = "")
public class MedicationListFragment extends MVPDialogFragment<MedicationPresenter> implements MedListClickListener, TextWatcher {

    public static MedicationListFragment newInstance() {
        return new MedicationListFragment();
    }

    public interface AddMedicationListener {
        void onFinish(String id, String name);
    }

    Context mContext;
    EditText editTextMedSearch;
    RecyclerView recyclerViewMeds;
    Button cancelButton;
    GiveDatabaseSearchResults searchAsync;
    EndlessRecyclerViewScrollListener scrollListener;
    ArrayList<Medication> medications;
    MedicationListAdapter medicationListAdapter;
    LinearLayoutManager linearLayoutManager;
    MedicationPresenter presenter;
    ProgressDialog progressDialog;


    /**
     * Row offset for the next page query; after every load it equals the number of rows held in
     * medications, so the next fetch resumes where the last one ended.
     */
    private int ival = 0;
    private static int current_page = 1;
    /**
     * Page size passed to every presenter list query; it is set back to 100 before each fetch.
     */
    private int loadLimit = 100;

    public MedicationListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_medication_list, container, false);
        // The application context, not the activity, goes to the presenter, whose
        // setPresenterContext creates the database managers; every presenter query later in this
        // fragment depends on that call having run first.
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        presenter.setPresenterContext(mContext);
        return super.onCreateView(contentView);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the first page from offset 0 and sets ival to how many rows came back, e.g. 100 for a
     * large table, so the first scroll-triggered load starts at row 100.
     */
    @Override
    public void init(View view) {
        editTextMedSearch = (EditText) view.findViewById(R.id.editTextMedList);
        recyclerViewMeds = (RecyclerView) view.findViewById(R.id.recyclerViewMedications);
        recyclerViewMeds.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewMeds.setLayoutManager(linearLayoutManager);
        medications = presenter.getAllMedications(ival, loadLimit);
        ival = medications.size();
        medicationListAdapter = new MedicationListAdapter(medications, this);
        recyclerViewMeds.setAdapter(medicationListAdapter);
        cancelButton = (Button) view.findViewById(R.id.btnCancelAddMedList);
    }

    @Override
    public void initializeData() {

    }

    @Override
    public void setDrawConfig() {

    }

    @Override
    public void setInitConfig() {

    }

    @Override
    public void setEvents() {
        editTextMedSearch.addTextChangedListener(this);
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMoreData(current_page);
            }
        };
        recyclerViewMeds.addOnScrollListener(scrollListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fetches up to 100 rows starting at ival, appends them and notifies only the inserted range
     * so existing rows keep their positions; e.g. with 100 rows held, rows 100 to 199 are fetched,
     * inserted at position 100, and ival becomes 200. An empty fetch inserts nothing and leaves
     * ival unchanged.
     */
    private void loadMoreData(int current_page) {
        loadLimit = 100;
        ArrayList<Medication> fetchedMedList = presenter.getAllMedications(ival, loadLimit);
        int positionStart = medications.size();
        medications.addAll(fetchedMedList);
        medicationListAdapter.notifyItemRangeInserted(positionStart, fetchedMedList.size());
        ival = medications.size();
    }


    /**
     * The target fragment must be set and implement AddMedicationListener or the cast fails; the
     * chosen id and name are delivered before the dialog closes.
     */
    @Override
    public void onItemClick(Medication medication) {
        AddMedicationListener handleResult = (AddMedicationListener) getTargetFragment();
        handleResult.onFinish(medication.medId, medication.medName);
        dismiss();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Non-empty text detaches the pager so scrolling cannot append unfiltered rows into search
     * results, then searches off the main thread; clearing the text reattaches it, resets ival to
     * 0 and loads a fresh first page.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //set scroll listener to null or reset
        if (s.toString().length() > 0) {
            recyclerViewMeds.removeOnScrollListener(scrollListener);
            GiveDatabaseSearchResults searchAsync = new GiveDatabaseSearchResults();
            searchAsync.execute(s.toString());
        } else {
            recyclerViewMeds.addOnScrollListener(scrollListener);
            medications.clear();
            ival = 0;
            loadLimit = 100;
            medications = presenter.getAllMedications(ival, loadLimit);
            ival = medications.size();
            // The field now points to a new list, while the old adapter still holds the cleared
            // one, so a new adapter must be built over the new list.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    medicationListAdapter = new MedicationListAdapter(medications, MedicationListFragment.this);
                    recyclerViewMeds.setAdapter(medicationListAdapter);
                }
            });
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private class GiveDatabaseSearchResults extends AsyncTask<String, Void, ArrayList<Medication>> {

        private String query;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Medication> doInBackground(String... params) {
            // Runs off the main thread and only fetches. The shared list that paging appends to is
            // replaced on the main thread in onPostExecute.
            query = params[0];
            return presenter.getSearchedMedications(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Medication> list) {
            super.onPostExecute(list);
            // Results for a query that no longer matches the box are dropped, so a slow search for
            // "as" finishing after the user typed "asp" cannot overwrite the newer results.
            if (!query.equals(editTextMedSearch.getText().toString())) {
                return;
            }
            // The field list takes the fetched results and the adapter is rebuilt over it.
            medications.clear();
            medications.addAll(list);
            medicationListAdapter = new MedicationListAdapter(medications, MedicationListFragment.this);
            recyclerViewMeds.setAdapter(medicationListAdapter);

        }
    }
}
