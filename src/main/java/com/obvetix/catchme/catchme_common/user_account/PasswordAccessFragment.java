/*
 * Full-screen dialog that gates entry to the app behind a password. Verify sends a request through
 * the presenter, which starts GetPassword with this fragment as its callback. getResult then
 * parses the JSON reply, picks the entry for the current app type and compares its password with
 * the typed text. A match sets appStart on the application object and closes the dialog, while
 * cancelling the dialog finishes the hosting activity instead. onCreateView must register this
 * fragment with the presenter before any Verify click, because the presenter takes the callback
 * from that registration.
 */
package com.obvetix.catchme.catchme_common.user_account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPDialogFragment;
import com.brimemex.utility.utils.network.NetworkManager;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.ApplicationClass;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationFragment;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresPresenter(presenter = PasswordAccessPresenter.class, viewId = "AF_EPISODES_VIEW")
public class PasswordAccessFragment extends MVPDialogFragment<PasswordAccessPresenter> implements PasswordAccess{

    Toolbar toolBar;
    /**
     * Application context used for the network check in the Verify handler.
     */
    Context mContext;
    PasswordScreenBehaviour screenBehavior;
    /**
     * Host activity set in onAttach; header bar clicks are forwarded to it.
     */
    private TabletViewEventInterface eventInterface;

    EditText editTextPassword;
    Button btnVerify;

    PasswordAccessPresenter presenter;
    /**
     * Created on each Verify click and dismissed in getResult.
     */
    ProgressDialog progressDialog;
    private ImageView imageShowPass;

    public PasswordAccessFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in onStart, where getDialog returns the created dialog, to stretch its window
            // to full screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Cancelling the dialog, e.g. with Back, finishes the hosting activity instead of
            // returning to it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_password_screen, container, false);
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        // Registers this fragment as the callback; verifyPassword hands it to GetPassword, which
        // casts it to Fragment to read the URL.
        presenter.initPresenter(this);
        editTextPassword = (EditText) view.findViewById(R.id.editAccessPassword);
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as soon as the view is built.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
        view = super.onCreateView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TabletViewEventInterface; any other activity throws
        // ClassCastException here.
        eventInterface = (TabletViewEventInterface) context;
    }

    public static PasswordAccessFragment newInstance() {
        PasswordAccessFragment fragment = new PasswordAccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init(View view) {

        toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
        screenBehavior = PasswordScreenBehaviour.getInstance(getActivity());
        btnVerify = (Button) view.findViewById(R.id.btnVerify);
        imageShowPass = (ImageView) view.findViewById(R.id.imgShowAccessPassword);
    }

    @Override
    public void initializeData() {

    }

    @Override
    public void setInitConfig() {
    }

    @Override
    public void setDrawConfig() {

        // Header bar items come from the password screen behaviour, and each click is passed to
        // the host with its target.
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), screenBehavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create the dialog...
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Posting to the field defers the keyboard request until the field's queued work runs
        // after the dialog is shown, and then focuses the field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                editTextPassword.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) editTextPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(editTextPassword, InputMethodManager.SHOW_IMPLICIT);
                        editTextPassword.requestFocus();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void setEvents() {
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing: no request is sent and no message is shown.
                if (!editTextPassword.getText().toString().equals("")) {
                    // Without a connection, an OK dialog reports it and no request starts.
                    if (new NetworkManager(mContext).isConnectedToInternet()) {
                        presenter.verifyPassword(editTextPassword.getText().toString());
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
                        // The task has already started above, but its result arrives through
                        // onPostExecute on the main thread after this handler returns, so
                        // progressDialog is assigned before getResult dismisses it.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setIndeterminate(true);
                        // Non-cancelable, so it stays on screen until getResult runs.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                    } else {
                        ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.noInternetConnection));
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
    }

    @Override
    public void getResult(String result) {
        // Dismissed first, even when the fragment has since been detached and the method returns
        // early.
        progressDialog.dismiss();
        if (getActivity() == null) {
            return;
        }
        JSONObject json;
        String password = "";
        AppInfo appInfo = new AppInfo(getActivity().getApplicationContext());
        try {
            json = new JSONObject(result);
            // App type 2 reads hcp_login.password and type 1 reads patient_login.password; e.g.
            // the reply {"patient_login":{"password":"x"}} under type 1 yields x.
            if (appInfo.getAppType() == 2){
                json = json.getJSONObject("hcp_login");
                password = json.getString("password");
            }else if(appInfo.getAppType() == 1){
                json = json.getJSONObject("patient_login");
                password = json.getString("password");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Exact, case-sensitive comparison with the field's text when the reply arrives; a match
        // sets appStart on the application object before the dialog closes.
        if (editTextPassword.getText().toString().equals(password)) {
            ((ApplicationClass) getActivity().getApplication()).appStart = true;
            dismiss();
        }else {
            // A mismatch keeps the dialog open for another try.
            Toast.makeText(getContext(), "Wrong Password!", Toast.LENGTH_SHORT).show();
        }
    }
}
