/*
 * Shows the dialog where the user types the emailed reset key and a new password twice, then
 * submits them through ForgetPasswordPresenter. The email address reaches the fragment only
 * through the arguments bundle built by newInstance and read in onCreate. The MVPDialogFragment
 * hooks split setup: init looks up the views, initializeData loads the behavior, setDrawConfig
 * builds the header from it (so behavior must already be loaded), and setEvents wires the
 * listeners. Submitting validates the fields, shows progress and calls the presenter. The reply
 * then either closes the dialog with a confirmation or keeps it open with the server's message.
 */
package com.obvetix.catchme.catchme_common.user_account.forget_password;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationFragment;

/**
 * Names ForgetPasswordPresenter as the presenter class for this view, matching the type parameter
 * given to the base class; viewId is left empty.
 */
@RequiresPresenter(viewId = "", presenter = ForgetPasswordPresenter.class)
public class ForgetPasswordFragment extends MVPDialogFragment<ForgetPasswordPresenter> {

    /**
     * Bundle key written by newInstance and read back in onCreate; both must use the same string.
     */
    private static final String ARG_EMAIL_ADDRESS = "emailAddress";

    /**
     * Stays null when the fragment has no arguments, and is passed unchanged to the presenter on
     * submit.
     */
    private String emailAddress;

    /**
     * The hosting activity, cast in onAttach; it receives the Target of each header bar click.
     */
    private TabletViewEventInterface eventInterface;
    private EditText editTextNewPassword;
    private EditText editTextReNewPassword;
    private EditText editTextResetcode;
    private Button buttonSubmit;
    private Button buttonCancel;
    private ImageView imgShowReNewPassword;
    private ImageView imgShowNewPassword;
    private Toolbar toolBar;
    private ForgetPasswordBehavior behavior;

    public ForgetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param emailAddress if this parameter is not available then pass
     *                     empty string.
     * @return A new instance of fragment ForgetPasswordFragment.
     */
    public static ForgetPasswordFragment newInstance(String emailAddress) {
        // The address goes into the arguments rather than a field so it survives the framework
        // re-creating the fragment through the empty constructor.
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL_ADDRESS, emailAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so emailAddress then stays
        // null.
        if (getArguments() != null) {
            emailAddress = getArguments().getString(ARG_EMAIL_ADDRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        return super.onCreateView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps outside the dialog no longer close it; Cancel and a successful reset close it by
        // calling dismiss.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void init(View view) {
        toolBar = view.findViewById(R.id.main_toolbar);
        imgShowNewPassword = view.findViewById(R.id.img_show_password);
        imgShowReNewPassword = view.findViewById(R.id.img_re_show_password);
        editTextNewPassword = view.findViewById(R.id.edit_new_password);
        editTextReNewPassword = view.findViewById(R.id.edit_reenter_new_password);
        editTextResetcode = view.findViewById(R.id.edit_reset_key);
        buttonSubmit = view.findViewById(R.id.btn_reset_code);
        buttonCancel = view.findViewById(R.id.btn_cancel);
    }

    @Override
    public void initializeData() {
        // Must run before setDrawConfig, which reads the header bar items from behavior.
        behavior = ForgetPasswordBehavior.getInstance(getContext());
    }

    @Override
    public void setInitConfig() {

    }

    @Override
    public void setDrawConfig() {
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList()).
                initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View v, Target target) {
                        // Header clicks are not handled here; the chosen Target is forwarded to
                        // the host activity.
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setEvents() {

        imgShowReNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each eye icon toggles only its own field, so the two passwords can be shown
                // independently.
                ConstantsMethods.togglePasswordMode(editTextReNewPassword);
            }
        });

        imgShowNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantsMethods.togglePasswordMode(editTextNewPassword);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation has already shown its own dialog inside validateInputs, so
                // nothing else happens here.
                if (validateInputs())
                    resetPassword();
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
     * Returns true only when the reset key has at least one character and
     * RegistrationFragment.validatePassword accepts the two password fields. The key is
     * checked first, so when it is empty only that message is shown.
     */
    private boolean validateInputs() {
        // Stays false unless the key is present and the password check passes.
        boolean result = false;
        if (editTextResetcode.getText().length() < 1) {
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.pleaseEnterResetKey));
        } else {
            if (RegistrationFragment.validatePassword(getActivity(), editTextNewPassword.getText()
                    .toString(), editTextReNewPassword.getText().toString()))
                result = true;
        }
        return result;
    }

    private void resetPassword() {
        // Because progress is shown before the call, both the callback and the no-connection
        // branch must dismiss it.
        showProgress(null, getString(R.string.pleaseWait));
        try {
            // Sends the address from the arguments, the first password field (not the re-entry)
            // and the reset key text.
            getPresenter().resetPassword(getContext(), emailAddress, editTextNewPassword.getText
                    ().toString(), editTextResetcode.getText().toString(), new Callback<Void,
                    WsResponse>() {
                @Override
                public Void callback(WsResponse response) {
                    dismissProgress();
                    // On success the dialog closes and a confirmation is shown; on failure it
                    // stays open with the server's message so the user can correct the key and
                    // retry.
                    if (response.result) {
                        dismiss();
                        ConstantsMethods.showOkButtonDialog(
                                getContext(), getString(R.string.passwordChangedMag));
                    } else {
                        ConstantsMethods.showOkButtonDialog(
                                getContext(), response.message);
                    }
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            // This branch does not go through the callback, so it dismisses the progress itself.
            dismissProgress();
            ConstantsMethods.showOkButtonDialog(
                    getContext(), getString(R.string.noInternetConnection));
        }
    }


}
