/*
 * Shows a patient's AF data contents as a vertical list under a header toolbar and a top info
 * panel. The presenter loads the patient info and that patient's data status profile. The fragment
 * then builds the list adapter from the behavior's contents items, the user mode, the status
 * profile, the dependent flag and the patient id. Header and list clicks go to the host activity
 * through the event interface captured when the fragment is attached.
 */
package com.obvetix.catchme.hcp.my_af_data;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.UserModes;
import com.obvetix.catchme.catchme_common.top_general_view.TopGeneralInfoViewFragment;
import com.obvetix.catchme.hcp.R;

/**
 * The viewId string ties this fragment to its presenter through the MVP annotation.
 */
@RequiresPresenter(presenter = MyAfDataPresenter.class, viewId = "MY_AF_DATA_VIEW")
public class MyAfDataFragment extends MVPFragment<MyAfDataPresenter> {

    private Toolbar toolbar;

    private RecyclerView listToc;

    private MyAfDataBehavior behavior;

    private TabletViewEventInterface eventInterface;

    private AfDataGridAdapter adapter;

    private DataStatusProfile dataStatusProfile;


    /**
     * Creates the fragment with an empty argument Bundle, so getArguments() returns a Bundle
     * rather than null.
     */
    public static MyAfDataFragment newInstance() {
        MyAfDataFragment myAfDataFragment = new MyAfDataFragment();

        Bundle args = new Bundle();

        myAfDataFragment.setArguments(args);

        return myAfDataFragment;
    }

    // Instance restored from the navigation history
    public static MyAfDataFragment getInstance() {
        MyAfDataFragment fragment = new MyAfDataFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater.inflate(R.layout.fragment_my_af_data, container, false));
    }

    @Override
    public void init(View view) {
        // The layout must contain these two ids; a missing id gives a null view and
        // setLayoutManager then throws.
        toolbar = (Toolbar) view.findViewById(R.id.main_toolbar);
        listToc = (RecyclerView) view.findViewById(R.id.listAfDataToc);
        listToc.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The wait dialog stays up until setDrawConfig dismisses it.
        showProgress(null, getString(R.string.pleaseWait));
    }

    @Override
    public void initializeData() {
        behavior = MyAfDataBehavior.getInstance(getActivity());
        // patientInfo is read just below, so the user info must be loaded before the data status
        // query.
        getPresenter().initializeUserInfo(getContext());
        dataStatusProfile = getPresenter().getDataStatus(getContext(), getPresenter().patientInfo.uniqueId);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setDrawConfig() {
        dismissProgress();

        // Header items come from the behavior created in initializeData, so that method must run
        // before this one.
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                // Uses the interface set in onAttach, which the click cannot reach before the
                // fragment is attached.
                eventInterface.onViewLoad(target);
            }
        });
        // Puts the shared top info fragment into this layout's container.
        FragmentLoader.loadFragment((AppCompatActivity) getActivity(), R.id.topInfoFragmentContainer, TopGeneralInfoViewFragment.newInstance());
    }

    @Override
    public void setInitConfig() {
        initializeToc();
    }

    /**
     * Depends on behavior and dataStatusProfile from initializeData and on eventInterface from
     * onAttach; all three must be set before this runs.
     */
    private void initializeToc() {
        adapter = new AfDataGridAdapter(
                getActivity(),
                behavior.getTocListItems(),
                UserModes.getUserMode(new AppInfo(getContext()).getAppType(), getPresenter().patientInfo.accessLevel),
                dataStatusProfile,
                getPresenter().patientInfo.isDependent(),
                getPresenter().patientInfo.uniqueId
                );
        adapter.setEventInterface(eventInterface);
        listToc.setAdapter(adapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece piece = super.saveHistory();
        // Adds -1 and the patient's email address to the parent's history entry.
        piece.dataObject = new HistoryDataObject(-1, getPresenter().patientInfo.emailAddress);
        return piece;
    }
}
