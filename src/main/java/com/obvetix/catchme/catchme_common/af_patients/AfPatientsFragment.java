/*
 * Shows the signed-in user's patients from the local database in a searchable list, and syncs that
 * list with the server on request or when the view is created. Patient list fields are filled in
 * initializeData and then handed to the adapter in setInitConfig, and setEvents wires listeners
 * onto that adapter, so each hook depends on the one before it. A sync first uploads local data,
 * then fetches the server's map, deletes every local patient record, and saves each fetched
 * profile on an io thread before reloading the screen. The static popup helpers for sharing,
 * inviting, PDF email and patient selection need only a Context, so callers without this fragment
 * can use them. One CompositeDisposable holds the sync and adapter subscriptions and is cleared in
 * onStop.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.io.MailManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.test_utils.IdlingResources;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.infoscreen.InfoScreenFragment;
import com.obvetix.catchme.catchme_common.manage_patients.ManagePatientsPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base MVPFragment is typed on AfPatientsPresenter, so every getPresenter() call below returns
 * that presenter.
 */
@RequiresPresenter(presenter = AfPatientsPresenter.class, viewId = "AF_PATIENTS_VIEW")
public class AfPatientsFragment extends MVPFragment<AfPatientsPresenter> {

	private Toolbar toolBar;
	private RecyclerView listAfPatients;
	private Button btnSearch;
	private EditText editTextSearch;
	/**
	 * Bundle keys written by the factory methods and read back in onCreate.
	 */
	public static final String ARG_REFRESH_ON_START = "refreshOnStart";
	public static final String ARG_TOP_NAVIGATION = "topNavigation";
	private AfPatientsBehavior behavior;
	private TabletViewEventInterface eventInterface;
	private AfPatientsAdapter adapter;
	/**
	 * All patients from the database, or an empty list when logged out; the adapter is built on
	 * this list.
	 */
	private ArrayList<Patient> list;
	/**
	 * Patients offered in the edit-patient selection dialog; it is loaded once in initializeData
	 * alongside list.
	 */
	private ArrayList<Patient> editAccessList;
	private HashMap<String, DataStatusProfile> dataStatusHashMap;
	/**
	 * Read from the arguments in onCreate but set to true again in onCreateView, then cleared in
	 * setInitConfig after the first refresh decision.
	 */
	private boolean refreshOnStart;
	private boolean topNavigation;
	/**
	 * Static, so it is shared by every instance; the login and register buttons set it to true,
	 * and setInitConfig resets it when a refresh on start is handled.
	 */
	public static boolean REFRESH_PATIENT_LIST = false;
	/**
	 * Pending invitation counts handed to the adapter; they stay 0 when no user is logged in.
	 */
	private int patientRequestCount = 0;
	private int readOnlyPatientRequestCount = 0;
	/**
	 * One container for the fragment's lifetime. clear() in onStop disposes what it holds but
	 * leaves it open for later adds, so a restarted fragment can still subscribe.
	 */
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Instantiates and returns new AfPatientsFragment
	 *
	 * @param refreshOnStart
	 *            if true initData sync with server
	 * @param topMenu
	 *            if true add top menu
	 */
	public static AfPatientsFragment newInstance(boolean refreshOnStart,
			boolean topMenu) {
		// Stores both flags as arguments so they survive fragment recreation.
		AfPatientsFragment frag = new AfPatientsFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_REFRESH_ON_START, refreshOnStart);
		args.putBoolean(ARG_TOP_NAVIGATION, topMenu);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Instantiates and returns new AfPatientsFragment with top menu
	 *
	 * @param refreshOnStart
	 *            if true initData sync with server
	 */
	public static AfPatientsFragment newInstance(boolean refreshOnStart) {
		// Same as the two-flag factory with topNavigation fixed to true.
		AfPatientsFragment frag = new AfPatientsFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_REFRESH_ON_START, refreshOnStart);
		args.putBoolean(ARG_TOP_NAVIGATION, true);
		frag.setArguments(args);
		return frag;
	}

	public static AfPatientsFragment getInstance(HistoryPiece history) {
		// The history piece's contents are not read; only loadedFromHistory is set. The false
		// refresh argument has no lasting effect, because onCreateView sets the flag to true
		// anyway.
		AfPatientsFragment view = new AfPatientsFragment();
		view.loadedFromHistory = true;

		Bundle args = new Bundle();
		args.putBoolean(ARG_REFRESH_ON_START, false);
		args.putBoolean(ARG_TOP_NAVIGATION, true);
		view.setArguments(args);
		return view;
	}

	public static void showSharePopUp(final Context context,
			final PatientListItem item, int accessLevel,
			final String loginUserEmail) {

		// Each addButton call appends one action, so the order of calls below is the order of the
		// buttons in the dialog.
		MessageAlertDialog dialog = new MessageAlertDialog(context, true, null);
		dialog.setTitle(String.format(context.getString(R.string.sharePopUpTitle),
				item.firstName + " " + item.lastName));

		// The invite option appears only for a dependent item at access level 1; for example,
		// access level 2 gets only the HCP, PDF, print and cancel buttons.
		if (accessLevel == 1 && item.dependent) {
			dialog.addButton(context.getString(R.string.invitePatientToConnect),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The address must match the shared email regex before the
							// confirmation popup opens; otherwise an error dialog is shown. The
							// share dialog is dismissed in both cases.
							if (item.emailAddress.matches(PersonalDataFragment.emailRegularExpression))
								showInvitePatientToConnectPopup(context, item, loginUserEmail);
							else
								ConstantsMethods.showOkButtonDialog(context,
										context.getString(R.string.invalidEmailAddress));
							dialogInterface.dismiss();
						}
					});
		}

		dialog.addButton(context.getString(R.string.sendViewInvitationToHcp),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						showSendViewingRequestPopup(context, item, loginUserEmail);
						dialogInterface.dismiss();
					}
				});
		dialog.addButton(context.getString(R.string.emailPdf),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The method is static, so it has no fragment presenter and builds its
						// own. generatePdf runs synchronously inside the click handler, and its
						// Uri becomes the mail attachment.
						AfPatientsPresenter presenter = new AfPatientsPresenter();
						Uri pdfFileUri = presenter.generatePdf(context, item,
								loginUserEmail);
						showEmaiPopUp(context, item, pdfFileUri);
						dialogInterface.dismiss();
					}
				});
		dialog.addButton(context.getString(R.string.print),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ConstantsMethods.showOkButtonDialog(context,
								"Not implemented yet");
					}
				});
		dialog.addButton(context.getString(R.string.cancel), true, null);
		dialog.show();

	}

	/**
	 * Collects a recipient address and mails the given PDF Uri to it.
	 */
	private static void showEmaiPopUp(final Context context,
			final PatientListItem item, final Uri uri) {

		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitle(String.format(
				context.getString(R.string.sendEmailPdfPopupTitle),
				item.lastName + " " + item.firstName));

		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_send_email_pdf, null, false);
		final EditText editTextHcpEmail = (EditText) view
				.findViewById(R.id.editTextPatientEmail);
		// Email input type, so the keyboard offers an email layout.
		editTextHcpEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		CheckBox checkBoxPatient = (CheckBox) view
				.findViewById(R.id.checkBoxPatient);
		// The box starts checked, so the address field starts enabled. Unchecking only disables
		// the field; the send button still reads its text.
		checkBoxPatient.setChecked(true);
		checkBoxPatient
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							editTextHcpEmail.setEnabled(true);
						else
							editTextHcpEmail.setEnabled(false);
					}
				});

		dialog.setView(view);
		dialog.addButton(context.getString(R.string.sendPdf),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// The dialog is dismissed before MailManager is called, so it is already
						// closed whatever the mail step does.
						dialogInterface.dismiss();

						// Sends to exactly one recipient with no second address, using subject "My
						// AF", body "Pdf" and the PDF as attachment.
						MailManager mailManager = new MailManager(context);
						mailManager.sendMail(
								new String[] { editTextHcpEmail.getText()
										.toString() }, new String[] {}, "My AF",
								"Pdf", uri);

					}
				});
		dialog.addButton(context.getString(R.string.cancel), true, null);
		dialog.show();

	}

	/**
	 * A confirmation step placed before the ownership transfer runs.
	 */
	public static void showInvitePatientToConnectPopup(final Context context,
			final PatientListItem item, final String loginUserEmail) {

		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitle(String.format(
				context.getString(R.string.invitePatientDialogTitle),
				item.lastName + " " + item.firstName));
		dialog.setMessage(context.getString(R.string.invitePatientdialogMsg));
		dialog.addButton(context.getString(R.string.invitePatient),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// Dismissed first so that the progress dialog from invitePatientToConnect
						// is not shown on top of this one.
						dialogInterface.dismiss();
						invitePatientToConnect(context, item.emailAddress,
								loginUserEmail);
					}
				});

		dialog.addButton(context.getString(R.string.cancel), true, null);
		dialog.show();

	}

	/**
	 * Shows progress, then asks the server to transfer ownership from the logged-in user to the
	 * patient's email. The callback closes the progress and shows either the success string or the
	 * server's message.
	 */
	private static void invitePatientToConnect(final Context context,
			final String patientEmail, final String loginUserEmail) {

		try {

			showProgress(
					context,
					null,
					context.getString(R.string.transferringOwnership));

			ManagePatientsPresenter managePatientsPresenter = new ManagePatientsPresenter();
			managePatientsPresenter.transferOwnership(context,
					loginUserEmail, patientEmail,
					new Callback<Void, WsResponse>() {

						@Override
						public Void callback(WsResponse result) {

							dismissProgress();

							if (result.result)
								ConstantsMethods.showOkButtonDialog(context,
										context.getString(R.string.ownershipTransferred));
							else
								ConstantsMethods.showOkButtonDialog(context,
										result.message);

							return null;
						}
					});

		} catch (NoInternetConnectionException e) {
			ConstantsMethods.showOkButtonDialog(context,
					context.getString(R.string.noInternetConnection));
		}

	}

	/**
	 * Collects an HCP address, then sends a viewing request for this patient to that HCP.
	 */
	private static void showSendViewingRequestPopup(final Context context,
			final PatientListItem item, final String loginUserEmail) {

		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitle(String.format(
				context.getString(R.string.sendInvitationToHcpPopUpTitle),
				item.lastName + " " + item.firstName));

		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_send_viewing_invitation_hcp, null, false);
		final EditText editTextHcpEmail = (EditText) view
				.findViewById(R.id.editTextHcpEmail);

		dialog.setView(view);
		dialog.addButton(context.getString(R.string.inviteHCP),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						dialogInterface.dismiss();
						String hcpEmail = editTextHcpEmail.getText().toString();

						// The address is checked only after the dialog has been dismissed, so an
						// invalid entry means opening the share menu again.
						if (hcpEmail.matches(PersonalDataFragment.emailRegularExpression))
							sendViewingInvitationToHcp(context,
									item.emailAddress, hcpEmail, loginUserEmail);
						else
							ConstantsMethods.showOkButtonDialog(context,
									context.getString(R.string.invalidEmailAddress));

					}
				});
		dialog.addButton(context.getString(R.string.cancel), true, null);
		dialog.show();

	}

	/**
	 * Same flow as invitePatientToConnect: progress first, then the request, and the callback
	 * closes the progress and shows the success string or the server message.
	 */
	private static void sendViewingInvitationToHcp(final Context context,
			final String patientEmail, final String hcpEmail,
			final String loginUserEmail) {

		try {

			showProgress(
 					context,
					null,
					context.getString(R.string.pleaseWait));

			AfPatientsPresenter presenter = new AfPatientsPresenter();
			presenter.sendViewingRequestHcpToHcp(context,
					loginUserEmail, hcpEmail, patientEmail,
					new Callback<Void, WsResponse>() {

						@Override
						public Void callback(WsResponse result) {

							dismissProgress();

							if (result.result)
								ConstantsMethods.showOkButtonDialog(context,
										context.getString(R.string.inviteRequestSent));
							else
								ConstantsMethods.showOkButtonDialog(context,
										result.message);

							return null;
						}
					});

		} catch (NoInternetConnectionException e) {
			ConstantsMethods.showOkButtonDialog(context,
					context.getString(R.string.noInternetConnection));
		}

	}

	/**
	 * Lets the user pick one patient from list; on OK, that patient becomes active and viewId is
	 * loaded through eventInterface.
	 */
	public static void showEditPatientDialog(final Context context,
			final TabletViewEventInterface eventInterface,
			final ArrayList<Patient> list, final String viewId) {

		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitle(context.getString(R.string.editPatientData));
		ListView listView = new ListView(context);
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		final EditPatientAdapter adapter = new EditPatientAdapter(context, list);
		listView.setAdapter(adapter);
		dialog.setView(listView);
		dialog.addButton(context.getString(R.string.cancel), true, null);
		dialog.addButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// -1 means nothing is selected. In that case this handler does not dismiss
						// the dialog and shows an alert asking for a selection.
						if (adapter.getSelectedItem() != -1) {

							dialogInterface.dismiss();

							// save active patient email
							AfDataPresenter presenter = new AfDataPresenter();
							Patient selectedPatient = (Patient) adapter
									.getItem(adapter.getSelectedItem());
							// The active patient is stored by email address, and the next view
							// reads it from there.
							AfDataPresenter.setActivePatient(context,
									selectedPatient.emailAddress);

							// The target opens viewId with the string "4" as its second argument.
							Target target = new Target(viewId, String.valueOf(4));
							eventInterface.onViewLoad(target);

						} else {
							// send alert to select one patient
							ConstantsMethods.showOkButtonDialog(context,
									context.getString(R.string.pleaseSelectedAPatient));
						}
					}
				});

		dialog.setButtonsOrientation(0);

		// With an empty list, a separate alert is shown and the edit dialog built above is never
		// displayed.
		if (adapter.getCount() < 1) {

			MessageAlertDialog alertDialog = new MessageAlertDialog(context);
			alertDialog.setTitle(context.getString(R.string.editPatientData));
			alertDialog.setMessage("No patients found, please add a patient.");
			alertDialog.addButton(context.getString(R.string.ok), true, null);
			alertDialog.show();

		} else
			dialog.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, both flags keep their default of false.
		if (getArguments() != null) {
			this.refreshOnStart = getArguments().getBoolean(ARG_REFRESH_ON_START);
			this.topNavigation = getArguments().getBoolean(ARG_TOP_NAVIGATION);
		}

		// Sets a static field shared with BottomBarFragment; this runs on every creation.
		BottomBarFragment.tocType = 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Forces a refresh decision on each view creation, whatever the argument said;
		// setInitConfig still skips the sync when no one is logged in.
		refreshOnStart = true;

		View view = inflater.inflate(R.layout.fragment_af_patients, container,
				false);
		// The base class receives the inflated root.
		return super.onCreateView(view);
	}

	@Override
	public void init(View rootView) {

		toolBar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
		listAfPatients = (RecyclerView) rootView
				.findViewById(R.id.listAfPatients);
		// A RecyclerView shows no rows until it has a layout manager.
		listAfPatients.setLayoutManager(new LinearLayoutManager(getContext()));
		btnSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		editTextSearch = (EditText) rootView.findViewById(R.id.editTextSearch);

		// This progress stays up until the end of setDrawConfig.
		showProgress(null, null);
	}

	@Override
	public void initializeData() {

		behavior = AfPatientsBehavior.getInstance(getContext());

		// Cleared first so that no patient stays active while the list is on screen.
		getPresenter().resetActivePatient(getContext());

		// When logged out, empty collections take the place of database results, so the adapter
		// gets non-null lists and zero counts.
		if (getPresenter().isLoggedIn(getContext())) {

			getPresenter().initializeUserInfo(getContext());

			// retrieve patient list from Database
			list = getPresenter().getAllPatients(getContext());
			dataStatusHashMap = getPresenter().getAllPatientsDataStatus(
					getContext());
			editAccessList = getPresenter().getEditAccessAllPatients(
					getContext());

			// get patient and patient viewing request count
			patientRequestCount = getPresenter().getPatientInvitationCount(
					getContext());
			readOnlyPatientRequestCount = getPresenter()
					.getReadOnlyPatientInvitationCount(getContext());

		} else {
			dataStatusHashMap = new HashMap<String, DataStatusProfile>();
			list = new ArrayList<Patient>();
			editAccessList = new ArrayList<Patient>();
		}
	}

	@Override
	public void setDrawConfig() {

		// Needs behavior, which initializeData assigns. Without top navigation, the whole toolbar
		// container is hidden.
		if (topNavigation) {
			TopHeaderBar menu = new TopHeaderBar((AppCompatActivity) getActivity(),
					behavior.getTopHeaderBarItemList());
			menu.initHeaderBar(toolBar,
					new TopHeaderBar.TopHeaderBarItemClickListener() {
						@Override
						public void onHeaderBarItemClick(View v, Target target) {
							onNavigationBarItemClick(target);
						}
					});
		} else
			((View) toolBar.getParent()).setVisibility( View.GONE);

		dismissProgress();
	}

	/**
	 * Navigates to view after item selection
	 *
	 * @param target
	 */
	public boolean onNavigationBarItemClick(Target target) {

		// Only the add and sync ids are handled here and return true. Any other id, such as
		// "MY_AF_DATA_VIEW", is passed to eventInterface and returns false.
		if (target.getId().equals( "OPE_ADD_PATIENT")) {
			if (getPresenter().isLoggedIn(getContext()))
				showAddNewPatientDataDialog();
			else
				InfoScreenFragment.showLoginPopup(getContext(),
						getString(R.string.loginMessageOnPatientOperation),
						eventInterface, true);
			return true;
		}

		if (target.getId().equals( "OPE_SYNC_WITH_CLOUD")) {
			refreshList();
			return true;
		}

		// pass the event to upper components
		eventInterface
				.onViewLoad(target);

		return false;
	}

	/**
	 * Send all the data of the patient to server, fetch the list from server
	 * and save the entire list of patient in the database
	 */
	private void refreshList() {

		// Logged-out users get the login popup instead of a sync.
		if (getPresenter().isLoggedIn(getContext())) {

			// concat starts the fetch only after the upload completes. toList then waits until
			// both complete, so initData runs once, after every save. The first error from either
			// stream goes to the error handler and ends the refresh.
			Disposable disposable = Observable.concat(sendAllPatientDataToServer(),
					fetchAllPatientFromServer())
					.toList()
					.observeOn(AndroidSchedulers.mainThread())
					.doOnSubscribe(disposable1 -> IdlingResources.increment())
					.doAfterTerminate( () -> AfPatientsFragment.super.dismissProgress())
					.subscribe(aBoolean -> {

						AfPatientsFragment.super.initData();
						// Matches the increment made at subscription, so the test idling counter
						// returns to its prior value on success and on error.
						IdlingResources.decrement();

					}, throwable -> {

						ConstantsMethods.handleException(throwable, getContext());
						IdlingResources.decrement();

					});

			// Held in the container so that onStop disposes a sync still in progress.
			compositeDisposable.add(disposable);

		} else
			InfoScreenFragment.showLoginPopup(getContext(),
					getString(R.string.loginMessageOnPatientOperation),
					eventInterface, true);

	}

	@Override
	public void setInitConfig() {
		// initialize adapter
		adapter = new AfPatientsAdapter(getContext(), list, dataStatusHashMap,
				patientRequestCount, readOnlyPatientRequestCount, compositeDisposable);
		listAfPatients.setAdapter(adapter);

		// start the sync with server if refreshOnStart is set to true
		if (refreshOnStart) {
			// Both flags are cleared even when no one is logged in, so the sync decision is made
			// at most once per setInitConfig while refreshOnStart is true.
			if (getPresenter().isLoggedIn(getContext()))
				refreshList();
			refreshOnStart = false;
			REFRESH_PATIENT_LIST = false;
		}

	}

	@Override
	public void setEvents() {

		adapter.setOnPatientItemClick(item -> {

			// The chosen patient's email is stored before navigation, because the data view reads
			// the active patient.
			AfPatientsPresenter.setActivePatient(getContext(), item.emailAddress);
			HistoryManager.getInstance().setInPageLink(true);

			eventInterface.onViewLoad(new Target( "MY_AF_DATA_VIEW"));
			return null;
		});

		adapter.setOnPatientShareButtonClick(item -> {
			// The share menu gets the item's own access level and the logged-in user's email.
			showSharePopUp(getContext(), item, item.accessLevel, getPresenter().loginUser.emailAddress);
			return null;
		});

		adapter.setOnRequestItemClick(position -> {

			// 0 - first item selected (Patient Request)
			// 1 - second item selected (Patient Viewing Request)
			if (position == 0) {
				eventInterface.onViewLoad(new Target( "PATIENT_REQUEST"));

			} else {
				// pass the event to upper components
				eventInterface
						.onViewLoad(new Target("PATIENT_VIEWING_REQUEST"));
			}

			return null;
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Filters the adapter with the current text; an empty string is passed through as
				// it is.
				String searchCriteria = editTextSearch.getText().toString();
				adapter.getFilter().filter(searchCriteria);
			}
		});

		editTextSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Every editor action triggers a search, a key event only on key down,
						// and is reported as consumed, so the default IME action never runs.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
							btnSearch.performClick();
						}
						return true;
					}
				});

		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke; an editor action calls performClick as well, which
				// runs the same filter again.
				btnSearch.performClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Show dialog to add/edit new patient
	 */
	private void showAddNewPatientDataDialog() {

		// Three record options plus cancel. The two PERSONAL_DATA_VIEW targets differ only in
		// their second argument, "1" or "2".
		MessageAlertDialog dialog = new MessageAlertDialog(getContext(), true, null);
		dialog.setTitle(getString(R.string.newPatientData));

		dialog.addButton(getString(R.string.newPatientRecordByHcp),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						eventInterface
								.onViewLoad( new Target( "PERSONAL_DATA_VIEW", String.valueOf(1)));
						dialogInterface.dismiss();
					}
				});
		dialog.addButton(getString(R.string.newPatientRecordByPatient),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						eventInterface
								.onViewLoad( new Target("PERSONAL_DATA_VIEW", String.valueOf(2)));
						dialogInterface.dismiss();
					}
				});
		dialog.addButton(getString(R.string.editPatientDataByPatient),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// show a dialog to select the patient to edit
						showEditPatientDialog(getContext(), eventInterface,
								editAccessList, "PERSONAL_DATA_VIEW");
						dialogInterface.dismiss();
					}
				});
		dialog.addButton(getString(R.string.cancel), true, null);
		dialog.show();
	}

	/**
	 * Show dialog to login/register
	 */
	private void showDoLoginDialog() {

		MessageAlertDialog alertDialog = new MessageAlertDialog(
				getContext(), true, null);
		alertDialog
				.setMessage(getString(R.string.hcpLoginPopupTitle));
		alertDialog.addButton(getString(R.string.login),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Set before navigating in both buttons; within this class the flag is
						// only reset, in setInitConfig.
						REFRESH_PATIENT_LIST = true;

						eventInterface.onViewLoad( new Target( "USER_LOGIN"));

						dialogInterface.dismiss();
					}
				});
		alertDialog.addButton(getString(R.string.register),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						REFRESH_PATIENT_LIST = true;

						eventInterface.onViewLoad( new Target( "USER_REGISTRATION"));

						dialogInterface.dismiss();
					}
				});
		alertDialog.addButton(getString(R.string.cancel), true, null);
		alertDialog.show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement TabletViewEventInterface; otherwise this cast throws
		// ClassCastException at attach time.
		eventInterface = (TabletViewEventInterface) context;
	}

	private Observable<Boolean> fetchAllPatientFromServer() {

		// Fetches the server map, deletes local patient data on an io thread, updates the progress
		// text on the main thread, then splits the map and saves each profile on io. For a map of
		// three profiles, the delete runs once and three true values follow.
		return getPresenter()
				.fetchAllPatientData(getContext(), getPresenter().loginUser.emailAddress)
				.doOnSubscribe(disposable -> showProgress(null,
				getString(R.string.fetchingData)))
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(Schedulers.io())
				.doOnNext(deleteAllPatientData())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext( (map) -> super.showProgress(null, getString(R.string.savingData)))
				.observeOn(Schedulers.io())
				.compose(iterateDataToSave())
				.compose(savePatientIntoDatabase());
	}

	private Observable<Boolean> sendAllPatientDataToServer() {

		// Uploads local data and reduces each response to its result flag. A false flag is emitted
		// rather than raised, so concat still goes on to the fetch.
		return getPresenter()
				.sendAllPatientData(getContext(), getPresenter().loginUser.emailAddress)
				.map(wsResponse -> wsResponse.result)
				.doOnSubscribe( disposable -> super.showProgress(getString(R.string.pleaseWait) ,
								getString(R.string.savingDataOnServer)))
				.doOnComplete( () -> super.dismissProgress())
				.doOnError( throwable -> {
					// The error is logged and the progress closed here, but the error still
					// reaches the subscriber in refreshList.
					throwable.printStackTrace();
					super.dismissProgress();
				});
	}

	@Override
	public HistoryPiece saveHistory() {
		// Delegates to the base class without adding any state.
		return super.saveHistory();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The one container, made with the fragment, is what refreshList, the observer below and
		// the adapter add to.
	}

	@Override
	public void onStop() {
		// Disposes the sync and adapter work before the base class stops the fragment.
		compositeDisposable.clear();
		super.onStop();
	}

	/**
	 * Builds an observer whose subscription goes into the shared container.
	 * NoInternetConnectionException is only logged, a CustomException is shown as a dialog, and
	 * any other error is rethrown wrapped in RuntimeException. On completion it closes the
	 * progress and calls the base initData.
	 */
	private Observer<Boolean> getPatientSaveObserver () {

		return new Observer<Boolean>() {
			@Override
			public void onSubscribe(Disposable disposable) {
				compositeDisposable.add(disposable);
			}

			@Override
			public void onNext(Boolean aBoolean) {

			}

			@Override
			public void onError(Throwable throwable) {
				if (throwable instanceof NoInternetConnectionException) {
					throwable.printStackTrace();
				} else if (throwable instanceof CustomException) {
					ConstantsMethods.showOkButtonDialog(getContext(), throwable.getMessage());
					throwable.printStackTrace();
				} else
					throw new RuntimeException(throwable);
			}

			@Override
			public void onComplete() {
				dismissProgress();
				AfPatientsFragment.super.initData();
			}
		};
	}

	/**
	 * The map's contents are ignored; the consumer only wipes local patient data, and only when
	 * AfDbCommon reports the database open.
	 */
	private Consumer<HashMap<String, PatientDataProfile>> deleteAllPatientData() {

		return (map) -> {

			if (AfDbCommon.isOpen())
				getPresenter().deleteAllPatientData(getContext());
			else
				throw new CustomException("Database is closed.");
		};

	}

	private ObservableTransformer<HashMap<String, PatientDataProfile>, PatientDataProfile> iterateDataToSave() {

		// Turns each map into a stream of its non-null values, checking for disposal before each
		// item so that disposal stops the loop. For example, {a: p1, b: null, c: p3} emits p1 and
		// p3 and then completes.
		return observable -> observable.flatMap((map) -> Observable.create( (ObservableOnSubscribe<PatientDataProfile>) emitter -> {

			// With no patients, an empty profile still carries the invitation lists to the save.
			if (map.isEmpty())
				emitter.onNext(new PatientDataProfile());
			for (String key : map.keySet()) {
				PatientDataProfile data = map.get(key);

				if (emitter.isDisposed())
					return;

				if (data != null)
					emitter.onNext(data);
			}

			emitter.onComplete();
		}));

	}

	private ObservableTransformer<PatientDataProfile, Boolean> savePatientIntoDatabase () {

		// Each profile becomes a one-item stream that saves synchronously on the io thread chosen
		// upstream and then emits true. If savePatientData throws, Observable.create turns the
		// exception into onError, which ends the sync through refreshList's error handler.
		return observable -> observable.flatMap((data) -> Observable.create(emitter -> {

			if (emitter.isDisposed())
				return;

			getPresenter().savePatientData(getContext(), data);
			emitter.onNext(true);
			emitter.onComplete();

		}));

	}
}
