/*
 * Shows a patient's medications in a RecyclerView and lets the user add, edit, swipe away and save
 * them, with the steps allowed set by an integer user mode. Adding opens a MedicationListFragment
 * dialog whose onFinish callback hands the chosen drug to the presenter. Edits to date, timing and
 * dose go straight into the presenter's two maps, selected by section 1 or 2. Saving either goes
 * to the server and then to the next view, or runs a chain of confirm, thank-you and password
 * dialogs ending in a patient-data upload. setDrawConfig reads medicationsBehaviour, so
 * initializeData must have run before it.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.af_patients.PatientDataProfile;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@RequiresPresenter(presenter = MedicationPresenter.class, viewId = "MED_VIEW")
public class MedicationFragment extends MVPFragment<MedicationPresenter> implements MedicationClickListener, MedicationListFragment.AddMedicationListener, View.OnClickListener {

    /**
     * Bundle key for the user mode; written by newInstance and getInstance and read back in
     * onCreate.
     */
    private static final String ARG_USER_MODE = "userMode";
    LinearLayoutManager linearLayoutManager;
    Context mContext;
    MedicationPresenter presenter;
    RecyclerView recyclerMeds;
    MedicationAdapter medAdapter;
    Button btnSaveMedications, btnCancelMedication;
    /**
     * Adapter position of the add row last tapped; onAddItemClick stores it and onFinish passes it
     * to the new PatientMedication as its section.
     */
    int medSection;
    MedicationListFragment medicationListFragment;
    MedicationsBehaviour medicationsBehaviour;
    /**
     * Drives every mode switch in this class; stays 0 when no arguments were set, and 0 matches no
     * case, so no mode-specific action runs.
     */
    private int userMode;
    private Toolbar toolBar;
    private TabletViewEventInterface eventInterface;
    /**
     * Set by the server-save callback: true after a successful response, false after a failed one.
     */
    boolean medicationsUpdated;
    private Button btnBack;

    public MedicationFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a fresh fragment whose only argument is the user mode, read back in onCreate.
     */
    public static MedicationFragment newInstance(int userMode) {
        MedicationFragment fragment = new MedicationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a saved history entry, marking it as loaded from history; the
     * entry's data must print as an integer, or parseInt throws NumberFormatException.
     */
    public static MedicationFragment getInstance(HistoryPiece historyPiece) {
        MedicationFragment fragment = new MedicationFragment();
        fragment.loadedFromHistory = true;

        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments userMode keeps its default of 0.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_medication, container, false);
        // Inflate the layout for this fragment
        this.mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        presenter.setPresenterContext(mContext);

        // The inflated view goes to the base class, and its return value becomes this fragment's
        // view.
        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException; all navigation in this class goes through it.
        this.eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void init(View view) {
        recyclerMeds = (RecyclerView) view.findViewById(R.id.recyclerMedications);
        recyclerMeds.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this.mContext);
        recyclerMeds.setLayoutManager(linearLayoutManager);
        btnSaveMedications=(Button) view.findViewById(R.id.btnSaveMedications);
        toolBar=(Toolbar)view.findViewById(R.id.main_toolbar);
        btnBack=(Button)view.findViewById(R.id.btnBackMedications);
        btnCancelMedication = (Button)view.findViewById(R.id.btnCancelMedications);
    }

    @Override
    public void initializeData() {
        presenter.initializeUserInfo(mContext);
        medicationsBehaviour = MedicationsBehaviour.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        dismissProgress();
        // Header bar items come from medicationsBehaviour, and each tap is forwarded unchanged to
        // the host as a navigation target.
        new TopHeaderBar((AppCompatActivity)getActivity(), medicationsBehaviour.getTopHeaderBarItemList()).initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target targetClick) {
                eventInterface.onViewLoad(targetClick);
            }
        });
    }

    @Override
    public void setInitConfig() {
        // Saved medications are loaded before the adapter is built, because the adapter is given
        // the presenter's list itself; later presenter changes only need notify calls.
        presenter.getSavedMedications();
        medAdapter = new MedicationAdapter(presenter.getMedicationArrayList(), this);
        recyclerMeds.setAdapter(medAdapter);
        RecyclerView.ItemAnimator recyclerAnimator = new DefaultItemAnimator();
        // Add and remove animations run for 1000 ms, which gives the red gap decoration below time
        // to be seen.
        recyclerAnimator.setAddDuration(1000);
        recyclerAnimator.setRemoveDuration(1000);
        recyclerMeds.setItemAnimator(recyclerAnimator);

        //call Item touch helper
        setUpItemTouchHelper();
        // The swipe helper and the gap decoration both act only on recyclerMeds, so it must be set
        // up first.
        setUpAnimationDecoratorHelper();

        btnSaveMedications.setOnClickListener(this);
        //check the behavior on the basis of user mode
        switch (userMode) {
            // Only modes 2 and 4 show the back button, and these are the only modes its listener
            // in setEvents acts on.
            case 2:
            case 4:
                btnBack.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 3:
            case 5:
                break;
            case 6:
                btnSaveMedications.setText(getResources().getString(R.string.ok));
                // drop the two default section rows from the read-only view
                presenter.medicationView.remove(presenter.medicationView.indexOf(Integer.valueOf(4)));
                presenter.medicationView.remove(presenter.medicationView.indexOf(Integer.valueOf(5)));
                // Two rows are gone at once, so the whole list is refreshed instead of notifying
                // single removals.
                medAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    /**
     * Modes 1 to 6 all open the consultation view with the mode as a string; any other mode leaves
     * the screen unchanged.
     */
    private void navigateToNextView() {
        switch (userMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                eventInterface.onViewLoad(new Target("CONSULTATION", String.valueOf(userMode)));
                break;

        }
    }

    @Override
    public void setEvents() {
        // Modes 2 and 4 step the shared page counter back by one before opening the stroke risk
        // score view with an empty first value and the mode.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (userMode){
                    case 2:
                        ConstantsPaths.CURRENT_PAGE = ConstantsPaths.CURRENT_PAGE - 1;
                        eventInterface.onViewLoad(new Target("STROKE_RISK_SCORE_VIEW", new String[]{"", String.valueOf(userMode)}));
                        break;
                    case 4:
                        ConstantsPaths.CURRENT_PAGE = ConstantsPaths.CURRENT_PAGE - 1;
                        eventInterface.onViewLoad(new Target("STROKE_RISK_SCORE_VIEW", new String[]{"", String.valueOf(userMode)}));
                        break;

                }
            }
        });

        btnCancelMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Cancel is handled by PersonalDataFragment, which receives the activity, mode and
               // navigation interface.
               PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
            }
        });
    }

    @Override
    public void onAddItemClick(int adapterPosition) {
        // The dialog reports back to this fragment through setTargetFragment with request code
        // 300, and medSection records which section's add row was tapped.
        medicationListFragment = MedicationListFragment.newInstance();
        medicationListFragment.setTargetFragment(this, 300);
        medicationListFragment.show(getFragmentManager(), "medList");
        medSection = adapterPosition;
    }

    @Override
    public void setMedDate(int section, String medName, String medDate) {
        // Section 1 edits the AF medication map and section 2 the other-medications map, both
        // keyed by drug name; any other section is ignored.
        switch (section) {
            case 1:
                presenter.afMedications.get(medName).since = medDate;
                break;
            case 2:
                presenter.otherMedications.get(medName).since = medDate;
                break;
        }
    }

    @Override
    public void setMedWhen(int section, String medName, String when) {
        switch (section) {
            case 1:
                presenter.afMedications.get(medName).when = when;
                break;
            case 2:
                presenter.otherMedications.get(medName).when = when;
                break;
        }
    }

    @Override
    public void setMedDose(int section, String medName, String dose) {
        switch (section) {
            case 1:
                presenter.afMedications.get(medName).dose = dose;
                break;
            case 2:
                presenter.otherMedications.get(medName).dose = dose;

                break;
        }
    }

    @Override
    public void deleteMedication(int section, String medName) {
        // The presenter is told first, then the entry is dropped from the matching map by name;
        // sections other than 1 or 2 change only the presenter.
        presenter.deleteMedication(section, medName);
        switch (section) {
            case 1:
                presenter.afMedications.remove(medName);
                break;
            case 2:
                presenter.otherMedications.remove(medName);
                break;
        }
    }


    @Override
    public void onFinish(String medName, String medDose) {
        // The new entry gets the current date-time, the stored section and the patient's email in
        // two fields; addMedications returns -99 for a drug already present, otherwise the
        // position to animate in.
        PatientMedication patientMedication = new PatientMedication(medName, medDose, "", MyDateFormatter.getDateTime(), "", medSection, ((MedicationPresenter) getPresenter()).patientInfo.emailAddress, ((MedicationPresenter) getPresenter()).patientInfo.emailAddress, "");
        int position = presenter.addMedications(patientMedication);
        if (position == -99) {
            Toast.makeText(getContext(), getResources().getString(R.string.medicationAlreadyAdded), Toast.LENGTH_SHORT).show();
        } else {
            medAdapter.notifyItemInserted(position);
        }
    }

    private void setUpItemTouchHelper() {

        // Swipe left only (no drag directions); drawing objects are built once on first use and
        // reused for every frame.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            // Creates the red background, the white-tinted clear icon and its margin; called
            // lazily because it needs mContext.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(mContext, R.drawable.ic_clear_24dp);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) mContext.getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
                // Only view type 99 rows can be swiped, and not while undo is on and that row is
                // already waiting to be removed, so a pending row can't be swiped twice.
                int position = viewHolder.getAdapterPosition();
                // only medication cards (view type 99) can be swiped
                if (viewHolder.getItemViewType() == 99) {

                    MedicationAdapter medAdapter = (MedicationAdapter) recyclerView.getAdapter();
                    if (medAdapter.isUndoOn() && medAdapter.isPendingRemoval(position)) {
                        return 0;
                    } else {
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                } else {

                    return 0;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The swiped row is not deleted here; the adapter marks it as pending removal.
                if (viewHolder.getItemViewType() == 99) {
                    Log.i("viewHolder", viewHolder.getItemViewType() + "");
                    int swipedPosition = viewHolder.getAdapterPosition();
                    medAdapter.pendingRemoval(swipedPosition);
                }

            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Other view types skip the super call as well, so only type 99 rows are
                // translated by the swipe.
                if (viewHolder.getItemViewType() == 99) {
                    View itemView = viewHolder.itemView;

                    // this method can get called for view holders that are already swiped away
                    if (viewHolder.getAdapterPosition() == -1) {
                        // not interested in those
                        return;
                    }

                    if (!initiated) {
                        init();
                    }

                    // draw red background
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);

                    // draw x mark
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = xMark.getIntrinsicWidth();
                    int intrinsicHeight = xMark.getIntrinsicWidth();

                    // The icon sits xMarkMargin in from the right edge and is centred vertically;
                    // e.g. right 1080, margin 16, width 24, row top 0 and height 100 give left
                    // 1040, right 1064, top 38, bottom 62.
                    int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - xMarkMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    xMark.draw(c);

                    // Called after the background and icon are drawn so the default swipe
                    // translation of the row is still applied.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }


            }

        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerMeds);
    }

    private void setUpAnimationDecoratorHelper() {
        // While items animate after a removal, this paints red into the gap they have not yet
        // closed, under the rows themselves.
        recyclerMeds.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // Gap bounds are the moving edges; e.g. a view with bottom 300 and
                    // translationY -100 and a view with top 400 and translationY +100 give red
                    // from 200 to 500; with neither found top and bottom stay 0 and nothing shows.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }

        });
    }

    @Override
    public void onClick(View view) {
        // Modes 1, 3 and 5 save locally then send to the server; 2 and 4 save locally then start
        // the confirmation dialogs; 6 acts as cancel; other modes do nothing.
        if(view.getId()==R.id.btnSaveMedications){
            switch (userMode) {
                case 1:
                case 3:
                    presenter.saveMedications();
                    //directly move to next view
                    saveMedicationsToServer();
                    break;
                case 2:
                case 4:
                    presenter.saveMedications();
                    confirmFinishedInputPopUp();
                    break;
                case 5:
                    presenter.saveMedications();
                    //directly move to next view
                    saveMedicationsToServer();
                    break;
                case 6:
                    PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
                    break;
                default:
            }
        }
    }

    /**
     * First step of the chain: "Yes" leads to the thank-you dialog, then the password dialog, then
     * savePatientInfo; "No" ends it.
     */
    private void confirmFinishedInputPopUp() {
        MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext());
        messageAlertDialog.setMessage(getString(R.string.finishedWithEnteringData));
        messageAlertDialog.setButtonsOrientation(LinearLayout.HORIZONTAL);
        messageAlertDialog.addButton(getString(R.string.no), true, null);
        messageAlertDialog.addButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                //show thanq msg in popup
                showThankYouPopup();
            }
        });
        messageAlertDialog.show();
    }

    private void showThankYouPopup() {
        MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext());
        messageAlertDialog.setMessage(getString(R.string.thankYouMsgForPatient));
        messageAlertDialog.addButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                //show password popup
                showPasswordPopup();
            }
        });
        messageAlertDialog.show();
    }

    private void showPasswordPopup() {
        // Password field for the dialog below; both setInputType calls set text input with
        // password masking.
        final EditText etPassword = new EditText(getContext());
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MessageAlertDialog messageAlertDialog = new MessageAlertDialog(getContext());
        messageAlertDialog.setTitle(getString(R.string.enterHcpAccPassword));
        messageAlertDialog.setView(etPassword);
        messageAlertDialog.addButton(getString(R.string.cancel), true, null);
        messageAlertDialog.addButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                String password = etPassword.getText().toString();

                //check the password of loggin user
                String loginUserPassword = new AfDataCommonDbManager(getContext()).getHcpPassword();
                if (loginUserPassword.equals(password)) {
                    savePatientInfo();
                } else {
                    ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.invalidCredential), new Callback<Void, DialogInterface>() {
                        @Override
                        public Void callback(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            showPasswordPopup();
                            return null;
                        }
                    });
                }
            }
        });
        messageAlertDialog.show();
    }

    private void savePatientInfo() {
        // Loads the patient profile on the io scheduler and sends it through the sendPatientData
        // transformer as the login user, delivering results on the main thread; progress shows at
        // subscription, and completion opens the patients list with "false" and hides progress.
        Observable.<PatientDataProfile>create(emitter -> {
            PatientDataProfile patientDataProfile = PatientDataProfile.loadPatientDataFromDataBase(getContext(), ((MedicationPresenter) getPresenter()).patientInfo.emailAddress);

            emitter.onNext(patientDataProfile);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .compose(new AfPatientsPresenter()
                        .sendPatientData(getContext(), ((MedicationPresenter) getPresenter()).loginUser.emailAddress, false))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showProgress(null, getString(R.string.savingDataOnServer)))
                .subscribe(wsResponse -> {
                            //do nothing
                        },
                        error -> {
                            ConstantsMethods.handleException(error, getContext());
                            dismissProgress();
                        },
                        () -> {
                            //navigate to list of patients
                            eventInterface.onViewLoad(new Target("AF_PATIENTS_VIEW", String.valueOf(false)));

                            dismissProgress();
                        });
    }

    /**
     * Sends the medications to the server when a user is logged in, then moves to the next view
     */
    private void saveMedicationsToServer() {
        // Without a login the data is not sent and the next view opens at once.
        if (getPresenter().isLoggedIn(getContext())) {
            try {
                showProgress(null, getString(R.string.pleaseWait));
                presenter.saveMedicationsDataToServer(new Callback<Void, WsResponse>() {
                    @Override
                    public Void callback(WsResponse response) {
                        dismissProgress();
                        // A failed response shows its message and keeps the user here; success
                        // moves on through navigateToNextView.
                        if (!response.result) {
                            medicationsUpdated = false;
                            ConstantsMethods.showToast(mContext, response.message);
                        } else {
                            medicationsUpdated = true;
                            navigateToNextView();
                        }
                        return null;
                    }
                });

            } catch (NoInternetConnectionException e) {
                // The no-internet exception is thrown by the presenter call, so the progress shown
                // just before must be hidden here.
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        } else {
            navigateToNextView();
        }
    }

    @Override
    public HistoryPiece saveHistory() {
        // Adds the user mode and the patient's email to the base history entry as its data object.
        HistoryPiece historyPiece =  super.saveHistory();

        //save the required the data object
        historyPiece.dataObject = new HistoryDataObject(userMode, ((MedicationPresenter) getPresenter()).patientInfo.emailAddress);

        return historyPiece;
    }
}
