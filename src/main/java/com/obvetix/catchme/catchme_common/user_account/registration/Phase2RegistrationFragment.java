/*
 * Runs the second registration step: the user asks for an activation key by mail, picks a security
 * question fetched from the server, answers it and submits. Every server call goes through
 * Phase2RegistrationPresenter, and every outcome is shown as a dialog. The email address comes
 * only from the arguments built by newInstance. setDrawConfig reads behavior and setEvents reads
 * the bound views, so init and initializeData must run before them. Navigation leaves through the
 * TabletViewEventInterface that the host activity supplies.
 */
package com.obvetix.catchme.catchme_common.user_account.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.views.ProgressDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.user_account.SecurityQuestionSpinnerAdapter;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;

import java.util.ArrayList;

@RequiresPresenter(presenter = Phase2RegistrationPresenter.class, viewId = "")
public class Phase2RegistrationFragment extends MVPFragment<Phase2RegistrationPresenter> {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private final static String ARG_EMAIL_ADDRESS = "emailAddress";
    private Phase2RegistrationBehavior behavior;
    private TabletViewEventInterface eventInterface;
    private String emailAddress;

    // widgets
    private Toolbar toolbar;
    private EditText editTextActivationKey, editTextAnswer;
    private Button buttonSendActivationKey, buttonProceed;
    private Spinner spinnerSecurityQuestions;
    /**
     * Id of the chosen question; set only by the spinner listener and null while the placeholder
     * at position 0 is chosen.
     */
    private String selectedQuestionId;
    /**
     * Server questions with a placeholder inserted at index 0, so list positions match spinner
     * positions.
     */
    private ArrayList<Phase2RegistrationPresenter.SecurityQuestion> listQuestions;
    private ProgressDialog progressDialog;

    /**
     * Storing the email in the arguments keeps it across fragment re-creation, because onCreate
     * reads it back from there.
     */
    public static Phase2RegistrationFragment newInstance(String emailAddress) {
        Phase2RegistrationFragment fragment = new Phase2RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL_ADDRESS, emailAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, emailAddress stays null and is passed as null to every server call.
        if (getArguments() != null) {
            emailAddress = getArguments().getString(ARG_EMAIL_ADDRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phase2_registration, container, false);
        return super.onCreateView(rootView);
    }


    @Override
    public void init(View rootView) {
        toolbar = rootView.findViewById(R.id.main_toolbar);

        editTextActivationKey = rootView.findViewById(R.id.editTextActivationCode);
        spinnerSecurityQuestions = rootView.findViewById(R.id.spinnerSecurityQuestion);
        buttonSendActivationKey = rootView.findViewById(R.id.btnSendActivationCode);
        buttonProceed = rootView.findViewById(R.id.btnProceed);
        editTextAnswer = rootView.findViewById(R.id.editTextSecurityAnswer);

    }

    @Override
    public void initializeData() {
        // behavior must be set here before setDrawConfig reads its header bar items.
        behavior = Phase2RegistrationBehavior.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        TopHeaderBar t = new TopHeaderBar((AppCompatActivity) getActivity(),
                behavior.getTopHeaderBarItemList());
        // Header item clicks are forwarded as Targets to the host activity, so eventInterface must
        // already have been set in onAttach.
        t.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    @Override
    public void setInitConfig() {
        // Questions load asynchronously, and the spinner has no adapter until the reply arrives.
        fetchSecurityQuestion();
        editTextActivationKey.requestFocus();
    }

    @Override
    public void setEvents() {
        buttonSendActivationKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendActivationKey();
            }
        });

        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeRegistration();
            }
        });

        spinnerSecurityQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map directly into listQuestions because the adapter was built from
                // that same list; position 0 gives the placeholder's null id.
                selectedQuestionId = listQuestions.get(position).questionId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException during attach.
        eventInterface = (TabletViewEventInterface) context;

    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown: empty key,
     * then the spinner still on the placeholder (position 0, or -1 when nothing is selected), then
     * an empty answer. Returns true only when no message was set.
     */
    private boolean validateInputs() {
        boolean isValidInput = true;
        String alertMsg = null;

        if (editTextActivationKey.getText().length() < 1) {
            isValidInput = false;
            alertMsg = "Activation key field is empty.";
        }else if(spinnerSecurityQuestions.getSelectedItemPosition() <= 0){
            isValidInput = false;
            alertMsg = "Security question is not selected.";
        }else if(editTextAnswer.getText().length() < 1){
            isValidInput = false;
            alertMsg = "Security answer can be empty.";
        } else if (editTextActivationKey.getText().length() < 1) {
            isValidInput = false;
            alertMsg = "Invalid activation key. Please check and try again.";
        }

        if (alertMsg != null)
            ConstantsMethods.showOkButtonDialog(getActivity(), alertMsg);

        return isValidInput;
    }

    private void completeRegistration() {

        // If validation fails, nothing is sent and no progress dialog appears; validateInputs has
        // already shown the reason.
        if (!validateInputs()) return;
        showProgress(null, getString(R.string.finalizingRegistration));

        try {
            // Every reply path dismisses progress first. A null response means the request failed
            // or its reply could not be parsed, and it is shown as no internet access. Success
            // needs both the activation status and the security question status to equal
            // ACTIVATION_QUESTION_SUCCESS. The later branches test only the activation status, and
            // a status matching none of them closes the progress dialog without a message.
            getPresenter().verifyCodeAndSaveSecurityQuestion(getActivity(), emailAddress,
                    editTextActivationKey.getText().toString(),
                    selectedQuestionId, editTextAnswer.getText().toString(), new Callback<Void, Phase2RegistrationPresenter.ActivationSecurityResponse>() {
                        @Override
                        public Void callback(Phase2RegistrationPresenter.ActivationSecurityResponse activationSecurityResponse) {
                            dismissProgress();
                            if (activationSecurityResponse == null) {
                                ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.noInternetAccess));
                                return null;
                            }
                            if (activationSecurityResponse.activationStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_SUCCESS
                                    && activationSecurityResponse.securityQueStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_SUCCESS) {
                                // The Ok button opens the login view and passes the email in the
                                // Target.
                                ConstantsMethods.showOkButtonDialog(getActivity(), "Your Account has been created. Take me to login page.", new Callback<Void, DialogInterface>() {
                                    @Override
                                    public Void callback(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        eventInterface.onViewLoad(new Target("USER_LOGIN", emailAddress));
                                        return null;
                                    }
                                });
                            } else if (activationSecurityResponse.activationStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_USER_NOT_EXIST) {
                                ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.userDoesNotExistMsg));
                            } else if (activationSecurityResponse.activationStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_USER_ALREADY_ACTIVE) {
                                // The callback given here navigates to login; the second callback
                                // is passed as null.
                                ConstantsMethods.showOkCancelButtonDialog(getActivity(),
                                        getString(R.string.userAlreadyActivatedMsg),
                                        new Callback<Void, DialogInterface>() {
                                            @Override
                                            public Void callback(DialogInterface dialogInterface) {
                                                dialogInterface.dismiss();
                                                eventInterface.onViewLoad(new Target("USER_LOGIN", emailAddress));
                                                return null;
                                            }
                                        }, null);
                            } else if (activationSecurityResponse.activationStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_ANSWER_ALREADY_SAVED) {
                                // no dialog is shown for this status
                            } else if (activationSecurityResponse.activationStatusCode == UserAccountWsManager.ACTIVATION_QUESTION_INVALID_KEY) {
                                ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.invalidActivationCode));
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
     * On a failed reply the presenter delivers an empty list, so the spinner then shows only the
     * placeholder. The list given to the adapter is the same object that receives the placeholder,
     * so adapter and listQuestions positions agree.
     */
    private void fetchSecurityQuestion() {

        try {
            getPresenter().fetchSecurityQuestions(getActivity(), emailAddress, new Callback<Void, ArrayList<Phase2RegistrationPresenter.SecurityQuestion>>() {
                @Override
                public Void callback(ArrayList<Phase2RegistrationPresenter.SecurityQuestion> securityQuestions) {
                    listQuestions = securityQuestions;
                    listQuestions.add(0,new Phase2RegistrationPresenter.SecurityQuestion(null,"Select a security question"));
                    SecurityQuestionSpinnerAdapter spinnerAdapter = new SecurityQuestionSpinnerAdapter(getActivity(), securityQuestions);
                    spinnerSecurityQuestions.setAdapter(spinnerAdapter);
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            // A missing connection is reported in a dialog and the spinner is left without an
            // adapter.
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }

    /**
     * Progress stays up until the reply arrives; wsResponse.result chooses between the fixed sent
     * message and the server's own message.
     */
    private void sendActivationKey() {
        showProgress(null, getString(R.string.sendingMail));
        try {
            getPresenter().sendActivationKey(getActivity(), emailAddress, new Callback<Void, WsResponse>() {
                @Override
                public Void callback(WsResponse wsResponse) {
                    dismissProgress();
                    if (wsResponse.result) {
                        ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.activationMailSentMsg));
                    } else {
                        ConstantsMethods.showOkButtonDialog(getActivity(), wsResponse.message);
                    }
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }
}
