/*
 * Drives the screen where the logged-in user manages patients. A spinner lists dependent patients
 * who can be invited to take over their own account, and a checkable list of all patients lets
 * several be picked for connection removal. Data is loaded through the presenter in
 * initializeData, and the two PatientListAdapter instances are built in setInitConfig. setEvents
 * wires the two buttons and a radio group that re-sorts both adapters. Each action first asks for
 * confirmation in a MessageAlertDialog; the presenter then calls the web service and the callback
 * shows the outcome.
 */
package com.obvetix.catchme.catchme_common.manage_patients;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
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
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * This screen is to be use for patients HCP relation ship management.
 */
@RequiresPresenter(
		viewId = "MANAGE_PATIENTS",
		presenter = ManagePatientsPresenter.class
)
public class ManagePatientsFragment extends MVPFragment<ManagePatientsPresenter>
{
	private Toolbar toolBar;
	/**
	 * Set in onAttach from the host context; each header bar click forwards its Target here.
	 */
	private TabletViewEventInterface eventInterface;
	/**
	 * Supplies the header bar items used in setDrawConfig.
	 */
	private ManagePatientsBehavior behavior;
	/**
	 * Backs the invite spinner: filtered copies taken from patientsList in initializeData.
	 */
	private ArrayList<Patient> dependentPatientList;
	private Spinner spinnerInvitePatients;
	private ListView listviewDeletePatients;
	private RadioGroup radioGroupSort;
	private Button btnDeletePatient, btnInvitePatient;
	private PatientListAdapter invitePatientAdaper;
	private PatientListAdapter deletePatientAdapter;
	/**
	 * Every patient returned by AfPatientsPresenter. It backs the delete list directly, so sorting
	 * the delete adapter also reorders this list.
	 */
	private ArrayList<Patient> patientsList;
	
	public ManagePatientsFragment()
	{
		// required default construct
	}

	/**
	 * Gives a fresh fragment with an empty arguments bundle; unlike getInstance, it leaves
	 * loadedFromHistory unset.
	 */
	public static ManagePatientsFragment newInstance()
	{
		ManagePatientsFragment managePatientsFragment = new ManagePatientsFragment();

		managePatientsFragment.setArguments(new Bundle());

		return managePatientsFragment;
	}

	/**
	 * Builds the fragment when restoring from history: the same empty bundle as newInstance, with
	 * loadedFromHistory set to true.
	 */
	public static ManagePatientsFragment getInstance(HistoryPiece historyPiece)
	{
		ManagePatientsFragment managePatientsFragment = new ManagePatientsFragment();

		managePatientsFragment.loadedFromHistory = true;

		managePatientsFragment.setArguments(new Bundle());

		return managePatientsFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.fragment_manage_patients, container, false);
		return super.onCreateView(mainView);
	}

	@Override
	public void init(View view)
	{
		toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
		spinnerInvitePatients = (Spinner) view.findViewById(R.id.spinnerInvitePatient);
		listviewDeletePatients = (ListView) view.findViewById(R.id.listDeletePatient);
		radioGroupSort = (RadioGroup) view.findViewById(R.id.radioGroupSort);
		btnDeletePatient = (Button) view.findViewById(R.id.btnDeletePatient);
		btnInvitePatient = (Button) view.findViewById(R.id.btnInvitePatient);
		// The wait dialog opened here stays up until dismissProgress runs in setDrawConfig.
		showProgress(null, getString(R.string.pleaseWait));
	}

	@Override
	public void initializeData()
	{
		behavior = ManagePatientsBehavior.getInstance(getContext());
		// Must run before the dependent filter below, because that filter compares each patient's
		// owner with the presenter's loginUser.
		getPresenter().initializeUserInfo(getContext());
		
		patientsList=new AfPatientsPresenter().getAllPatients(getContext());
		dependentPatientList = getPresenter().getListOfDependentPatientWithValidEmailId(patientsList);

	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement TabletViewEventInterface; otherwise this cast throws
		// ClassCastException.
		eventInterface = (TabletViewEventInterface) context;
	}

	@Override
	public void setDrawConfig()
	{
		dismissProgress();
		// Reads behavior, so initializeData must already have set it.
		TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
		topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener()
        {
            @Override
            public void onHeaderBarItemClick(View view, Target target)
            {
				eventInterface.onViewLoad(target);
            }
        });
	}

	@Override
	public void setInitConfig()
	{
		// The invite adapter reports an extra placeholder row at position 0, so spinner positions
		// run one ahead of dependentPatientList indexes.
		invitePatientAdaper = new PatientListAdapter(getContext(), dependentPatientList, PatientListAdapter.LIST_TYPE_INVITE);
		spinnerInvitePatients.setAdapter(invitePatientAdaper);
		deletePatientAdapter = new PatientListAdapter(getContext(), patientsList, PatientListAdapter.LIST_TYPE_DELETE);
		listviewDeletePatients.setAdapter(deletePatientAdapter);
		// Cleared so that the check posted in setEvents sorts the new lists alphabetically.
		radioGroupSort.clearCheck();
	}

	@Override
	public void setEvents()
	{

		btnInvitePatient.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// position 0 of the spinner is the "Select a patient" placeholder
				if (spinnerInvitePatients.getSelectedItemPosition()!=0)
				{
					// Subtracting one maps the spinner position back to an item index; for
					// example, selecting position 3 invites the patient at index 2.
					showInvitePatientToConnectPopup(invitePatientAdaper.getItem(spinnerInvitePatients.getSelectedItemPosition() - 1));
				}
				else
				{
					ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.pleaseSelectedAPatient));
				}

			}
		});


		btnDeletePatient.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the adapter's own live selection list, which the popup text and the
				// deletion chain both read.
				showDeletePatientPopup(deletePatientAdapter.getSelectedItems());
			}
		});
		
		// Both adapters are sorted in place on each change. Ids other than the two sort buttons,
		// such as the -1 sent after clearCheck, leave the order as it is.
		radioGroupSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i)
			{

				if (i == R.id.radioBtnAlpha)
				{
					Comparator<Patient> alphaComparator = new Comparator<Patient>()
					{
						@Override
						public int compare(Patient lhs, Patient rhs)
						{
							// Collator gives locale-aware ordering of each patient's toString text
							// rather than plain character-code order.
							return Collator.getInstance().compare(lhs.toString(),rhs.toString());
						}
					};

					invitePatientAdaper.sort(alphaComparator);
					deletePatientAdapter.sort(alphaComparator);
				}
				else if (i == R.id.radioBtnChron)
				{

					Comparator<Patient> dateCompartor = new Comparator<Patient>()
					{

						@Override
						public int compare(Patient lhs, Patient rhs)
						{

							// Stays 0 when either timeStamp fails to parse, so such a pair is
							// treated as equal.
							int sortOrder=0;
							Date date1 = null;
							try
							{
								// timeStamp must follow the yyyy-MM-dd HH:mm pattern; each
								// comparison builds its own SimpleDateFormat.
								date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(rhs.timeStamp);
								Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(lhs.timeStamp);
								// compareTo is positive when lhs is later. For example, lhs at
								// 14:00 and rhs at 13:00 on the same day gives 1, which is negated
								// to -1, so lhs sorts first.
								sortOrder=date2.compareTo(date1);
							} catch (ParseException e)
							{
								e.printStackTrace();
							}

							// newest first
							return (-1 * sortOrder);
						}
					};

					invitePatientAdaper.sort(dateCompartor);
					deletePatientAdapter.sort(dateCompartor);

				}

			}
		});

		// Posting queues the check for a later pass of the message loop, so the first alphabetical
		// sort runs through the listener set above.
		listviewDeletePatients.post(new Runnable()
		{
			@Override
			public void run()
			{
				radioGroupSort.check(R.id.radioBtnAlpha);
			}
		});
	}

	
	/**
	 * This method is used to gerate the invite patient popup
	 *
	 * @param patient
	 */
	public void showInvitePatientToConnectPopup(final Patient patient)
	{


		MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext());
		// The format string receives the name as lastName, a space, then firstName.
		String invitePatientDialogTitle = String.format(getString(R.string.invitePatientDialogTitle),patient.lastName + " " + patient.firstName);
		messageAlertDialog.setTitle(invitePatientDialogTitle);
		messageAlertDialog.setMessage(getString(R.string.invitePatientdialogMsg));
		messageAlertDialog.addButton(getString(R.string.invitePatient), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Ownership goes to the patient identified by this email address.
				transferOwnership(patient.emailAddress);

			}
		});
		messageAlertDialog.addButton(getString(R.string.cancel), true, null);
		messageAlertDialog.show();
	}



	/**
	 * Shows the alert dialog to confirm patient delete connection.
	 */

	private void showDeletePatientPopup(ArrayList<Patient> patientList)
	{
		String patientName="";

		for (Patient patient:patientList)
		{
			// Each patient adds one " - Last, First" line, so two selections give two lines; with
			// nothing selected the string stays empty.
			patientName=patientName+" - "+patient.lastName+", "+patient.firstName+"\n";
		}
		MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext());
		messageAlertDialog.setTitle(getString(R.string.deletePatientDialogTitle));
		messageAlertDialog.setMessage(String.format(getString(R.string.deletePatientDialogMsg),patientName));
		// Left gravity keeps the multi-line name list aligned.
		messageAlertDialog.setMessageGravity(Gravity.LEFT);
		messageAlertDialog.addButton(getString(R.string.deletePatients), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Starting from -1 makes the first call process index 0.
				deletePatientConnection(patientList,-1);
			}
		});
		messageAlertDialog.addButton(getString(R.string.cancel), true, null);
		messageAlertDialog.show();
	}

	private void transferOwnership(String selectedPatient)
	{
		// The callback closes this progress dialog whether the call succeeds or fails.
		showProgress(null, getString(R.string.transferringOwnership));

		try
		{
			getPresenter().transferOwnership(getContext(), getPresenter().loginUser.emailAddress,
					selectedPatient, new Callback<Void, WsResponse>()
			{
				@Override
				public Void callback(WsResponse wsResponse)
				{
					dismissProgress();
					// On success the confirmation dialog is shown and initData is called;
					// otherwise the message carried by the WsResponse is shown.
					if (wsResponse.result)
					{
						ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.ownershipTransferred));
						initData();
					}
					else
					{
						ConstantsMethods.showOkButtonDialog(getContext(), wsResponse.message);
					}
					return null;
				}
			});
		} catch (NoInternetConnectionException e)
		{
			ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
		}
	}

	/**
	 * Deletes the connection to each patient of the list, one after the other,
	 * starting after the given index.
	 * @param patientList
	 * @param oldIndex
	 */
	private void deletePatientConnection(ArrayList<Patient> patientList,int oldIndex)
	{
		// Does nothing for a null list or once oldIndex+1 reaches the end, which also covers an
		// empty selection.
		if (patientList!=null && patientList.size()>oldIndex+1)
		{
			showProgress(null, getString(R.string.deletingPatient));
			// Deletions run one at a time: the next request starts only from the callback of the
			// previous one.
			final int currentIndex=oldIndex+1;
			try
			{
				getPresenter().deletePatientConnection(getContext(), getPresenter().loginUser.emailAddress,
					patientList.get(currentIndex).emailAddress, new Callback<Void, WsResponse>()
				{
					@Override
					public Void callback(WsResponse wsResponse)
					{
						dismissProgress();
						if (wsResponse.result)
						{
							// With three patients: -1 processes index 0, a success recurses with 0
							// to reach index 1, then with 1 to reach index 2. Index 2 equals
							// size-1, so the done dialog shows and initData runs.
							if (patientList.size()-1==currentIndex)
							{
								ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.patientsDeleted));
								getPresenter().deletePatientRecord(getContext(),patientList.get(currentIndex).emailAddress);
								initData();
							}
							else
							{
								// The local record is removed only after the server reports
								// success for that patient.
								getPresenter().deletePatientRecord(getContext(),patientList.get(currentIndex).emailAddress);
								deletePatientConnection(patientList,currentIndex);
							}
						}
						else
						{
							// A failure ends the chain: patients before currentIndex stay deleted
							// and the rest are not attempted.
							ConstantsMethods.showOkButtonDialog(getContext(), wsResponse.message);
						}
						return null;
					}
				});
			} catch (NoInternetConnectionException e)
			{
				dismissProgress();
				ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
			}
		}

	}
}
