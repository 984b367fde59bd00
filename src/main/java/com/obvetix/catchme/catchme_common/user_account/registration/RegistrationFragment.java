/*
 * Drives the account-registration screen: it reads a user type, email and activation code from its
 * arguments, wires the views and click handlers, checks the input locally, then sends either a
 * registration or a transfer-key request through RegistrationPresenter. A non-empty code switches
 * the whole screen to the dependent-patient flow: the activation field is shown and the create
 * button validates the transfer key instead of registering. When the data-use box is unchecked,
 * two dialogs are inserted before either request goes out. Every navigation goes through the
 * TabletViewEventInterface taken from the host in onAttach. setDrawConfig needs behavior, which
 * initializeData sets, so initializeData has to run first.
 */
package com.obvetix.catchme.catchme_common.user_account.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.validation.TextValidationManager;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;
import com.obvetix.catchme.catchme_common.user_account.my_account.MyAccountPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration view bound to RegistrationPresenter, which getPresenter() returns for every
 * web-service call made here.
 */
@RequiresPresenter(presenter = RegistrationPresenter.class, viewId = "")
public class RegistrationFragment extends MVPFragment<RegistrationPresenter> {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_USER_TYPE = "userType";
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_CODE = "code";
    public final String TAG = this.getClass().getSimpleName();
    private Toolbar toolBar;
    private Button buttonCreateAccount;
    private EditText editTextUserName;
    private EditText editTextPassword;
    private EditText editTextRePassword;
    private EditText editTextActivationCode;
    private TextView textViewCheckLabel, textViewLogin;
    private CheckBox checkBoxTermCondition, checkBoxDataUsePermission;
    private ImageView imagePsShowImage, imageRePsShowImage;
    private TextView textViewDataPolicyMsg;
    private TextView textDataUsePermissionMsg;
    private RelativeLayout dataUserPermissionContainer;
    private RegistrationBehavior behavior;
    private TabletViewEventInterface eventInterface;
    /**
     * Value 2 hides the data-use permission controls and lets registerUserAccount skip the
     * permission dialog.
     */
    private int userType;
    /**
     * A non-null, non-empty code selects the transfer-key flow in setEvents and in the follow-up
     * permission dialog.
     */
    private String email, code;

    private String emailRegularExpression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private String digitsRegex = "[\\d]*";
    private String letterRegex = "[a-zA-Z]";
    private String specialLetterRegex = "[@#\\._!]*";

    public RegistrationFragment() {
    }

    /**
     * Parameters go into the arguments Bundle rather than fields, so Android can restore them when
     * it recreates the fragment; email and code may be null.
     */
    public static RegistrationFragment newInstance(int userType, String email, String code) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_TYPE, userType);
        args.putString(ARG_USER_EMAIL, email);
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userType stays 0 and email and code stay null, which leads to the
        // plain registration flow with an empty username.
        if (this.getArguments() != null) {
            userType = this.getArguments().getInt(ARG_USER_TYPE);
            email = this.getArguments().getString(ARG_USER_EMAIL);
            code = this.getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view; the base class's
        // return value becomes the fragment's view.
        View v = inflater.inflate(R.layout.fragment_registration, container, false);
        return super.onCreateView(v);
    }

    @Override
    public void init(final View view) {
        toolBar = view.findViewById(R.id.main_toolbar);
        buttonCreateAccount = view.findViewById(R.id.btnCreateAccount);
        editTextUserName = view.findViewById(R.id.editUsername);
        editTextPassword = view.findViewById(R.id.editPassword);
        editTextRePassword = view.findViewById(R.id.editRePassword);
        checkBoxTermCondition = view.findViewById(R.id.checkAgreement);
        textViewCheckLabel = view.findViewById(R.id.textCheckAgreement);
        imagePsShowImage = view.findViewById(R.id.imgShowPassword);
        imageRePsShowImage = view.findViewById(R.id.imgShowRePassword);
        textViewLogin = view.findViewById(R.id.textLoginLink);
        checkBoxDataUsePermission = view.findViewById(R.id.checkBoxDataUsePermission);
        textViewDataPolicyMsg = view.findViewById(R.id.textViewDataPolicyMsg);
        dataUserPermissionContainer = view.findViewById(R.id.dataUserPermissionContainer);
        editTextActivationCode = view.findViewById(R.id.editTextActivationCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initializeData() {
        // Must be set before setDrawConfig, which reads the header bar items from it.
        behavior = RegistrationBehavior.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        // init tool bar
        TopHeaderBar tbc = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        tbc.initHeaderBar(this.toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
        // The agreement string holds HTML-style anchors that makeSpannable turns into clickable
        // spans; LinkMovementMethod is what lets a TextView deliver taps to ClickableSpan.
        this.textViewCheckLabel.setText(makeSpannable(getString(R.string.agreementCheckboxString)));
        this.textViewCheckLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setInitConfig() {
        // user type 2 has no data use permission option
        if (userType == 2) {
            // Hiding the container does not change the checkbox, which is still set to checked
            // just below.
            dataUserPermissionContainer.setVisibility(View.GONE);
            textViewDataPolicyMsg.setVisibility(View.GONE);
        }
        // Starts checked, so the permission dialogs appear only if the user unchecks it.
        checkBoxDataUsePermission.setChecked(true);
        if (email != null) {
            editTextUserName.setText(email);
        }

        // An empty code counts the same as null here and in every other code check.
        if (code != null && code.length() > 0) {
            editTextActivationCode.setVisibility(View.VISIBLE);
            editTextActivationCode.setText(code);
        }

    }

    @Override
    public void setEvents() {
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed username is passed along so the login screen can prefill it.
                eventInterface.onViewLoad(new Target("USER_LOGIN", editTextUserName.getText().toString()));
            }
        });
        buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same code test as onCreate's data: a code routes to the transfer-key path,
                // otherwise to normal registration.
                if (code != null && code.length() > 0) {
                    registerDependentPatient();
                } else {
                    registerUserAccount();
                }
            }
        });

        imagePsShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordMode(editTextPassword);
            }
        });

        imageRePsShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordMode(editTextRePassword);
            }
        });
    }

    // ask to account check
    private void checkUserExistence() {
        try {
            getPresenter().checkForUserExistence(getActivity(), editTextUserName.getText().toString(), new Callback<Void, WsResponse>() {
                @Override
                public Void callback(WsResponse response) {
                    if (!response.result) {
                        ConstantsMethods.showOkButtonDialog(getActivity(), response.message);
                    }
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order (email format, then passwords, then the terms box), and the
     * first failure shows its message and returns false, so the user sees at most one message per
     * tap.
     */
    private boolean validateUserInputs() {
        boolean matchEmail = editTextUserName.getText().toString().matches(emailRegularExpression);
        if (!matchEmail) {
            ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.invalidEmailAddress));
            return matchEmail;
        }
        boolean isPasswordValid = validatePassword(getActivity(), editTextPassword.getText().toString(), editTextRePassword.getText().toString());
        if (!isPasswordValid)
            return isPasswordValid;
        boolean isCheckListenSelected = checkBoxTermCondition.isChecked();
        if (!isCheckListenSelected) {
            ConstantsMethods.showOkButtonDialog(getActivity(), getString(R.string.licenseAgreementMsg));
        }
        return isCheckListenSelected;
    }

    /**
     * Mismatch is checked first, then strength via TextValidationManager, then a minimum of 6
     * characters (length > 5); for example "abc12" passes the mismatch check against itself but
     * fails on length if it reaches that step. A null password throws on equals.
     */
    public static boolean validatePassword(Activity activity, String password, String rePassword) {
        boolean isMatch = password.equals(rePassword);
        if (!isMatch) {
            ConstantsMethods.showOkButtonDialog(activity, activity.getString(R.string.passwordMismatch));
            return isMatch;
        }
        boolean isStrongPassword = TextValidationManager.isPasswordStrong(password);
        if (!isStrongPassword) {
            ConstantsMethods.showOkButtonDialog(activity, activity.getString(R.string.passwordStrongMessage));
            return isStrongPassword;
        }

        boolean isValidLength = (password.length() > 5);
        if (!isValidLength) {
            ConstantsMethods.showOkButtonDialog(activity, activity.getString(R.string.passwordLengthMsg));
        }
        return isValidLength;
    }


    /**
     * Both buttons dismiss and open the same follow-up dialog; neither changes the checkbox, so
     * the value sent later is still the unchecked state.
     */
    private void showDataUsePermissionDialog() {
        MessageAlertDialog alertDialog = new MessageAlertDialog(getContext(), true, null);
        alertDialog.setTitle(getString(R.string.createAccount));
        alertDialog.setMessage(getString(R.string.dataUsePermissionDialogMsg));
        alertDialog.addButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showHowToChangeDataUsePermissionDialog();
            }
        });
        alertDialog.addButton(getString(R.string.dontAgree), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showHowToChangeDataUsePermissionDialog();
            }
        });
        alertDialog.show();
    }

    /**
     * OK resumes whichever request was interrupted, picked by the same code test as the create
     * button.
     */
    private void showHowToChangeDataUsePermissionDialog() {
        MessageAlertDialog alertDialog = new MessageAlertDialog(getContext(), true, null);
        alertDialog.setMessage(getString(R.string.dataUseChangePermissionChangeMSg));
        alertDialog.addButton(getString(R.string.ok), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (code != null && code.length() > 0) {
                    validateTransferKey();
                } else {
                    requestForRegistration();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Only reached with valid input; an unchecked box for type 2 goes straight to the request with
     * no dialog.
     */
    private void registerUserAccount() {
        boolean isValid = validateUserInputs();
        if (!isValid) return;
        if (!checkBoxDataUsePermission.isChecked()) {
            if (userType == 2) {
                requestForRegistration();
            } else {
                showDataUsePermissionDialog();
            }
        } else {
            requestForRegistration();
        }
    }

    /**
     * Has no user-type check, so any user type sees the permission dialog when the box is
     * unchecked.
     */
    private void registerDependentPatient() {
        boolean isValid = validateUserInputs();
        if (!isValid) return;
        if (!checkBoxDataUsePermission.isChecked()) {
            showDataUsePermissionDialog();
        } else {
            validateTransferKey();
        }
    }

    /**
     * Sends the raw password; the presenter encodes it. Success goes to login with the email
     * prefilled, and a server failure shows the server's message.
     */
    private void validateTransferKey() {
        try {
            getPresenter().validateTransferKey(getContext(), editTextUserName.getText().toString(), editTextPassword.getText().toString(),
                    editTextActivationCode.getText().toString(), checkBoxDataUsePermission.isChecked(), new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse response) {
                            if (!response.result) {
                                ConstantsMethods.showOkButtonDialog(getContext(), response.message);
                            } else {
                                eventInterface.onViewLoad(new Target("USER_LOGIN", editTextUserName.getText().toString()));
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            e.printStackTrace();
        }
    }

    /**
     * The permission choice is saved locally before the network call, so it is stored even if
     * registration then fails.
     */
    private void requestForRegistration() {
        MyAccountPresenter presenter = new MyAccountPresenter();
        presenter.saveDataUserPermissionForResearch(getContext(), checkBoxDataUsePermission.isChecked());
        // The progress indicator is dismissed either in the callback or in the no-internet catch
        // below.
        showProgress(null, getString(R.string.registering));
        try {
            // The username is sent both as the account email and as the parent email argument.
            getPresenter().registerUserAccount(getActivity(), editTextUserName.getText().toString(), editTextPassword.getText().toString(),
                    userType, editTextUserName.getText().toString(), new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse response) {
                            dismissProgress();
                            if (response.result) {
                                // go to the account activation page
                                getPresenter().setEmailAddress(getContext(), editTextUserName.getText().toString());
                                eventInterface.onViewLoad(new Target("USER_REGISTRATION_PHASE2", editTextUserName.getText().toString()));
                            } else {
                                // Failure codes other than 600 and 604 show the server
                                // message.
                                switch (response.resultCode) {
                                    case UserAccountWsManager.REGISTRATION_USER_ALREADY_EXIST:// account already exists
                                        // Confirming dismisses the dialog and opens login with the
                                        // email; the cancel action is passed as null.
                                        ConstantsMethods.showOkCancelButtonDialog(getActivity(),
                                                "You already have an account with this email address. Take me to login window?",
                                                new Callback<Void, DialogInterface>() {
                                                    @Override
                                                    public Void callback(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        eventInterface.onViewLoad(new Target("USER_LOGIN", editTextUserName.getText().toString()));
                                                        return null;
                                                    }
                                                }, null);
                                        break;
                                    case UserAccountWsManager.REGISTRATION_USER_INACTIVE:// account exists but is not activated
                                        ConstantsMethods.showOkCancelButtonDialog(getActivity(),
                                                "You already have an account with this email address, but not activated. Do you want to activate?", new Callback<Void, DialogInterface>() {
                                                    @Override
                                                    public Void callback(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        eventInterface.onViewLoad(new Target("USER_REGISTRATION_PHASE2", editTextUserName.getText().toString()));
                                                        return null;
                                                    }
                                                }, null);
                                        break;
                                    default:
                                        ConstantsMethods.showOkButtonDialog(getActivity(), response.message);
                                        break;
                                }
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }

    private SpannableString makeSpannable(String s) {
        // Link text may not contain '.', '<', '>' or '^'; anchors whose text contains them are not
        // matched and stay as raw markup.
        String ptn = "<a href=[\\\"']([\\.^>^<\\w:/-]*)[\\\"']>([^>^<.]*)</a>";
        Pattern p = Pattern.compile(ptn);
        Matcher m = p.matcher(s);
        String raw = s;
        while (m.find()) {
            String ss = m.group(0);
            String sss = m.group(2);
            raw = raw.replace(ss, sss);
        }
        final SpannableString spannableString = new SpannableString(raw);
        // A fresh matcher restarts the search from the beginning of the original string.
        m = p.matcher(s);
        while (m.find()) {
            String text = m.group(2);

            // indexOf returns the first occurrence, so if the link text also appears earlier in
            // plain text, the span lands on that earlier spot.
            int st = raw.indexOf(text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    eventInterface.onViewLoad(new Target("IMPRINT_VIEW"));
                }
            }, st, st + m.group(2).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Any input type other than exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is treated as hidden,
     * so the first tap always reveals the text.
     */
    public static void togglePasswordMode(EditText editText) {
        if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        editText.setSelection(editText.getText().length());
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
        return super.saveHistory();
    }
}
