/*
 * Shows the HCPs linked to a patient and lets the user change each one's access level or remove
 * the link. It first loads the HCP list stored on the device through the presenter, then fetches
 * the current list from the server, passes it to InvitationPresenter to delete and re-save
 * invites, and rebuilds the adapter. Access changes arrive from the adapter through
 * changeAccessListener, and removals through a long-click callback. Both call web services, show a
 * progress dialog while waiting and report results in dialogs. hcpList is the shared state read by
 * the adapter and both guards, and replaced by the fetch.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.af_patients.ErrorCodeException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.manage_patients.ManagePatientsPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Binds HcpManagementPresenter as this fragment's presenter, reached through getPresenter().
 */
@RequiresPresenter(presenter = HcpManagementPresenter.class, viewId = "")
public class HcpManagementFragment extends MVPFragment<HcpManagementPresenter> {


    private static final String ARG_PATIENT_EMAIL = "patientEmail";

    /**
     * Read from the arguments in onCreate; identifies the patient for the fetch and for access
     * changes.
     */
    private String patientEmail;
    private RecyclerView recyclerViewHcpsList;
    /**
     * Starts as the locally stored list, is replaced by the server list on success and is emptied
     * on a 404.
     */
    ArrayList<InviteProfile> hcpList;
    HcpManagerListAdapter adapter;

    /**
     * The e-mail travels in the arguments bundle so it survives fragment re-creation.
     */
    public static HcpManagementFragment newInstance(String patientEmail) {
        HcpManagementFragment fragment = new HcpManagementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATIENT_EMAIL, patientEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientEmail = getArguments().getString(ARG_PATIENT_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_request_management,container,false);
        return super.onCreateView(v);
    }

    @Override
    public void init(View view) {
        recyclerViewHcpsList = view.findViewById(R.id.recyclerViewHcp);
        recyclerViewHcpsList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Receives (HCP email, new access type) pairs from the adapter and forwards them to
     * changeAccessType.
     */
    private Callback<Void,Pair<String,Integer>> changeAccessListener =new Callback<Void, Pair<String, Integer>>() {
        @Override
        public Void callback(Pair<String, Integer> param) {
            changeAccessType(param.first,param.second);
            return null;
        }
    };

    @Override
    public void initializeData() {
         // Loads patient info first; deleteConnection later reads patientInfo.emailAddress from
         // the presenter.
         getPresenter().initializeUserInfo(getContext());
         // Local copy shown until the server fetch delivers.
         hcpList = getPresenter().getAssociatedHcpList(getContext());
    }

    @Override
    public void setDrawConfig() {

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setInitConfig() {
        // The fetch is asynchronous, so initAdapter here shows the current list at once and the
        // fetch's onNext rebuilds it later.
        fetchAssociatedHcps();
        initAdapter();
    }

    /**
     * Builds a new adapter around the current hcpList each time, so a list replaced by a fetch is
     * picked up.
     */
    private void initAdapter() {
        adapter = new HcpManagerListAdapter(getContext(),hcpList,changeAccessListener);
        adapter.setOnItemLongClickListener(new Callback<Void, Integer>() {
            @Override
            public Void callback(Integer param) {
                deleteHcpConnection(param);
                return null;
            }
        });
        recyclerViewHcpsList.setAdapter(adapter);
    }

    /**
     * With several HCPs, one at access level 1 can't be removed and the others need confirmation
     * with the view-permission message. When it is the only HCP, the level check is skipped and
     * the edit-permission warning is used.
     */
    public void deleteHcpConnection(int position) {
        final InviteProfile profile =hcpList.get(position);
        if(hcpList.size()>1) {
            int value = profile.accessLevel;
            // An HCP with remote edit access can't be removed
            if (value==1) {
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.cantDeleteRemoteEditPermissionMsg));
                return;
            }
            ConstantsMethods.showOkCancelButtonDialog(getContext(), getString(R.string.deleteHcpViewPermissionMsg), getString(R.string.delete), new Callback<Void, DialogInterface>() {
                @Override
                public Void callback(DialogInterface param) {
                    deleteConnection(profile);
                    param.dismiss();
                    return null;
                }
            }, getString(R.string.no), null);
            return;
        }
        ConstantsMethods.showOkCancelButtonDialog(getContext(), getString(R.string.deleteHcpEditPermissionMsg), getString(R.string.delete), new Callback<Void, DialogInterface>() {
            @Override
            public Void callback(DialogInterface param) {
                deleteConnection(profile);
                param.dismiss();
                return null;
            }
        }, getString(R.string.no), null);
    }

    /**
     * Sends the HCP's email and the patient email from the presenter's patientInfo. On success the
     * data is reloaded through initData; on failure the server message is shown.
     */
    private void deleteConnection(final InviteProfile profile) {
        try {
            showProgress(null,getString(R.string.deletingHcp));
            new ManagePatientsPresenter().deletePatientConnection(getContext(), profile.emailAddress, getPresenter().patientInfo.emailAddress, new Callback<Void, WsResponse>() {
                @Override
                public Void callback(WsResponse response) {
                    dismissProgress();
                    if (!response.result) {
                        ConstantsMethods.showOkButtonDialog(getContext(), response.message);
                    } else {
                        initData();
                    }
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            // The exception comes from the call itself, so this path closes the progress dialog
            // and shows the offline message.
            e.printStackTrace();
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }


    /**
     * Fetches the server list, applies it through doAfterHcpFetch and rebuilds the adapter on the
     * main thread. The progress dialog is dismissed on completion, on error and on disposal, and
     * errors go to ConstantsMethods.handleException.
     */
    private void fetchAssociatedHcps() {
        showProgress(null,getString(R.string.fetchingData));

        Disposable disposable = getPresenter()
                .fetchAssociatedHcps(getContext(),patientEmail)
                .compose(doAfterHcpFetch())
                .doOnDispose(() -> {
                    dismissProgress();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Runs for each value the save chain emits, so the adapter may be rebuilt more
                    // than once per fetch.
                    initAdapter();
                },error ->{
                    dismissProgress();
                    ConstantsMethods.handleException(error,getContext());
                },() -> {
                    dismissProgress();
                });

        // Held in compositeDisposable so the base fragment can dispose it; disposal also dismisses
        // the dialog through doOnDispose.
        compositeDisposable.add(disposable);

    }

    /**
     * Turns each server response into local-storage work. Success replaces hcpList and runs
     * deleteAllInvites then saveInvites. A 404 empties the list and runs only deleteAllInvites.
     * Any other code becomes an ErrorCodeException for the subscriber's error path.
     */
    private ObservableTransformer<WsResponse<ArrayList<InviteProfile>>, Boolean> doAfterHcpFetch() {
        InvitationPresenter invitationPresenter = new InvitationPresenter();
        return av -> av.flatMap(wsResponse -> {
            if (wsResponse.result) {
                hcpList = wsResponse.dataObject;
                // concat subscribes to saveInvites only after deleteAllInvites completes, so the
                // delete cannot remove freshly saved rows.
                return Observable.concat(invitationPresenter.deleteAllInvites(getContext()), invitationPresenter.saveInvites(getContext(), wsResponse.dataObject));
            } else {
                if (wsResponse.resultCode == 404) {
                    hcpList.clear();
                    return invitationPresenter.deleteAllInvites(getContext());
                } else {
                    return Observable.error(new ErrorCodeException(wsResponse.resultCode));
                }
            }
        });

    }

    /**
     * After the guard the change is sent. On each path notifyDataSetChanged redraws the rows from
     * hcpList, so a refused or failed change shows the stored values again.
     */
    private void changeAccessType(final String hcpEmail, final int accessType) {
        // The last remaining HCP must keep edit access
        if(hcpList!=null && hcpList.size()==1 && accessType==2) {
            ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.revokeEditAccessOnLastHCPMsg));
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            showProgress(null, getString(R.string.pleaseWait));
            getPresenter().changeAccessType(getContext(), hcpEmail, patientEmail, accessType, new Callback<Void, WsResponse>() {
                @Override
                public Void callback(WsResponse response) {
                    dismissProgress();
                    if (response.result) {
                        // The stored access level is updated to match the server before the data
                        // is reloaded.
                        getPresenter().updateAccessType(getContext(), hcpEmail, accessType);
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.accessChangedMsg));
                        initData();
                    } else if (response.resultCode == 300) {
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.invitationIsNotAcceptedMsg));
                    } else if (response.resultCode == 400) {
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.hcpNotConnected));
                    } else ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.somethingWentWrong));
                    adapter.notifyDataSetChanged();
                    return null;
                }
            });
        }catch (NoInternetConnectionException e){
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            adapter.notifyDataSetChanged();
        }
    }

}
