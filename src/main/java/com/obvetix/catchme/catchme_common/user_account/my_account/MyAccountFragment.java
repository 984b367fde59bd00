/*
 * Builds the account screen. It shows the logged-in email and handles logout, HCP invitation and
 * account deletion. In the patient app it also shows two settings switches and an embedded list of
 * associated HCPs. The MVP hooks share state. init finds the views, initializeData loads behavior
 * and asks MyAccountPresenter for the user info, and setDrawConfig and setInitConfig then read
 * these. Moves to another screen go through eventInterface, the host activity captured in
 * onAttach, as named Target values. The ignoreSwitchChanges flag is raised whenever code sets a
 * switch itself, so the switch listeners do not send that change to the server.
 */
package com.obvetix.catchme.catchme_common.user_account.my_account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.request_management.HcpManagementFragment;
import com.obvetix.catchme.catchme_common.request_management.HcpManagementPresenter;
import com.obvetix.catchme.catchme_common.request_management.InvitationPresenter;
import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The annotation names MyAccountPresenter as the presenter type, matching the generic parameter
 * that getPresenter() returns.
 */
@RequiresPresenter(presenter = MyAccountPresenter.class, viewId = "MY_ACCOUNT")
public class MyAccountFragment extends MVPFragment<MyAccountPresenter> {

    private TextView textViewLoginIdDisplay, textViewHcpEmailId;
    private Button btnLogout, btnInvite, btnDeleteAccount;
    private Switch switchAutosunc, switchDataPermission;
    private LinearLayout containerPatientViews;
    private Toolbar toolBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabletViewEventInterface eventInterface;
    private HcpManagementFragment hcpManagementFragment;
    /**
     * Read once in onCreate. setInitConfig compares it with 1 and deleteUserAccount compares it
     * with 2 to choose app-specific behavior.
     */
    int appType;
    /**
     * True only while this class sets a switch itself, either from stored values or when undoing a
     * change the server rejected. The change listeners then return at once instead of sending a
     * request.
     */
    private boolean ignoreSwitchChanges;
    /**
     * Set in initializeData and read by setDrawConfig, so initializeData has to run first for the
     * header bar to get its items.
     */
    private MyAccountBehavior behavior;


    /**
     * Gives the fragment an empty arguments Bundle; nothing is read from it.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Differs from newInstance only by setting the inherited loadedFromHistory flag to true before
     * returning.
     */
    public static MyAccountFragment getInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The app type is fixed for the fragment's life, so the patient-only and HCP-only branches
        // below do not change after creation.
        appType = new AppInfo(getContext()).getAppType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        // The base class receives the inflated layout, and its returned view is used as the
        // fragment's view.
        return super.onCreateView(view);
    }

    @Override
    public void init(View view) {
        toolBar = view.findViewById(R.id.main_toolbar);
        textViewLoginIdDisplay = view.findViewById(R.id.textViewLoginIdDisplay);
        textViewHcpEmailId = view.findViewById(R.id.textViewHcpEmail);
        btnLogout = view.findViewById(R.id.btnLogout);
        btnInvite = view.findViewById(R.id.btnInvite);
        switchAutosunc = view.findViewById(R.id.switchSyncDataAutomatically);
        switchDataPermission = view.findViewById(R.id.switchDataUsePermission);
        containerPatientViews = view.findViewById(R.id.containerPatientViews);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshMyAccount);
        // Turns off the pull gesture, so the user cannot start a refresh from this layout.
        swipeRefreshLayout.setEnabled(false);
        btnDeleteAccount = view.findViewById(R.id.buttonDeleteAccount);
    }

    @Override
    public void initializeData() {
        behavior = MyAccountBehavior.getInstance(getContext());
        // Fills the presenter's loginUser. setInitConfig reads loginUser.emailAddress directly, so
        // this call must come before it.
        getPresenter().initializeUserInfo(getContext());
    }

    @Override
    public void setDrawConfig() {
        // The header items come from the shared behavior file. A click is passed on as that item's
        // Target to the host activity, which performs the navigation.
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View view, Target target) {
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setInitConfig() {
        textViewLoginIdDisplay.setText(getPresenter().loginUser.emailAddress);
        // app type 1: patient application
        if (appType == 1) {
            // zip waits until both settings arrive and emits them once as a Pair: first is auto
            // sync and second is research permission. observeOn moves setChecked to the main
            // thread. An error is only printed, and the switches keep their layout state.
            Single.zip(getPresenter().isAutoDataSyncEnable(getContext()), getPresenter().isDataUseForResearchEnable(getContext()), Pair::new)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> {
                // Without this flag, restoring the stored values would fire the listeners set in
                // setEvents and send the same values back to the server.
                ignoreSwitchChanges = true;
                switchAutosunc.setChecked(pair.first);
                switchDataPermission.setChecked(pair.second);
                ignoreSwitchChanges = false;
            }, Throwable::printStackTrace);

            containerPatientViews.setVisibility(View.VISIBLE);
            // Kept in a field so that a successful invite in inviteHcp can ask this list to
            // reload.
            hcpManagementFragment = HcpManagementFragment.newInstance(getPresenter().loginUser.emailAddress);
            // The host context is cast to AppCompatActivity to get its fragment manager. The list
            // goes into the linearAssociatedHcp container inside the now-visible patient section.
            FragmentLoader.loadFragment((AppCompatActivity) getContext(), R.id.linearAssociatedHcp, hcpManagementFragment);
        }
    }

    @Override
    public void setEvents() {
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogOutDialog();
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard that the email field may have opened before the invite
                // dialogs appear.
                ConstantsMethods.hideKeyboard(getActivity());
                inviteHcp();
            }
        });

        switchAutosunc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips programmatic updates; only a user toggle reaches changeDataBackupSetting.
                if (ignoreSwitchChanges) return;
                changeDataBackupSetting(isChecked);
            }
        });

        switchDataPermission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreSwitchChanges) return;
                changeDataPolicy(isChecked);

            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
        });

        // Asks for confirmation first. The OK callback starts deleteUserAccount and then dismisses
        // the dialog. The cancel button gets no callback.
        btnDeleteAccount.setOnClickListener(v -> ConstantsMethods.showOkCancelButtonDialog(getContext(),
                getString(R.string.userAccountDeleteConfirmationMsg),
                getString(R.string.delete), new Callback<Void, DialogInterface>() {
                    @Override
                    public Void callback(DialogInterface dialog) {
                        deleteUserAccount();
                        dialog.dismiss();
                        return null;
                    }
                },
                getString(R.string.cancel), null));
    }

    /**
     * Counts local patients first. In the HCP app any patients block deletion, and a dialog offers
     * to open patient management. Otherwise it asks the server to delete the account. map turns
     * the response into a dialog plus a boolean that decides whether to log out. For example,
     * result false with code 305 and 0 patients shows the not-synced message and returns false, so
     * the user stays logged in.
     */
    final void deleteUserAccount() {
        // Computed once and captured by the lambdas below, so the server-response branch reports
        // the same count.
        int patientsSize = new AfPatientsPresenter().getAllPatients(getContext()).size();
        // app type 2: HCP application
        if (appType == 2 && patientsSize > 0) {
            ConstantsMethods.showOkCancelButtonDialog(getContext(),
                    String.format(getString(R.string.userAccDeleteDependentPatientMsg), patientsSize),
                    getString(R.string.open), new Callback<Void, DialogInterface>() {
                        @Override
                        public Void callback(DialogInterface dialog) {
                            dialog.dismiss();
                            // Sends the HCP to the patient list, where patients can be handled
                            // before deletion is tried again.
                            eventInterface.onViewLoad(new Target("MANAGE_PATIENTS"));
                            return null;
                        }
                    },
                    getString(R.string.cancel), null);
            return;
        }

        // The progress dialog is closed in both the success and the error callbacks below.
        showProgress(null, getString(R.string.deletingServerData));
        getPresenter().getDeleteUserAccuontObservable(this)
                .doOnError(throwable -> throwable.printStackTrace())
                .map(response -> {
                    // With result true, the success dialog is shown and the final return gives
                    // true, which leads to logOut.
                    if (response.result) {
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.userAccountDeleted));
                    } else if (response.resultCode == 305) {
                        // For code 305 the message depends on the local count: with patients
                        // present the dependent-patient message is reused, otherwise the
                        // not-synced message is shown.
                        if (patientsSize > 0)
                            ConstantsMethods.showOkButtonDialog(getContext(),
                                    String.format(getString(R.string.userAccDeleteDependentPatientMsg),
                                            patientsSize));
                        else
                            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.userAccDeleteDataNotSyncMsg));
                    } else if (response.resultCode == 607) {
                        ConstantsMethods.showOkButtonDialog(getContext(), String.format(
                                getString(R.string.userAccAlreadyDeletedMsg),
                                getPresenter().loginUser.emailAddress));
                        // Code 607 overrides result, which is false here, so the subscriber still
                        // logs out.
                        return true; // already deleted on the server, so log out as well
                    }
                    return response.result;
                })
                .subscribe(result -> {
                    // The completion callback is empty, so the progress dialog is closed here once
                    // the mapped value arrives.
                    dismissProgress();
                    if (result)
                        logOut();
                }, throwable -> {
                    // Only a missing connection gets a message; any other error just closes the
                    // progress dialog and is printed.
                    if (throwable instanceof NoInternetConnectionException)
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.forgetPinNoInternet));
                    dismissProgress();
                    throwable.printStackTrace();
                }, () -> {
                });
    }

    /**
     * Sends the research-use choice for patientInfo's email. The local setting is saved only after
     * the server accepts it. The presenter throws NoInternetConnectionException synchronously, so
     * the try block catches it before any callback runs.
     */
    private void changeDataPolicy(boolean allowDataUse) {
        showProgress(null, getString(R.string.pleaseWait));
        try {
            getPresenter().setDataApprovalForResearch(getContext(),
                    getPresenter().patientInfo.emailAddress, allowDataUse, new Callback<Void, WsResponse>() {

                        @Override
                        public Void callback(WsResponse result) {
                            dismissProgress();
                            if (result.result) {
                                // Stores the accepted value locally, which setInitConfig reads
                                // back through isDataUseForResearchEnable.
                                getPresenter().saveDataUserPermissionForResearch(getContext(), allowDataUse);
                            } else {
                                ConstantsMethods.showOkButtonDialog(getContext(), result.message);
                                // A rejected change puts the switch back to its previous value.
                                ignoreSwitchChanges = true;
                                switchDataPermission.setChecked(!allowDataUse);
                                ignoreSwitchChanges = false;
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            // No request was sent, so the progress dialog is closed here. The switch keeps the
            // state the user chose.
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }

    /**
     * Follows the same pattern as changeDataPolicy for the automatic sync setting: a server call,
     * a local save on success, and a reverted switch on rejection.
     */
    private void changeDataBackupSetting(boolean autoSyncEnable) {
        showProgress(null, getString(R.string.pleaseWait));
        try {
            getPresenter().setAutomaticDataSync(getContext(), getPresenter().patientInfo.emailAddress,
                    autoSyncEnable, new Callback<Void, WsResponse>() {

                        @Override
                        public Void callback(WsResponse param) {
                            dismissProgress();
                            if (param.result) {
                                getPresenter().saveAutoDataSync(getContext(), autoSyncEnable);
                            } else {
                                ConstantsMethods.showOkButtonDialog(getContext(), param.message);
                                // The flag stops the revert from calling this method again with
                                // the old value.
                                ignoreSwitchChanges = true;
                                switchAutosunc.setChecked(!autoSyncEnable);
                                ignoreSwitchChanges = false;
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }

    /**
     * Returns true only when first name, last name and gender are all non-empty; for example,
     * gender "" gives false. It needs getPersonalData to return a Patient whose three fields are
     * not null.
     */
    private boolean isProfileInfoExist() {
        Patient patient = PersonalDataBaseManager.getInstance(getContext()).getPersonalData(getPresenter().loginUser.emailAddress);

        boolean basicInformationExist = patient.firstName.length() > 0 && patient.lastName.length() > 0
                && patient.gender.length() > 0;
        return basicInformationExist;
    }

    /**
     * Checks three things in order: a complete profile, then the request type, then a valid email.
     * Only after all three does it send the invitation through InvitationPresenter. Each failed
     * check shows a dialog and stops.
     */
    private void inviteHcp() {
        if (!isProfileInfoExist()) {
            ConstantsMethods.showOkCancelButtonDialog(getContext(), getString(R.string.hcpInviteEmptyProfileInfoMsg),
                    getString(R.string.hcpInviteEditPersonalData), new Callback<Void, DialogInterface>() {
                        @Override
                        public Void callback(DialogInterface dialog) {
                            dialog.dismiss();
                            // Opens the personal data view with the single argument "4" so the
                            // user can complete the profile.
                            eventInterface.onViewLoad(
                                    new Target("PERSONAL_DATA_VIEW", new String[]{String.valueOf(4)}));
                            return null;
                        }
                    },
                    getString(R.string.cancel), null);
            return;
        }

        // 1 when no HCP is associated yet, otherwise 2
        int requestType;
        // For example, 0 associated HCPs gives requestType 1 and 3 give requestType 2.
        int hcpListSize = new HcpManagementPresenter().getAssociatedHcpList(getContext()).size();
        if (hcpListSize < 1) {
            requestType = 1;
        } else {
            requestType = 2;
        }
        String hcpEmailId = this.textViewHcpEmailId.getText().toString();
        // String.matches needs the whole entered text to match the shared pattern, so surrounding
        // spaces make the address invalid.
        if (hcpEmailId.matches(PersonalDataFragment.emailRegularExpression)) {
            showProgress(null, getString(R.string.invitingHcp));
            try {
                new InvitationPresenter().
                        inviteHcp(getContext(), getPresenter().patientInfo.emailAddress,
                                hcpEmailId, requestType, new Callback<Void, WsResponse>() {

                            @Override
                            public Void callback(WsResponse commonMessage) {
                                dismissProgress();
                                if (commonMessage.result) {
                                    ConstantsMethods.showOkButtonDialog(getContext(),
                                            getString(R.string.inviteRequestSent), new Callback<Void, DialogInterface>() {
                                                @Override
                                                public Void callback(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    // The embedded list exists only in the patient app,
                                                    // so the null check covers the other app type.
                                                    if (hcpManagementFragment != null)
                                                        hcpManagementFragment.initData();
                                                    return null;
                                                }
                                            });
                                } else {
                                    ConstantsMethods.showOkButtonDialog(getContext(), commonMessage.message);
                                }
                                return null;
                            }
                        });
            } catch (NoInternetConnectionException e) {
                // The invitation was not sent, so the progress dialog shown above is closed here.
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        } else {
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.invalidEmailAddress));
        }
    }

    private void showLogOutDialog() {
        // Only the Yes button starts logOut; the No button is added with no listener.
        MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext(), true, null);
        messageAlertDialog.setMessage(getString(R.string.doYouReallyWantToLogout));
        messageAlertDialog.addButton(getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            logOut();
        });
        messageAlertDialog.addButton(getString(R.string.no), true, null);
        messageAlertDialog.show();
    }

    /**
     * Runs the logout request on the io scheduler and clears the stored login PIN for each
     * response. Callbacks run on the main thread. Only completion closes the progress dialog and
     * opens the USER_LOGIN screen. On error the dialog is closed and the user stays on this
     * screen.
     */
    private void logOut() {
        showProgress(null, getString(R.string.loggingOut));
        getPresenter().getLogoutObservable(this)
                .subscribeOn(Schedulers.io())
                .map(res -> {
                    // reset saved pin
                    SecuredPreference preference = new SecuredPreference(getContext());
                    // Runs on the io thread for each emitted response. If the observable completes
                    // without emitting, the PIN is not reset.
                    preference.setLoginPin("");
                    return res;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, throwable -> {
                    dismissProgress();
                    throwable.printStackTrace();
                }, () -> {
                    dismissProgress();
                    eventInterface.onViewLoad(new Target("USER_LOGIN", ""));
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException during attach.
        this.eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public HistoryPiece saveHistory() {
        // Returns the base class's history piece unchanged; nothing specific to this screen is
        // added.
        HistoryPiece historyPiece = super.saveHistory();
        return historyPiece;
    }

}
