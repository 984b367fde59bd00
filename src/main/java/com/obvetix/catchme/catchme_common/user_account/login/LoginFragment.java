/*
 * Runs the login screen and, after a successful login, a chain of RxJava steps. These fetch the
 * patient profile, move guest-user data to the logged-in email, store either the active patient or
 * the hcp password depending on appType, and save the security question. Navigation only goes
 * through the host's TabletViewEventInterface, by passing Target names. The forgot-password link
 * checks the email, asks the server to send a reset key, then offers to open the FORGET_PASSWORD
 * view. compositeDisposable exists between onStart and onStop, so doLogin has to run in that span,
 * and onStop cancels a login still in flight.
 */
package com.obvetix.catchme.catchme_common.user_account.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.af_patients.CustomException;
import com.obvetix.catchme.catchme_common.af_patients.ErrorCodeException;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataProfile;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataPresenter;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;
import com.obvetix.catchme.catchme_common.user_account.login.pin.PinAccessFragment;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@RequiresPresenter(viewId = "", presenter = LoginPresenter.class)
public class LoginFragment extends MVPFragment<LoginPresenter> {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_EMAIL_ADDRESS = "emailAddress";
    /**
     * Its text is also passed as the Target argument when leaving for the registration, reset-key
     * and phase-2 views.
     */
    EditText editTextUsername;
    TabletViewEventInterface eventInterface;
    /**
     * Starts as the argument value and is overwritten with the typed username by doLogin;
     * saveSecurityQuestion and saveInformation read this field, not a parameter.
     */
    private String emailAddress;
    private EditText editTextPassword;
    private Button buttonLogin;
    private TextView textViewForgotPassword;
    private TextView textViewRegister;
    private ImageView imageShowPass;
    private Toolbar toolBar;
    /**
     * Created in onStart and cleared in onStop; doLogin adds each login chain to it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * A value of 1 selects the path that stores the patient and opens MY_ACCOUNT; any other value
     * stores the hcp password and may open the patient list. It is read only when arguments exist,
     * otherwise it stays 0.
     */
    private int appType;
    private LoginBehavior behavior;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param emailAddress if email address not available then pass empty string
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(String emailAddress) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL_ADDRESS, emailAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, emailAddress stays null and appType stays 0, so the non-1 branches of
        // doLogin and saveInformation are taken.
        if (getArguments() != null) {
            emailAddress = getArguments().getString(ARG_EMAIL_ADDRESS);
            AppInfo appInfo = new AppInfo(getActivity());
            appType = appInfo.getAppType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return super.onCreateView(view);
    }

    @Override
    public void init(View view) {
        toolBar = view.findViewById(R.id.main_toolbar);
        editTextUsername = view.findViewById(R.id.editUsername);
        editTextPassword = view.findViewById(R.id.editPassword);
        buttonLogin = view.findViewById(R.id.btnLogin);
        textViewForgotPassword = view.findViewById(R.id.textForgetPassword);
        textViewRegister = view.findViewById(R.id.textRegisterLink);
        imageShowPass = view.findViewById(R.id.imgShowPassword);
    }

    @Override
    public void initializeData() {
        // Must run before setDrawConfig, which reads the header bar items from behavior.
        behavior = LoginBehavior.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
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
        // An empty string from newInstance still sets the field to empty text; only null leaves it
        // untouched.
        if (emailAddress != null) {
            editTextUsername.setText(emailAddress);
        }
    }

    @Override
    public void setEvents() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed username goes along so the registration view can start with it.
                eventInterface.onViewLoad(new Target("USER_REGISTRATION",
                        editTextUsername.getText().toString()));
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first so a blank field gets its own message.
                // String.matches then requires the whole text to match
                // PersonalDataFragment.emailRegularExpression.
                if (editTextUsername.getText().length() == 0) {
                    ConstantsMethods.showOkButtonDialog(getContext(),
                            getString(R.string.enterEmailAddressMsg));
                } else if (!editTextUsername.getText().toString().matches(PersonalDataFragment.emailRegularExpression)) {
                    ConstantsMethods.showOkButtonDialog(getContext(),
                            getString(R.string.invalidEmailAddress));
                } else {
                    // The callback and the no-connection branch each dismiss this progress.
                    showProgress(null, getString(R.string.sendingMail));
                    try {
                        getPresenter().sendResetPasswordKey(getContext(),
                                editTextUsername.getText().toString(),
                                new Callback<Void, WsResponse>() {
                                    @Override
                                    public Void callback(WsResponse response) {
                                        dismissProgress();
                                        if (response.result) {
                                            // On success the user is asked whether to go to the
                                            // reset-key view now; a failure shows the server's
                                            // message.
                                            showResetKeySentDialog();
                                        } else {
                                            ConstantsMethods.showOkButtonDialog(
                                                    getContext(), response.message);
                                        }
                                        return null;
                                    }
                                });
                    } catch (NoInternetConnectionException e) {
                        dismissProgress();
                        ConstantsMethods.showOkButtonDialog(
                                getContext(), getString(R.string.noInternetConnection));
                    }
                }
            }
        });

        imageShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationFragment.togglePasswordMode(editTextPassword);
            }
        });
        // Any editor action, whatever its actionId, submits the login; a key event submits only
        // on key down. Returning true consumes the event.
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    buttonLogin.performClick();
                }
                return true;
            }
        });
    }

    private void showResetKeySentDialog() {
        MessageAlertDialog dialog = new MessageAlertDialog(getContext());
        dialog.setMessage(getString(R.string.passwordResetEmailSent));
        dialog.addButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the reset view with the current username, which becomes the email address
                // passed to the reset request.
                eventInterface.onViewLoad(
                        new Target("FORGET_PASSWORD",
                                editTextUsername.getText().toString()));
            }
        });
        dialog.addButton(getString(R.string.no), true, null);
        dialog.show();
    }

    private void doLogin() {
        // The field is updated before the chain starts because the save steps read it later.
        emailAddress = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        showProgress(null, getString(R.string.loggingInPleaseWait));
        // The presenter's login response is turned by doAfterLogin into the fetch-and-save chain,
        // which emits one Boolean, and results are delivered on the main thread. Progress is
        // dismissed on dispose, on error and on completion.
        Disposable disposable = getPresenter().doLogin(getActivity(),
                editTextUsername.getText().toString(), password, appType)
                .compose(doAfterLogin(emailAddress, password))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(LoginFragment::dismissProgress)
                .subscribe(b -> {
                    // The PIN screen is shown before navigating, for every successful login.
                    PinAccessFragment.show((AppCompatActivity) getActivity(), true);
                    // Example: appType 1 always opens MY_ACCOUNT. Any other appType opens
                    // AF_PATIENTS_VIEW with "true" only while the static
                    // AfPatientsFragment.REFRESH_PATIENT_LIST flag is set, else MY_ACCOUNT.
                    if (appType == 1) {
                        eventInterface.onViewLoad(new Target("MY_ACCOUNT"));
                    } else {
                        if (AfPatientsFragment.REFRESH_PATIENT_LIST) {
                            eventInterface.onViewLoad(
                                    new Target("AF_PATIENTS_VIEW", "true"));
                        } else {
                            eventInterface.onViewLoad(new Target("MY_ACCOUNT"));
                        }
                    }
                }, e -> {
                    // An ErrorCodeException carrying ACTIVATION_STATUS_INACTIVE offers to continue
                    // to USER_REGISTRATION_PHASE2. Any other code, such as 100 from doAfterLogin,
                    // shows the invalid-credentials message, and every other error type goes to
                    // handleException.
                    if (e instanceof ErrorCodeException) {
                        ErrorCodeException ex = (ErrorCodeException) e;
                        if (ex.errorCode == UserAccountWsManager.ACTIVATION_STATUS_INACTIVE) {
                            ConstantsMethods.showOkCancelButtonDialog(getActivity(),
                                    "You already have an account with this" +
                                            " email address, but not activated. Do you want to" +
                                            " activate?", new Callback<Void, DialogInterface>() {
                                        @Override
                                        public Void callback(DialogInterface dialog) {
                                            dialog.dismiss();
                                            eventInterface.onViewLoad(new Target("USER_REGISTRATION_PHASE2",
                                                    editTextUsername.getText().toString()));
                                            return null;
                                        }
                                    }, null);
                        } else {
                            ConstantsMethods.showOkButtonDialog(getActivity(),
                                    getString(R.string.invalidCredential));
                        }

                    } else {
                        ConstantsMethods.handleException(e, getContext());
                    }
                    dismissProgress();
                }, () -> {
                    LoginFragment.dismissProgress();
                });
        // Tracked so that onStop disposes it together with any other pending chain.
        compositeDisposable.add(disposable);
    }

    /**
     * Maps the login response. On success it continues with fetchPatientFromServer, passing the
     * security question from dataObject. On failure it emits an ErrorCodeException with
     * ACTIVATION_STATUS_INACTIVE when the server's resultCode equals it, and 100 for any other
     * failure.
     */
    private ObservableTransformer<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>, Boolean> doAfterLogin(String emailAddress, String password) {
        return new ObservableTransformer<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>> observable) {
                return observable.flatMap(new Function<WsResponse<Phase2RegistrationPresenter.SecurityQuestion>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(@NonNull WsResponse<Phase2RegistrationPresenter.SecurityQuestion> response) throws Exception {
                        Observable<Boolean> result;
                        if (response.result) {
                            result = fetchPatientFromServer(emailAddress, password, response.dataObject);
                        } else {
                            if (response.resultCode == UserAccountWsManager.ACTIVATION_STATUS_INACTIVE)
                                result = Observable.error(new ErrorCodeException(UserAccountWsManager.ACTIVATION_STATUS_INACTIVE));
                            else
                                result = Observable.error(new ErrorCodeException(100));
                        }
                        return result;
                    }
                });
            }
        };
    }

    /**
     * Fetches the profile for emailAddress with an empty third argument and shows the
     * fetching-data progress on subscribe, dismissing it on completion. saveInfo then persists the
     * profile and saveSecurityQuestion stores the question, and the Boolean returned by
     * saveUserDetails is emitted.
     */
    private Observable<Boolean> fetchPatientFromServer(String emailAddress, String password, Phase2RegistrationPresenter.SecurityQuestion securityQuestion) {
        return new AfPatientsPresenter().fetchPatientData(getContext(), emailAddress, "")
                .doOnSubscribe(disposable -> showProgress(null, getString(R.string.fetchingData)))
                .doOnComplete(MVPFragment::dismissProgress)
                .compose(saveInfo(password))
                .compose(saveSecurityQuestion(securityQuestion))
                .map(b -> b);
    }

    /**
     * For each Boolean from saveInfo, ignores its value and calls saveUserDetails with the
     * emailAddress field set in doLogin, the flag true, and the question's id and text.
     */
    private ObservableTransformer<Boolean, Boolean> saveSecurityQuestion(Phase2RegistrationPresenter.SecurityQuestion securityQuestion) {
        return new ObservableTransformer<Boolean, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<Boolean> observable) {
                return observable.flatMap(new Function<Boolean, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(@NonNull Boolean b) throws Exception {
                        return getPresenter().saveUserDetails(getContext(), emailAddress, true, securityQuestion.questionId, securityQuestion.question);
                    }
                });
            }
        };
    }

    /**
     * Passes each fetched PatientDataProfile, with the password captured at login, to
     * saveInformation.
     */
    private ObservableTransformer<PatientDataProfile, Boolean> saveInfo(String password) {
        return new ObservableTransformer<PatientDataProfile, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<PatientDataProfile> observable) {
                return observable.flatMap(new Function<PatientDataProfile, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(@NonNull PatientDataProfile patient) throws Exception {
                        return saveInformation(password, patient);
                    }
                });
            }
        };
    }

    /**
     * Runs the local storage steps after a login: it renames the guest user to the logged-in
     * email, then stores the patient or the hcp password depending on appType.
     */
    private Observable<Boolean> saveInformation(String password, PatientDataProfile patient) {
        showProgress(null, getString(R.string.pleaseWait));
        PersonalDataPresenter personalDataPresenter = new PersonalDataPresenter();
        personalDataPresenter.setContext(null, getContext());
        // Starting from a single dummy item means the guest rename is made only on subscription,
        // not when saveInformation is called.
        return Observable.just("")
                .flatMap(s -> personalDataPresenter.replaceGuestUserTo(PersonalDataBaseManager.guestUserEmailAddress,
                        emailAddress).toObservable())
                .flatMap(b -> Observable.create((ObservableEmitter<Boolean> emitter) -> {
                    try {
                        // appType 1 makes the logged-in email the active patient and saves the
                        // fetched profile locally; other types only store the typed password
                        // through AfDataCommonDbManager.
                        if (appType == 1) {
                            AfDataPresenter.setActivePatient(getContext(), emailAddress);
                            AfPatientsPresenter afPatientsPresenter = new AfPatientsPresenter();
                            afPatientsPresenter.savePatientData(getContext(), patient);
                        } else {
                            AfDataCommonDbManager afDataCommonDbManager = new AfDataCommonDbManager(getContext());
                            afDataCommonDbManager.setHcpPassword(password);
                        }

                    } catch (IllegalStateException e) {
                        // An IllegalStateException from the database work is reported downstream
                        // as a CustomException with this message.
                        emitter.onError(new CustomException("database not open"));
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                })).subscribeOn(Schedulers.io());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses, so it doesn't stay over the next
        // view.
        ConstantsMethods.hideKeyboard(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new container each start. onStop clears it, which disposes any login chain still
        // running, and that triggers doOnDispose in doLogin to dismiss the progress.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }
}
