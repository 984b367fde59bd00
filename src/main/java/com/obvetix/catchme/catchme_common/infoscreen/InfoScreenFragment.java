/*
 * Builds the info screen from InfoScreenBehavior: the toolbar from its header items, and a
 * full-width button for each info item, styled by that item's text behaviour. Header and button
 * taps both send Targets to the host activity through TabletViewEventInterface. The one exception
 * is MY_ACCOUNT with no login, which goes to showLoginPopup instead. showLoginPopup is static and
 * needs no fragment instance; it stores the refresh choice in a static field of AfPatientsFragment
 * before asking for the login or registration view.
 */
package com.obvetix.catchme.catchme_common.infoscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.imprint.ImprintPresenter;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;

/**
 * The info screen (INFO_SCREEN_VIEW): one button per entry of the info behaviour file, each loading
 * its target. My account needs a login, so without one the login popup is shown instead.
 */
@RequiresPresenter(presenter = ImprintPresenter.class, viewId = "INFO_SCREEN_VIEW")
public class InfoScreenFragment extends MVPFragment<ImprintPresenter> {

    private Toolbar toolBar;
    private LinearLayout infoItemsContainer;

    private TabletViewEventInterface eventInterface;
    private InfoScreenBehavior behavior;

    public InfoScreenFragment() {}

    public static InfoScreenFragment newInstance() {
        InfoScreenFragment fragment = new InfoScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * creates an instance that is marked as loaded from the history.
     */
    public static InfoScreenFragment getInstanceForHistory() {
        InfoScreenFragment fragment = new InfoScreenFragment();
        // Sets the inherited history flag; otherwise the result is the same as newInstance.
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Offers login, registration or cancel. With refreshPatientList set, the patient list is
     * opened and synced once the login succeeds.
     */
    public static void showLoginPopup(Context context, String message, TabletViewEventInterface eventInterface,
                                      boolean refreshPatientList) {
        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setMessage(message);
        alertDialog.addButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag is written before the view loads, into a static field that outlives the
                // dialog; the registration button sets it the same way.
                AfPatientsFragment.REFRESH_PATIENT_LIST = refreshPatientList;
                eventInterface.onViewLoad(new Target("USER_LOGIN"));
                // The dialog is dismissed only after the host has been asked to load the login
                // view.
                dialogInterface.dismiss();
            }
        });
        alertDialog.addButton(context.getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AfPatientsFragment.REFRESH_PATIENT_LIST = refreshPatientList;
                eventInterface.onViewLoad(new Target("USER_REGISTRATION"));
                dialogInterface.dismiss();
            }
        });
        alertDialog.addButton(context.getString(R.string.cancel), true, null);
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_screen, container, false);
        return super.onCreateView(view);
    }

    @Override
    public void init(View v) {
        toolBar = (Toolbar) v.findViewById(R.id.main_toolbar);
        infoItemsContainer = (LinearLayout) v.findViewById(R.id.infoItemsContainer);
    }

    @Override
    public void initializeData() {
        // This is null when the info behaviour file cannot be read, and both setDrawConfig and
        // setInitConfig use it.
        behavior = InfoScreenBehavior.getInstance(getContext());
    }

    @Override
    public void setDrawConfig() {
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View v, Target target) {
                        // Header taps do not get the login check that info buttons get in
                        // onInfoItemClick.
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setInitConfig() {
        // Clearing first means a second call rebuilds the buttons instead of adding duplicates.
        infoItemsContainer.removeAllViews();
        for (TopHeaderBehavior.TopHeaderBarItem item : behavior.getInfoItemList()) {
            Button button = new Button(getContext());
            // Each button is full width and as tall as its text, and buttons are added in the
            // order of the item list.
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The item's text behaviour styles the button; a Button is a TextView, so it accepts
            // the text settings.
            item.getTextViewBehavior().apply(button);
            // A final local, as the anonymous listener needs, holding this iteration's target.
            final Target target = item.getTarget();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoItemClick(target);
                }
            });
            infoItemsContainer.addView(button);
        }
    }

    @Override
    public void setEvents() {

    }

    private void onInfoItemClick(Target target) {
        // Only the MY_ACCOUNT target is gated, and the login state is read from a new
        // UserAccountDataBaseHandler on every click. For example, tapping MY_ACCOUNT while logged
        // out shows the popup and loads nothing.
        if (target.getId().equals("MY_ACCOUNT") && !new UserAccountDataBaseHandler(getContext()).isLoggedIn()) {
            // Passing false means a login started from here does not ask for the patient list to
            // be refreshed.
            showLoginPopup(getContext(), getString(R.string.notLoggedInMsg), eventInterface, false);
        } else {
            eventInterface.onViewLoad(target);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host activity does not implement TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }
}
