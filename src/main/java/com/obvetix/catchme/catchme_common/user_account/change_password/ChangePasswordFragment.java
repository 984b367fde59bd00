/*
 * A modal dialog lets the logged-in user change their password by entering the stored security
 * question's answer, the old password and the new password twice. The base-class hooks are split
 * so that init binds the widgets, initializeData picks up the behavior and has the presenter load
 * the user, setDrawConfig builds the header bar, setInitConfig loads the question text in the
 * background, and setEvents wires the clicks. setDrawConfig needs the behavior assigned by
 * initializeData, and the click handlers need the widgets from init. On Submit the inputs are
 * checked and passed to ChangePasswordPresenter, whose callback closes the dialog and stores the
 * new password locally on success, or shows the server's message otherwise.
 */
package com.obvetix.catchme.catchme_common.user_account.change_password;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPDialogFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationFragment;

/**
 * The annotation ties this dialog to ChangePasswordPresenter, which getPresenter() returns for the
 * user lookup, question lookup and web-service call below.
 */
@RequiresPresenter(presenter = ChangePasswordPresenter.class, viewId = "")
public class ChangePasswordFragment extends MVPDialogFragment<ChangePasswordPresenter> {

    /**
     * Assigned in onAttach from the host context; the header bar hands each clicked item's Target
     * to it.
     */
    private TabletViewEventInterface eventInterface;
    private Toolbar toolBar;
    /**
     * Assigned in initializeData and read in setDrawConfig for the header bar items.
     */
    private ChangePasswordBehavior behavior;

    private ImageView imgShowNewPassword;
    private ImageView imgShowReNewPassword;
    private ImageView imgOldPassword;
    private EditText editTextNewPassword;
    private EditText editTextReNewPassword;
    private EditText editTextOldPassword;
    private Button buttonSubmit;
    private Button buttonCancel;
    private TextView textviewSecurityQuestion;
    private EditText editTextSecurityAnswer;

    /**
     * Creates the dialog with an empty argument bundle.
     */
    public static ChangePasswordFragment newInstance(String strArgs) {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        changePasswordFragment.setArguments(args);
        return changePasswordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The change-password layout is inflated here and passed through the base class's
        // onCreateView, whose returned view becomes the dialog content.
        View view = super.onCreateView(inflater.inflate(R.layout.fragment_change_password, container, false));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A touch outside the dialog no longer closes it, so Cancel or a successful change are the
        // usual ways out.
        this.getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Every widget used later is looked up here, so this must run before setEvents and
     * setQuestionText dereference them.
     */
    @Override
    public void init(View view) {
        toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
        imgShowNewPassword = (ImageView) view.findViewById(R.id.img_show_password);
        imgShowReNewPassword = (ImageView) view.findViewById(R.id.img_re_show_password);
        imgOldPassword = (ImageView) view.findViewById(R.id.img_show_old_password);
        editTextNewPassword = (EditText) view.findViewById(R.id.edit_new_password);
        editTextReNewPassword = (EditText) view.findViewById(R.id.edit_reenter_new_password);
        editTextOldPassword = (EditText) view.findViewById(R.id.edit_old_password);
        buttonSubmit = (Button) view.findViewById(R.id.btn_reset_code);
        buttonCancel = (Button) view.findViewById(R.id.btn_cancel);
        textviewSecurityQuestion = (TextView) view.findViewById(R.id.textSecurityQuestion);
        editTextSecurityAnswer = (EditText) view.findViewById(R.id.editTextSecurityAnswer);
    }

    @Override
    public void initializeData() {
        behavior = ChangePasswordBehavior.getInstance(getContext());
        // changePassword later reads getPresenter().loginUser.emailAddress, so the user info has
        // to be loaded at this point.
        getPresenter().initializeUserInfo(getContext());
    }

    @Override
    public void setDrawConfig() {
        // Item clicks are not handled locally; the host activity decides what each Target opens.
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
        setQuestionText();
    }

    /**
     * The local database read runs on a worker thread, and only the label update is posted back to
     * the UI thread. If the fragment has lost its activity or no question is stored, it returns
     * quietly and the label keeps its layout text.
     */
    private void setQuestionText() {
        // Context and presenter are captured on the UI thread before the worker starts.
        final Context context = getContext();
        final ChangePasswordPresenter presenter = getPresenter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Phase2RegistrationPresenter.SecurityQuestion question = presenter.getSecurityQuestion(context);
                // Checked after the database read because the dialog may have been detached while
                // the read was running.
                final Activity activity = getActivity();
                if (activity == null || question == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The question is parsed as HTML, so any markup in the stored text is
                        // shown formatted.
                        textviewSecurityQuestion.setText(Html.fromHtml(question.question));
                    }
                });
            }
        }).start();
    }

    @Override
    public void setEvents() {
        // Each eye icon toggles the visibility of its own password field only.
        imgOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantsMethods.togglePasswordMode(editTextOldPassword);
            }
        });
        imgShowNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantsMethods.togglePasswordMode(editTextNewPassword);
            }
        });
        imgShowReNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantsMethods.togglePasswordMode(editTextReNewPassword);
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all checks pass.
                if (validateInputs()) {
                    changePassword();
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Checks run in a fixed order, first the answer, then the old password, then the new password
     * pair through RegistrationFragment.validatePassword, and the first failing check stops the
     * rest. For example, with both the answer and the old password empty, only the "enter security
     * answer" message appears and false is returned.
     */
    private boolean validateInputs() {
        boolean isValidated = false;
        if (editTextSecurityAnswer.getText().length() < 1) {
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.pleaseEnterSecurityAnswer));
        } else if (editTextOldPassword.getText().length() < 1) {
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.pleaseEnterOldPassword));
        } else if (RegistrationFragment.validatePassword(getActivity(), editTextNewPassword.getText().toString(), editTextReNewPassword.getText().toString())) {
            isValidated = true;
        }
        return isValidated;
    }

    private void changePassword() {
        // The progress dialog opened here is closed on both outcomes, in the callback's first line
        // or in the catch block.
        showProgress(null, getString(R.string.pleaseWait));
        try {
            // The presenter takes the old password before the new one, matching the order of the
            // two field reads below.
            getPresenter().changePassword(getContext(), getPresenter().loginUser.emailAddress,
                    editTextOldPassword.getText().toString(), editTextNewPassword.getText().toString(),
                    editTextSecurityAnswer.getText().toString(), new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse wsResponse) {
                            dismissProgress();
                            // On success the new password is read again from its field and saved
                            // locally after the dialog is dismissed.
                            if (wsResponse.result) {
                                dismiss();
                                AfDataCommonDbManager afDataCommonDbManager = new AfDataCommonDbManager(getContext());
                                afDataCommonDbManager.setHcpPassword(editTextNewPassword.getText().toString());
                                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.passwordChangedMag));
                            } else {
                                // For a failed call the text comes from WsResponse, whether it was
                                // parsed from the server JSON or built by WsResponse.initOnFailed.
                                ConstantsMethods.showOkButtonDialog(getContext(), wsResponse.message);
                            }
                            return null;
                        }
                    });
        } catch (NoInternetConnectionException e) {
            // The exception comes back synchronously, so the progress dialog opened above has to
            // be closed here.
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException.
        this.eventInterface = (TabletViewEventInterface) context;
    }
}
