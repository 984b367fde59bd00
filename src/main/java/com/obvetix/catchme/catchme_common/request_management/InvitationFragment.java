/*
 * Lists pending patient invitations in one of two modes, edit requests or viewing requests, chosen
 * by a view-type argument that the factory methods set. The lifecycle hooks find the views, load
 * the matching list and header behavior from the presenter, build the header bar, attach an
 * adapter that shares this fragment's CompositeDisposable, and wire the search and row callbacks.
 * Accepting or deleting a row asks the server first, then removes the local invite through the
 * presenter and calls initData. An accepted invite also fetches the patient's data and saves it in
 * a background task.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataProfile;
import com.obvetix.catchme.catchme_common.af_patients.PatientListItem;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.manage_patients.ManagePatientsPresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * Invitation Fragment.
 */

@RequiresPresenter(presenter = InvitationPresenter.class,viewId = "")
public class InvitationFragment extends MVPFragment<InvitationPresenter> {

    // ----------- Constants ----------
    /** Viewing request flag */
    private static final int VIEW_TYPE_PATIENT_VIEWING_REQUEST = 2;
    /** request flag */
    private static final int VIEW_TYPE_PATIENT_REQUEST = 1;
    /** Argument to identify creating type */
    private static final String ARG_VIEW_TYPE = "viewType";

    // ----------- Fragment Parameters ----------
    /** View type of fragment can be VIEW_TYPE_PATIENT_VIEWING_REQUEST or VIEW_TYPE_PATIENT_REQUEST */
    private int viewType;

    // ----------- UI Components ----------
    /** Toolbar of the page */
    private Toolbar toolBar;
    /** List of Invitations */
    private RecyclerView listInvitation;
    /** List Adapter */
    private PatientInvitationsAdapter adapter;
    /** Button Search */
    private Button btnSearch;
    /** Edit Text for Search */
    private EditText editTextSearch;
    /** No Data Label to this page */
    private TextView textViewNoPatientRequest;

    // ----------- Others ----------
    /** Invitation List shown on this page */
    private ArrayList<InviteProfile> list;
    /**
     * Created once with the fragment and cleared in onStop. It is cleared rather than disposed
     * because a disposed CompositeDisposable disposes anything added to it later.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set in onAttach by casting the host. Header bar clicks are forwarded to it.
     */
    private TabletViewEventInterface eventInterface;
    /** Behavior of patient viewing request */
    private PatientViewingRequestBehavior viewingRequestBehavior;
    /** Behavior of patient Request */
    private PatientRequestBehavior requestBehavior;

    /** Returns Fragment Data to create a fragment for patient viewing request */
    public static InvitationFragment newInstanceForPatientViewingRequest(){
        // The two new-instance methods differ only in the view-type argument, which onCreate reads
        // back.
        InvitationFragment invitationFragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE,VIEW_TYPE_PATIENT_VIEWING_REQUEST);
        invitationFragment.setArguments(args);
        return invitationFragment;
    }

    /** Returns Fragment Data to create a fragment for patient request */
    public static InvitationFragment newInstanceForPatientRequest(){
        InvitationFragment invitationFragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE,VIEW_TYPE_PATIENT_REQUEST);
        invitationFragment.setArguments(args);
        return invitationFragment;
    }

    /** Returns fragment for patient viewing request when navigated back from history */
    public static InvitationFragment getInstanceForPatientViewingRequest(HistoryPiece piece){
        // Same argument as newInstanceForPatientViewingRequest, plus loadedFromHistory set on the
        // new fragment before it is returned.
        InvitationFragment invitationFragment = new InvitationFragment();
        invitationFragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE,VIEW_TYPE_PATIENT_VIEWING_REQUEST);
        invitationFragment.setArguments(args);
        return invitationFragment;
    }

    /** Returns fragment for patient request when navigated back from history */
    public static InvitationFragment getInstanceForPatientRequest(HistoryPiece piece){
        InvitationFragment invitationFragment = new InvitationFragment();
        invitationFragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE,VIEW_TYPE_PATIENT_REQUEST);
        invitationFragment.setArguments(args);
        return invitationFragment;
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        // Without arguments, or without the key, viewType stays 0. Every later check then treats
        // the page as a viewing-request page, because only the value 1 selects the request branch.
        if(getArguments() != null){
            viewType = getArguments().getInt(ARG_VIEW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return super.onCreateView(inflater.inflate(R.layout.fragment_invitation,container,false));
    }

    @Override
    public void init(View rootView) {
        toolBar = (Toolbar)rootView.findViewById(R.id.main_toolbar);
        listInvitation = (RecyclerView)rootView.findViewById(R.id.listInvitation);
        // The layout manager is set here, before setInitConfig gives the list its adapter.
        listInvitation.setLayoutManager(new LinearLayoutManager(getContext()));
        btnSearch = (Button)rootView.findViewById(R.id.buttonSearch);
        editTextSearch = (EditText)rootView.findViewById(R.id.editTextSearch);
        textViewNoPatientRequest = (TextView)rootView.findViewById(R.id.textViewNoPatientRequest);
    }

    @Override
    public void initializeData() {
        // Only the behavior that matches the view type is created and the other field stays null,
        // so setDrawConfig repeats the same test to pick the one that was set.
        if(viewType == VIEW_TYPE_PATIENT_REQUEST){
            requestBehavior = PatientRequestBehavior.getInstance(getContext());
            list = getPresenter().getPatientRequests(getContext());
        } else{
            viewingRequestBehavior = PatientViewingRequestBehavior.getInstance(getContext());
            list = getPresenter().getPatientViewingRequests(getContext());
        }
        getPresenter().initializeUserInfo(getContext());
    }

    @Override
    public void setDrawConfig() {
        // Uses the same test as initializeData, so the chosen behavior is the one created there. A
        // view type of 0 selects viewingRequestBehavior.
        TopHeaderBehavior behavior = (viewType == VIEW_TYPE_PATIENT_REQUEST)?requestBehavior : viewingRequestBehavior;
        new TopHeaderBar((AppCompatActivity)getActivity(),behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View view, Target pageViewEvent) {
                        // eventInterface comes from onAttach, which runs before the header bar
                        // exists.
                        eventInterface.onViewLoad(pageViewEvent);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // the composite disposable for rx requests is created with the fragment and cleared in onStop

    }

    @Override
    public void onStop() {
        super.onStop();
        // clear disposes every subscription currently in the composite but keeps it usable, so
        // requests started after the next onStart can still be added to it.
        compositeDisposable.clear();
    }

    @Override
    public void setInitConfig() {
        // Relies on initializeData having set list. The same disposable is handed to the adapter,
        // so whatever it adds is disposed in onStop.
        adapter = new PatientInvitationsAdapter(getContext(),list,compositeDisposable);
        listInvitation.setAdapter(adapter);
        // An empty list hides the RecyclerView and shows the no-request label, and one or more
        // entries do the opposite. This is decided here from the loaded list, not from later
        // filter results.
        if(list.size() < 1){
            listInvitation.setVisibility(View.GONE);
            textViewNoPatientRequest.setVisibility(View.VISIBLE);
        } else{
            listInvitation.setVisibility(View.VISIBLE);
            textViewNoPatientRequest.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEvents() {
        // A row click starts acceptance for that patient's email and uses the first name in the
        // confirmation text.
        adapter.setOnPatientItemClick(new Callback<Void, PatientListItem>() {
            @Override
            public Void callback(PatientListItem item) {
                acceptInvitation(item.emailAddress,item.firstName);
                return null;
            }
        });
        adapter.setInvitationDeleteListener(new Callback<Void, PatientListItem>() {
            @Override
            public Void callback(PatientListItem item) {
                deletePatientRequest(item.emailAddress);
                return null;
            }
        });
        // Filters with the current text. The text watcher below already filters on each change, so
        // the button runs the same filter again on demand.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFilter().filter(editTextSearch.getText().toString());
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action is treated as a search, a key event only on key down, and
                // consumed by returning true.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    btnSearch.performClick();
                }
                return true;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so clearing the field passes an empty sequence to the
                // filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** Accept Invitation API */
    private void acceptInvitation(final String emailAddress, String firstName){
        // The confirmation text is the acceptInvitation string formatted with the first name, and
        // no handler is given for the negative button.
        ConstantsMethods.showYesNoButtonDialog(getContext(),
                String.format(getString(R.string.acceptInvitationMsg),firstName),
                new Callback<Void, DialogInterface>() {
                    @Override
                    public Void callback(DialogInterface iface) {
                        iface.dismiss();
                        showProgress(null,getString(R.string.acceptingInvitation));
                        // NoInternetConnectionException comes from the presenter call itself,
                        // before any callback, so the catch undoes the progress shown just above.
                        try {
                            getPresenter().acceptInvitation(getContext(), getPresenter().loginUser.emailAddress, emailAddress, new Callback<Void, WsResponse>() {
                                @Override
                                public Void callback(WsResponse response) {
                                    dismissProgress();
                                    // On success the local invite is removed first, then the OK
                                    // dialog is shown and initData runs at once without waiting
                                    // for it. The patient data fetch starts only when the user
                                    // dismisses that dialog.
                                    if(response.result){
                                        getPresenter().deleteInvite(getContext(),emailAddress);
                                        ConstantsMethods.showOkButtonDialog(getContext(),
                                                getString(R.string.invitationAccepted),
                                                new Callback<Void, DialogInterface>() {
                                            @Override
                                            public Void callback(DialogInterface iface) {
                                                iface.dismiss();
                                                fetchSinglePatientData(emailAddress);
                                                return null;
                                            }
                                        });
                                        initData();
                                    } else{
                                        ConstantsMethods.showOkButtonDialog(getContext(),response.message);
                                    }
                                    return null;
                                }
                            });
                        } catch (NoInternetConnectionException e) {
                            e.printStackTrace();
                            dismissProgress();
                            ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.noInternetConnection));
                        }
                        return null;
                    }
                }, null);
    }

    /**
     * Runs after an accepted invitation. It fetches the patient's data from the server, then hands
     * it to SavePatientData, which stores it off the main thread and calls initData.
     */
    private void fetchSinglePatientData(String emailAddress){
        showProgress(null,getString(R.string.fetchingData));
        try {
            new AfPatientsPresenter().fetchSinglePatientData(getContext(), emailAddress,
                    getPresenter().loginUser.emailAddress, new Callback<Void, WsResponse<PatientDataProfile>>() {
                        @Override
                        public Void callback(WsResponse<PatientDataProfile> response) {
                            dismissProgress();
                            if(response.result){
                                // The fetch progress was dismissed just above, and
                                // SavePatientData.onPreExecute shows a new one with the saving
                                // message.
                                new SavePatientData().execute(response.dataObject);
                            } else{
                                ConstantsMethods.showOkButtonDialog(getContext(),response.message);
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.noInternetConnection));
        }
    }
    /** Delete Request from Patient */
    private void deletePatientRequest(final String patientEmailId){
        // Deletes the connection on the server first. The local invite is removed and initData
        // called only when the response reports success, so a failed call leaves the local row in
        // place.
        showProgress(null,getString(R.string.deletingPatientInvitation));
        try {
            new ManagePatientsPresenter().deletePatientConnection(getContext(), getPresenter().loginUser.emailAddress,
                    patientEmailId, new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse response) {
                            dismissProgress();
                            if(response.result){
                                getPresenter().deleteInvite(getContext(),patientEmailId);
                                ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.invitationDeletedSuccessfully));
                                initData();
                            } else{
                                ConstantsMethods.showOkButtonDialog(getContext(),response.message);
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.noInternetConnection));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement
        // TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface)context;
    }

    /**
     * Saves fetched patient data on a background thread. onPreExecute and onPostExecute run on the
     * main thread around it, showing progress and then calling initData.
     */
    private class SavePatientData extends AsyncTask<PatientDataProfile,Void,PatientDataProfile>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null,getString(R.string.savingData));
        }

        @Override
        protected PatientDataProfile doInBackground(PatientDataProfile... params) {
            // Only the first profile is saved, and that same profile is returned to onPostExecute.
            if(params != null){
                new AfPatientsPresenter().savePatientData(getContext(),params[0]);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(PatientDataProfile result) {
            super.onPostExecute(result);
            // initData runs before dismissProgress, so the saving message stays up until the
            // initData call returns.
            initData();
            dismissProgress();
        }
    }
}
