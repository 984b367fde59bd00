/*
 * Shows and edits the medications of one AF treatment summary, chosen by the date in its
 * arguments, and passes data work to AFSummaryPresenter. The list comes from
 * presenter.getAllMedicationsList(selectedDate) through AFMedicationAdapter. Additions come from a
 * MedicationListFragment dialog whose pick returns in onFinish, and row edits and deletions update
 * the presenter's otherMedications map, keyed by medication id. Swipe deletion runs through
 * RecylerViewItemDeleteHandler, which calls checkIfUndoOn, pendingRemoval and remove. Typed
 * comments become the notes that save and send pass on, and each button path that leaves loads
 * MY_AF_DATA_VIEW through the host's TabletViewEventInterface.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.io.MailManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationListFragment;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen.PDFGenerator;

import java.io.File;

@RequiresPresenter(presenter = AFSummaryPresenter.class,viewId = "AF_SUMMARY")
public class AFSummaryFragment extends MVPFragment<AFSummaryPresenter> implements RecyclerInterface, AFMedicationClickListener, MedicationListFragment.AddMedicationListener, View.OnClickListener
{
    /**
     * Argument keys written by newInstance and getInstance and read back in onCreate.
     */
    private static final String ARG_USER_MODE = "userMode";
    private static final String ARG_INT_MODE = "internalMode";
    private static final String ARG_SELECTED_DATE="selDate";

    RecyclerView recyclerSummaryMeds;
    AFMedicationAdapter afSummaryAdapter;
    LinearLayoutManager linearLayoutManager;
    Button btnSaveSummary,btnPrintSummary,btnSendSummary,btnCancelSummary;
    private TabletViewEventInterface eventInterface;

    private int userMode;
    int internalMode;
    //Section of the medication being added
    int medSection;
    /**
     * Adapter position where the next picked medication is inserted; set together with medSection
     * in onAddItemClick and read in onFinish.
     */
    int listPosition;
    String selectedDate;
    /**
     * Latest comment text from setComments. It stays null until the user types, in which case the
     * save keeps the previous value of notes.
     */
    StringBuilder comments;
    //This is for delete medications functionality
    RecylerViewItemDeleteHandler deleteHandler;
    AFTMSummaryListFragment aftmSummaryListFragment;
    //Medication List Fragment
    MedicationListFragment medicationListFragment;
    Context mContext;

    private Toolbar toolBar;

    AFSummaryListBehaviour afSummaryListBehaviour;

    /**
     * Notes sent on save and put into the PDF; starts empty.
     */
    String notes="";

    AFSummaryPresenter presenter;

    public AFSummaryFragment()
    {

    }

    /**
     * Stores the user mode, the internal mode and the summary date as arguments that onCreate
     * reads back.
     */
    public static AFSummaryFragment newInstance(int userType,int internalMode,String selectedDate)
    {
        AFSummaryFragment afSummaryFragment =new AFSummaryFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(ARG_USER_MODE,userType);
        bundle.putInt(ARG_INT_MODE,internalMode);
        bundle.putString(ARG_SELECTED_DATE,selectedDate);
        afSummaryFragment.setArguments(bundle);
        return afSummaryFragment;
    }

    /**
     * Rebuilds the fragment from a history entry written by saveHistory. The user mode travels as
     * the history data's toString value and is parsed back with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException.
     */
    public static AFSummaryFragment getInstance(HistoryPiece hp)
    {
        AFSummaryFragment asf=new AFSummaryFragment();
        asf.loadedFromHistory=true;

        Bundle args=new Bundle();
        AfSummaryHistoryData afSummaryHistoryData=(AfSummaryHistoryData)hp.dataObject;
        args.putInt(ARG_USER_MODE, Integer.parseInt(afSummaryHistoryData.data.toString()));
        args.putInt(ARG_INT_MODE,afSummaryHistoryData.internalMode);
        args.putString(ARG_SELECTED_DATE,afSummaryHistoryData.selectedDate);
        asf.setArguments(args);
        return asf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, both modes stay 0 and selectedDate stays null.
        if (getArguments() != null)
        {
            userMode = getArguments().getInt(ARG_USER_MODE);
            internalMode=getArguments().getInt(ARG_INT_MODE);
            selectedDate=getArguments().getString(ARG_SELECTED_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_af_summary,container,false);
        // The application context, not the activity, is kept for the presenter and the layout
        // manager.
        mContext=getActivity().getApplicationContext();
        presenter=getPresenter();
        presenter.setContext(mContext);
        return super.onCreateView(view);
    }

    @Override
    public void init(View v) {
        recyclerSummaryMeds=(RecyclerView)v.findViewById(R.id.recyclerViewSummary);
        recyclerSummaryMeds.setHasFixedSize(true);

        //RecyclerView layout manager
        linearLayoutManager=new LinearLayoutManager(mContext);
        recyclerSummaryMeds.setLayoutManager(linearLayoutManager);

        // The handler is attached to the list later, in setInitConfig, once the adapter exists.
        deleteHandler=new RecylerViewItemDeleteHandler(getContext(),this);

        btnSaveSummary=(Button)v.findViewById(R.id.btnSaveSummarySection);
        btnPrintSummary=(Button)v.findViewById(R.id.btnPrintSummarySection);
        btnSendSummary=(Button)v.findViewById(R.id.btnSendSummarySection);
        btnCancelSummary=(Button)v.findViewById(R.id.btnCancelSummarySection);
        // tools bar for items
        toolBar = (Toolbar) v.findViewById(R.id.main_toolbar);

        // Print, send and save all start hidden; no method in this class makes them visible again.
        btnPrintSummary.setVisibility(View.GONE);
        btnSendSummary.setVisibility(View.GONE);
        btnSaveSummary.setVisibility(View.GONE);
    }

    @Override
    public void initializeData() {
        presenter.initializeUserInfo(mContext);
        // Must run before setDrawConfig, which reads the header items from this behaviour.
        // getInstance returns null if the behaviour file failed to load.
        afSummaryListBehaviour = AFSummaryListBehaviour.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        //draws the top header bar
        TopHeaderBar topHeaderBar=new TopHeaderBar((AppCompatActivity)getActivity(),afSummaryListBehaviour.getTopHeaderBarItemList());

        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                // Header clicks go straight to the host activity, which switches views.
                eventInterface.onViewLoad(target);
            }
        });
    }

    @Override
    public void setInitConfig() {
        // The medication list for selectedDate is loaded here, when the adapter is built.
        afSummaryAdapter = new AFMedicationAdapter(presenter.getAllMedicationsList(selectedDate), this);
        recyclerSummaryMeds.setAdapter(afSummaryAdapter);

        //Set durations for recycler view item animator
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Add and remove animations each run for 1000 ms.
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        recyclerSummaryMeds.setItemAnimator(animator);

        //Initialize delete handler
        deleteHandler.setUpItemTouchHelper().attachToRecyclerView(recyclerSummaryMeds);
        deleteHandler.setUpAnimationDecoratorHelper(recyclerSummaryMeds);

        // Modes 1 and 2 keep the save button hidden, as init already left it.
        if(internalMode==1)
        {
            btnSaveSummary.setVisibility(View.GONE);
        }
        else if(internalMode==2)
        {
            btnSaveSummary.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEvents() {
        btnSaveSummary.setOnClickListener(this);
        btnSendSummary.setOnClickListener(this);
        btnPrintSummary.setOnClickListener(this);
        btnCancelSummary.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAddItemClick(int medSection,int position)
    {
        // Request code 300 ties the dialog's result back to this fragment. The section and
        // position are stored for onFinish, which runs after the user picks a medication.
        medicationListFragment=MedicationListFragment.newInstance();
        medicationListFragment.setTargetFragment(this, 300);
        medicationListFragment.show(getFragmentManager(), "medList");
        this.medSection=medSection;
        listPosition=position;
    }

    @Override
    public void onFinish(String medId, String medName)
    {
        //Create temporarily med
        PatientMedication patientMedication1=new PatientMedication(medId, medName,"", MyDateFormatter.getDateTime(),"",medSection,getPresenter().patientInfo.emailAddress,getPresenter().loginUser.emailAddress,"");
        // addMedications returns -99 when the medication is already present; otherwise the row
        // appears at the listPosition recorded by onAddItemClick. The new medication's since value
        // is the current date-time, and its section is medSection.
        if (presenter.addMedications(patientMedication1, listPosition) == -99)
        {
            Toast.makeText(getContext(), getResources().getString(R.string.medicationAlreadyAdded), Toast.LENGTH_SHORT).show();
        }
        else
        {
            afSummaryAdapter.notifyItemInserted(listPosition);
        }
    }

    @Override
    public void setMedDate(int position, String medId, String date)
    {
        // position is unused; the medication is found by id in the presenter's otherMedications
        // map. medId must be a key there, or get returns null and this line throws.
        presenter.otherMedications.get(medId).setSince(date);
    }

    @Override
    public void setMedWhen(int position, String medId, String when)
    {
        presenter.otherMedications.get(medId).setWhen(when);
    }

    @Override
    public void setMedDose(int position, String medId, String dose)
    {
        presenter.otherMedications.get(medId).setDose(dose);
    }

    @Override
    public void deleteMedication(int position, String medId)
    {
        // Removes the medication only from the presenter's map; the row leaves the list through
        // remove.
        presenter.otherMedications.remove(medId);
    }

    @Override
    public void setComments(String text)
    {
        if(comments==null)
            comments=new StringBuilder();
        // The builder is reused and its content replaced, so it holds only the latest text.
        comments.delete(0,comments.length());
        comments.append(text);
    }

    @Override
    public int checkIfUndoOn(RecyclerView.Adapter adapter, int position) {
        AFMedicationAdapter afMedicationAdapter = (AFMedicationAdapter) adapter;
        if (afMedicationAdapter.isUndoOn() && afMedicationAdapter.isPendingRemoval(position))
        {
            //return from here
            return 0;
        }
        //just to allow all casses to do their particular work.
        return 1;
    }

    @Override
    public void pendingRemoval(int position) {
        afSummaryAdapter.pendingRemoval(position);
    }

    @Override
    public void remove(int position) {
        afSummaryAdapter.remove(position);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSaveSummarySection) {
            //Save med section
            if (comments != null)
                notes = comments.toString();
            try {
                showProgress(null, getString(R.string.savingDataOnServer));
                // The callback dismisses the progress dialog, then shows the server message on
                // failure or returns to MY_AF_DATA_VIEW on success. The catch only sees an
                // exception thrown by the saveSummarySection call itself, so it dismisses the
                // progress shown just before.
                presenter.saveSummarySection(getContext(), notes, new Callback<Void, WsResponse>() {
                    @Override
                    public Void callback(WsResponse wsResponse) {
                        dismissProgress();
                        if (!wsResponse.result) {
                            ConstantsMethods.showOkButtonDialog(getContext(), wsResponse.message);
                        } else {
                            // userMode is passed as the target's only string argument.
                            eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW", new String[]{String.valueOf(userMode)}));
                        }
                        return null;
                    }
                });
            } catch (NoInternetConnectionException e) {
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        } else if (id == R.id.btnCancelSummarySection) {
            eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW", new String[]{String.valueOf(userMode)}));
        } else if (id == R.id.btnSendSummarySection) {
            // performClick runs the save branch first, which also copies comments into notes
            // before the PDF data is built.
            btnSaveSummary.performClick();
            File pdfFile = new File(ConstantsPaths.getTempPdfPath(getContext()),
                    "AFTreatmentSummary.pdf");
            // The URI is issued under the fileprovider authority named here, and read access is
            // granted to this app's own package.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.obvetix.catchme.hcp.fileprovider", pdfFile);
            getContext().grantUriPermission(getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The generator receives the file path and the JSON built from notes; the object
            // itself is not kept.
            new PDFGenerator(getActivity(), pdfFile.getAbsolutePath(),
                    presenter.getPdfJSONData(notes));

            MailManager mailManager = new MailManager(getContext());
            // No recipients or copies are preset; the call passes the fixed subject, the body text
            // Pdf and the PDF URI.
            mailManager.sendMail(new String[]{}, new String[]{},
                    "My AF - AF Treatment Summary", "Pdf", uri);
            // The view switches back right after the mail is requested, without waiting for the
            // save callback.
            eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW", new String[]{String.valueOf(userMode)}));
        }
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece=super.saveHistory();
        // Stores what getInstance(HistoryPiece) reads back: user mode, patient email, date and
        // internal mode.
        historyPiece.dataObject=new AfSummaryHistoryData(userMode,getPresenter().patientInfo.emailAddress,selectedDate,internalMode);
        return historyPiece;
    }
}
