/*
 * Shows the current patient's consultation notes and lets the user add or edit today's note. The
 * presenter loads the patient info and the stored list. That list feeds ConsultationAdapter or,
 * when it is empty, a placeholder text. The header bar routes its add item to a note dialog and
 * every other item to the host activity through TabletViewEventInterface. Saving stores the note
 * locally on a background thread, then sends it to the server and, on success, stamps only that
 * row as synced. The user mode is carried in the fragment arguments and in saved history, and it
 * decides whether the add button and the top info panel appear.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.top_general_view.TopGeneralInfoViewFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RequiresPresenter(
		presenter = ConsultationPresenter.class,
		viewId = "CONSULTATION"
)
public class ConsultationFragment extends MVPFragment<ConsultationPresenter> {
	//<editor-fold desc="Constant Defination">
	private static final String ARG_USER_MODE = "userMode";
	//</editor-fold>

	//<editor-fold desc="Object Declaration">
	private ConsultationAdapter adapter;
	private ArrayList<ConsultationProfile> list;
	/**
	 * Read from the arguments in onCreate; it stays 0 when no arguments were set.
	 */
	private int userMode;
	//</editor-fold>

	//<editor-fold desc="UI Declaration">
	private RecyclerView listConsultation;
	private TextView textViewNoConsultation;
	private Toolbar toolBar;
	private ConsultationBehavior behavior;
	private ImageView imageAddConsultation;
	//</editor-fold>

	private TabletViewEventInterface eventInterface;

	//<editor-fold desc="getInstance Method">
	public static ConsultationFragment newInstance(int userMode) {
		ConsultationFragment fragment = new ConsultationFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_USER_MODE, userMode);
		fragment.setArguments(args);
		return fragment;
	}
	//</editor-fold>

	//<editor-fold desc="Fragment LifeCycle Methods">
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			userMode = getArguments().getInt(ARG_USER_MODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_consultation, container, false);
		return super.onCreateView(v);
	}
	//</editor-fold>

	//<editor-fold desc="MVPFragment Life-Cycle Methods">
	@Override
	public void init(View view) {
		toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
		listConsultation = (RecyclerView) view.findViewById(R.id.listConsultation);
		listConsultation.setLayoutManager(new LinearLayoutManager(getContext()));
		textViewNoConsultation = (TextView) view.findViewById(R.id.textViewNoConsultation);

		// This progress indicator is dismissed at the start of setDrawConfig.
		showProgress(null, getString(R.string.pleaseWait));
	}

	@Override
	public void initializeData() {
		behavior = ConsultationBehavior.getInstance(getContext());
		getPresenter().initializeUserInfo(getContext());
		// The list comes from the local database only; no server fetch happens here.
		list = getPresenter().getConsultations(getContext());
	}

	@Override
	public void setInitConfig() {
		adapter = new ConsultationAdapter(getContext(), list);
		listConsultation.setAdapter(adapter);
		// Adding consultations is hidden in these user modes
		if (userMode == 5 || userMode == 6 || userMode == 4 || userMode == 2) {
			// imageAddConsultation is only assigned in setDrawConfig, hence the null check.
			if (imageAddConsultation != null) {
				imageAddConsultation.setVisibility(View.GONE);
			}
		}

		// An empty list replaces the RecyclerView with the no-consultation text.
		if (list.size() < 1) {
			listConsultation.setVisibility(View.GONE);
			textViewNoConsultation.setVisibility(View.VISIBLE);
		} else {
			listConsultation.setVisibility(View.VISIBLE);
			textViewNoConsultation.setVisibility(View.GONE);
		}
	}

	@Override
	public void setDrawConfig() {
		dismissProgress();
		TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
		topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
			@Override
			public void onHeaderBarItemClick(View v, Target target) {
				// The add item is handled here; every other header target goes to the host
				// activity that onAttach stored.
				if (target.getId().equals("OPE_ADD_CONSULTATION")) {
					showCreateConsultationDialog();
				} else {
					eventInterface.onViewLoad(target);
				}
			}
		});

		imageAddConsultation = (ImageView) topHeaderBar.findViewByTargetId("OPE_ADD_CONSULTATION");

		// The top info panel is loaded for every mode except 5, and only when the device is not in
		// tablet mode.
		if (userMode != 5) {
			new DeviceInfo();
			if (!DeviceInfo.isDeviceInTabletMode(getContext())) {
				FragmentLoader.loadFragment((AppCompatActivity) getActivity(), R.id.topInfoFragmentContainer, TopGeneralInfoViewFragment.newInstance());
			}
		}
	}

	@Override
	public void setEvents() {}
	//</editor-fold>

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity does not implement
		// TabletViewEventInterface.
		eventInterface = (TabletViewEventInterface) context;
	}

	private void showCreateConsultationDialog() {
		final EditText editTextConsultation = new EditText(getContext());
		editTextConsultation.setBackgroundColor(Color.TRANSPARENT);
		editTextConsultation.setGravity(Gravity.TOP | Gravity.LEFT);
		// 300 dp is converted to pixels for the editor height.
		editTextConsultation.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
				, ConstantsMethods.dpToPx(getContext(), 300)));

		// Prefill with today's consultation note, if any
		ConsultationProfile profile = getPresenter().getConsultation(getContext());
		if (profile != null) {
			editTextConsultation.setText(profile.getConsultationNoteText());
			// Places the cursor after the prefilled note.
			editTextConsultation.setSelection(profile.getConsultationNoteText().length());
		}

		MessageAlertDialog alertDialog = new MessageAlertDialog(getContext(), true, null);
		alertDialog.setView(editTextConsultation);
		alertDialog.setMessage(null);
		alertDialog.setButtonsOrientation(LinearLayout.HORIZONTAL);
		alertDialog.addButton(getString(R.string.cancel), true, null);
		alertDialog.addButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The profile is built before the background task starts, so the EditText is read
				// on the UI thread.
				final ConsultationProfile profile = makeConsultationProfile(editTextConsultation.getText().toString());
				new AsyncTask<ConsultationProfile, Void, ConsultationProfile>() {
					@Override
					protected void onPreExecute() {
						showProgress(null, getString(R.string.savingData));
						super.onPreExecute();
					}

					@Override
					protected ConsultationProfile doInBackground(ConsultationProfile... params) {
						// saveConsultation updates by date, patient and HCP email, so saving twice
						// on the same day replaces that day's note from this HCP instead of adding
						// a row.
						getPresenter().saveConsultation(getContext(), params[0]);
						initData();
						return params[0];
					}

					@Override
					protected void onPostExecute(ConsultationProfile consultationProfile) {
						super.onPostExecute(consultationProfile);
						dismissProgress();
						// onPostExecute runs on the UI thread, so the server send and its dialogs
						// start from there.
						sendConsultationData(consultationProfile);
					}
				}.execute(profile);
			}
		});
		alertDialog.show();
	}

	public void sendConsultationData(final ConsultationProfile profile) {
		try {
			showProgress(null, getString(R.string.savingDataOnServer));
			// If sendConsultation throws NoInternetConnectionException, the catch closes the
			// progress shown just above and tells the user there is no connection.
			getPresenter().sendConsultation(getContext(), profile, new Callback<Void, WsResponse>() {
				@Override
				public Void callback(WsResponse response) {
					dismissProgress();
					if (response.result) {
						// Marks only the consultation just sent, so one that failed before is
						// still sent with the patient's data.
						getPresenter().markConsultationSynced(getContext(), getPresenter().patientInfo.uniqueId, profile);
					} else {
						ConstantsMethods.showOkButtonDialog(getContext(), response.message);
					}
					return null;
				}
			});
		} catch (NoInternetConnectionException e) {
			dismissProgress();
			ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
		}
	}

	private ConsultationProfile makeConsultationProfile(String note) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// The date is written as dd-MM-yyyy, which queryToDays matches when it looks up today's
		// note. The patient's and the logged-in user's emails fill the patient and HCP fields. The
		// empty timestamp is replaced by the current time when wrapValues saves the row.
		return new ConsultationProfile(getPresenter().patientInfo.emailAddress, sdf.format(new Date()), getPresenter().loginUser.emailAddress, note, "");
	}

	@Override
	public HistoryPiece saveHistory() {
		HistoryPiece historyPiece = super.saveHistory();
		// Stores the mode and the patient's email so getInstance can rebuild the fragment.
		historyPiece.dataObject = new HistoryDataObject(userMode, getPresenter().patientInfo.emailAddress);
		return historyPiece;
	}

	public static ConsultationFragment getInstance(HistoryPiece historyPiece) {
		ConsultationFragment fragment = new ConsultationFragment();
		fragment.loadedFromHistory = true;
		Bundle args = new Bundle();
		// The mode is parsed from the string form of data; a non-numeric value throws
		// NumberFormatException.
		args.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
		fragment.setArguments(args);
		return fragment;
	}
}
