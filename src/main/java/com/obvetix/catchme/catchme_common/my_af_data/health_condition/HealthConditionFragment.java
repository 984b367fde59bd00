/*
 * Shows a four-page questionnaire of three-way radio groups (yes, no, not sure) about heart, lung,
 * bleeding and other conditions, fills it from the stored health profile and stores it again on
 * Save. One background task class does both jobs: setInitConfig starts it with saveData false to
 * load, and saveHealthCondition reads every group into a HealthConditionProfile and starts it with
 * saveData true to store. After a save, userMode decides whether the screen moves straight to the
 * "mEHRA_SCORE" target or first sends the profile to the server when logged in. The static counter
 * ConstantsPaths.CURRENT_PAGE tracks position across this form and the further info form it can
 * return to, and moves with page steps. The radio groups are looked up in a runnable posted to the
 * pager, so reading or filling them needs that runnable to have run first.
 */
package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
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
import com.obvetix.catchme.catchme_common.my_af_data.further_info.PagerAdapter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;

/**
 * The annotation pairs this view, under the id "MY_HEALTH_CONDITION", with
 * HealthConditionPresenter, the type that getPresenter() returns.
 */
@RequiresPresenter(viewId = "MY_HEALTH_CONDITION", presenter = HealthConditionPresenter.class)
public class HealthConditionFragment extends MVPFragment<HealthConditionPresenter> {

    /**
     * Bundle key for the mode; newInstance and getInstance write it and onCreate reads it back.
     */
    private static String ARG_USER_MODE = "usermode";
    /**
     * Matches the four layouts given to the adapter in init; the last page index is TOTAL_PAGE - 1
     * = 3, and the page restore in setEvents subtracts this value from the shared counter.
     */
    private int TOTAL_PAGE = 4;
    /**
     * Zero-based pager index, kept current by onPageSelected; nextPage, previousPage, syncButtons
     * and the Back handler all read it.
     */
    private int currentPosition = 0;
    /**
     * Chooses the button set, the save flow and which questions show: 1, 2 and 4 step through
     * pages with Next; 3 shows Save from the start and sets hcpEmail; 5 is the patient layout
     * without the mechanical valve question; 6 disables every input.
     */
    private int userMode;
    private TabletViewEventInterface eventInterface;
    private HealthConditionBehavior behavior;
    private View viewContainer;
    private int appType;
    /**
     * Set once in initializeData; sendHealthCondition contacts the server only when this is true.
     */
    boolean loggedIn;
    /**
     * Which of these are visible depends on the mode (setUpPatientView, setUpHcpView) and, once
     * syncButtons runs, on the current page.
     */
    private Button btnCancel, btnNext, btnSave, btnBack;
    private Toolbar toolBar;
    private ViewPager viewPagerHealthCondition;
    private PagerAdapter pagerAdapter;
    /**
     * Null until the runnable posted in init finds them inside the pager, so saveHealthCondition
     * and initializeInputFields must not run earlier.
     */
    private RadioGroup radioBleeding, radioBleedingWithBloodTransfution, radioBleedingWithHospitaliation, radioPreviousHeartAttack, radioCoronaryStent, radioHeartBypassSurgery, radioTreatmentForHighBloodPressure, radioLungConditionThatAffectsYourBreathing, radioAsthma, radioObstructiveAirwaysDisease, radioSleepApnoea, radioStroke, radioMiniStrokeOrTia, radioProblemsWithYourHeartValves, radioReplacementHeartValves, radioReplacementHeartValvesMechanical, radioSymptomsOfHeartFailure, radioDiabetes, radioperipheralArteryDisease, radioProblemsAffectingYourLiver, radioproblemsAffectiveYourThyroid;
    /**
     * The next HealthConditionDbOperation copies this when it is constructed, so it has to be set
     * before the task is created: false loads, true saves.
     */
    private boolean saveData;
    /**
     * Assigned only in mode 3, from the presenter's login user; in mode 5 it reaches the server
     * call as null.
     */
    private String hcpEmail;
    /**
     * Label of the mechanical valve group, hidden together with that group in mode 5.
     */
    private TextView textViewReplacementHeartValvesMechanical;

    /**
     * Keeps the mode in the fragment arguments, which the framework keeps when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static HealthConditionFragment newInstance(int usermode) {
        HealthConditionFragment fragment = new HealthConditionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_MODE, usermode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the screen from a history entry: the entry's data must print as a decimal integer,
     * which becomes the mode; anything else makes parseInt throw NumberFormatException.
     * saveHistory writes the entry this reads.
     */
    public static HealthConditionFragment getInstance(HistoryPiece historyPiece) {
        HealthConditionFragment fragment = new HealthConditionFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        int usermode = Integer.parseInt(historyPiece.dataObject.data.toString());
        args.putInt(ARG_USER_MODE, usermode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userMode stays 0, which matches no case, so the mode switches in init,
        // in the Save handler and in onPostExecute take no branch.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }

        AppInfo appInfo = new AppInfo(getActivity());
        appType = appInfo.getAppType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_condition, container, false);
        return super.onCreateView(view);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface or this cast throws
        // ClassCastException; every onViewLoad call in this class goes through it.
        eventInterface = (TabletViewEventInterface) context;

    }

    @Override
    public void init(View view) {
        // Kept so that mode 6 can disable every input below this root.
        viewContainer = view;
        toolBar = view.findViewById(R.id.main_toolbar);

        btnCancel = view.findViewById(R.id.btnHealthConditionCancel);
        btnBack = view.findViewById(R.id.btnHealthConditionBack);
        btnNext = view.findViewById(R.id.btnHealthConditionNext);
        btnSave = view.findViewById(R.id.btnHealthConditionSave);
        viewPagerHealthCondition = view.findViewById(R.id.pagerHealthCondition);
        // A limit of 3 with four pages keeps every page attached wherever the pager stands (at
        // position 0 pages 1 to 3 stay, at 3 pages 0 to 2), so the lookups below find groups on
        // unseen pages and a save reads answers from all pages.
        viewPagerHealthCondition.setOffscreenPageLimit(3);
        int[] arrLayout = new int[]{
                R.layout.layout_health_condition_page1, R.layout.layout_health_condition_page2,
                R.layout.layout_health_condition_page3, R.layout.layout_health_condition_page4
        };
        // The adapter receives the mode as well as the four page layouts.
        pagerAdapter = new PagerAdapter(getContext(), arrLayout, userMode);
        viewPagerHealthCondition.setAdapter(pagerAdapter);

        // The page views exist only after the pager has laid out its pages
        viewPagerHealthCondition.post(new Runnable() {
            @Override
            public void run() {
                // findViewById searches every attached page under the pager, so each id has to be
                // unique across the four layouts or the first match wins.
                radioBleeding = viewPagerHealthCondition.findViewById(R.id.radioBleeding);
                radioBleedingWithBloodTransfution = viewPagerHealthCondition.findViewById(R.id.radioBleedingWithBloodTransfution);
                radioBleedingWithHospitaliation = viewPagerHealthCondition.findViewById(R.id.radioBleedingWithHospitaliation);
                radioPreviousHeartAttack = viewPagerHealthCondition.findViewById(R.id.radioPreviousHeartAttack);
                radioCoronaryStent = viewPagerHealthCondition.findViewById(R.id.radioCoronaryStent);
                radioHeartBypassSurgery = viewPagerHealthCondition.findViewById(R.id.radioHeartBypassSurgery);
                radioTreatmentForHighBloodPressure = viewPagerHealthCondition.findViewById(R.id.radioTreatmentForHighBloodPressure);
                radioLungConditionThatAffectsYourBreathing = viewPagerHealthCondition.findViewById(R.id.radioLungConditionThatAffectsYourBreathing);
                radioAsthma = viewPagerHealthCondition.findViewById(R.id.radioAsthma);
                radioObstructiveAirwaysDisease = viewPagerHealthCondition.findViewById(R.id.radioObstructiveAirwaysDisease);
                radioSleepApnoea = viewPagerHealthCondition.findViewById(R.id.radioSleepApnoea);
                radioStroke = viewPagerHealthCondition.findViewById(R.id.radioStroke);
                radioMiniStrokeOrTia = viewPagerHealthCondition.findViewById(R.id.radioMiniStrokeOrTIA);
                radioProblemsWithYourHeartValves = viewPagerHealthCondition.findViewById(R.id.radioProblemWithYourHeartValves);
                radioReplacementHeartValves = viewPagerHealthCondition.findViewById(R.id.radioReplacementHeartValves);
                radioReplacementHeartValvesMechanical = viewPagerHealthCondition.findViewById(R.id.radioReplacementHeartValvesMechamical);
                textViewReplacementHeartValvesMechanical = viewPagerHealthCondition.findViewById(R.id.textViewReplacementHeartValvesMechanical);
                radioSymptomsOfHeartFailure = viewPagerHealthCondition.findViewById(R.id.radioSymptomsOfHeartFailure);
                radioDiabetes = viewPagerHealthCondition.findViewById(R.id.radioDiabetes);
                radioperipheralArteryDisease = viewPagerHealthCondition.findViewById(R.id.radioperipheralArteryDisease);
                radioProblemsAffectingYourLiver = viewPagerHealthCondition.findViewById(R.id.radioProblemAffectingYourLiver);
                radioproblemsAffectiveYourThyroid = viewPagerHealthCondition.findViewById(R.id.radioProblemsAffectiveYourThyroid);

//region States listeners
                radioBleedingWithBloodTransfution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // A yes to transfusion forces the general bleeding question to yes;
                        // answering no or not sure leaves bleeding as it was.
                        if (checkedId == R.id.optionBleedingWithBloodTransfutionYes) {
                            radioBleeding.check(R.id.optionBleedingYes);
                        }
                    }
                });
                radioBleedingWithHospitaliation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Same rule for hospitalisation: yes forces bleeding to yes, other answers
                        // change nothing.
                        if (checkedId == R.id.optionBleedingWithHospitaliationYes) {
                            radioBleeding.check(R.id.optionBleedingYes);
                        }
                    }
                });
                radioAsthma.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Asthma yes forces the lung condition question to yes.
                        if (checkedId == R.id.optionAsthmaYes) {
                            radioLungConditionThatAffectsYourBreathing.check(R.id.optionLungConditionThatAffectsYourBreathingYes);
                        }
                    }
                });
                radioObstructiveAirwaysDisease.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // This chains: check() fires the asthma listener when the asthma selection
                        // actually changes, so obstructive airways disease yes also sets the lung
                        // question to yes.
                        if (checkedId == R.id.optionObstructiveAirwaysDiseaseYes) {
                            radioAsthma.check(R.id.optionAsthmaYes);
                        }
                    }
                });
                radioperipheralArteryDisease.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Peripheral artery disease yes forces the mini stroke question to yes; no
                        // other group is touched.
                        if (checkedId == R.id.optionperipheralArteryDiseaseYes) {
                            radioMiniStrokeOrTia.check(R.id.optionMiniStrokeOrTiaYes);
                        }
                    }
                });
                radioBleeding.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                    }
                });
//endregion

                switch (userMode) {
                    // Save shows from the start; the email comes from the presenter's login user,
                    // which must be non-null by the time this runnable runs.
                    case 3:
                        setUpHcpView();
                        hcpEmail = getPresenter().loginUser.emailAddress;

                        break;
                    // Save is shown but, per the Save handler, in this mode it only cancels; every
                    // input under the root view is disabled.
                    case 6:
                        setUpHcpView();
                        ConstantsMethods.enableInputFields(viewContainer, false);
                        break;
                    // Patient buttons without a syncButtons call, so Save only appears once a page
                    // change reaches onPageSelected. The mechanical valve question is hidden here,
                    // yet saveHealthCondition still reads its group.
                    case 5:
                        setUpPatientView();
                        textViewReplacementHeartValvesMechanical.setVisibility(View.GONE);
                        radioReplacementHeartValvesMechanical.setVisibility(View.GONE);
                        break;
                    // Back is made visible, then syncButtons settles Next, Save and Back for the
                    // current page.
                    case 1:
                    case 2:
                    case 4:
                        setUpPatientView();
                        btnBack.setVisibility(View.VISIBLE);
                        syncButtons();
                        break;
                }

            }
        });
    }

    @Override
    public void initializeData() {
        // setDrawConfig reads behavior, so this has to run before it.
        behavior = HealthConditionBehavior.getInstance(getContext());
        // Read once here; sendHealthCondition uses it to decide between sending and moving
        // straight on.
        loggedIn = getPresenter().isLoggedIn(getContext());
        getPresenter().initializeUserInfo(getContext());
    }

    @Override
    public void setDrawConfig() {
        dismissProgress();
        // Header items come from behavior, and each item click hands its target to the host
        // through eventInterface.
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    @Override
    public void setInitConfig() {
        // Reset before the task is built, because the task copies the flag in its constructor;
        // this run loads and is started with no profile.
        saveData = false;
        new HealthConditionDbOperation().execute();
    }

    @Override
    public void setEvents() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands the activity, the mode and the host to
                // PersonalDataFragment.performOnCancel.
                PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentPosition) {
                    case 0:
                        // On the first page, go back to the further info form
                        if (userMode == 2 || userMode == 4) {
                            // In these two modes the shared counter steps back one as the screen
                            // leaves for the further info form.
                            ConstantsPaths.CURRENT_PAGE--;
                            eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                        }
                        break;
                }
                // This still runs after leaving for the further info form. At position 0 neither
                // the pager nor the counter moves.
                previousPage();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode 6 is read-only, so Save acts like Cancel and stores nothing. Mode 5 may
                // show the login prompt but saves either way. Unlisted modes do nothing here.
                switch (userMode) {
                    // These modes store right away; saveHealthCondition sets saveData again itself
                    // before building the task.
                    case 1:
                    case 2:
                    case 4:
                        saveData = true;
                        saveHealthCondition();
                        break;
                    case 5:
                        // The login prompt shows only when the user is not logged in and the
                        // presenter's dontShowLoginAgain check is false.
                        if (!loggedIn && !getPresenter().dontShowLoginAgain(getContext())) {
                            ConstantsMethods.showLogInMsg(getContext(), eventInterface);
                        }
                        saveData = true;
                        saveHealthCondition();
                        break;
                    case 6:
                        PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);

                        break;
                    case 3:
                        saveData = true;
                        saveHealthCondition();
                        break;
                }
            }
        });

//region viewPager callbacks
        viewPagerHealthCondition.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The only place currentPosition changes, including after the setCurrentItem calls
                // in nextPage, previousPage and the restore below.
                currentPosition = i;
                syncButtons();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
//endregion
        if (userMode == 1 || (userMode != 3 && userMode == 4)) {
            // Maps the shared counter onto this form, with counter value 4 as page 0: a counter of
            // 6 opens page 2. ViewPager clamps an index below 0 or past its last page.
            int page = ConstantsPaths.CURRENT_PAGE - TOTAL_PAGE;
            viewPagerHealthCondition.setCurrentItem(page);
        }
    }

    /**
     * Builds the profile from the current selections: getCheckedRadioButtonId gives -1 when
     * nothing is checked, and the presenter's setRadioButtonInput turns that id plus the group's
     * yes, no and not sure ids into the stored value.
     */
    private void saveHealthCondition() {
        HealthConditionProfile healthConditionProfile = new HealthConditionProfile();
        healthConditionProfile.setBleeding(getPresenter().setRadioButtonInput(radioBleeding.getCheckedRadioButtonId(), R.id.optionBleedingYes, R.id.optionBleedingNo, R.id.optionBleedingNotSure));
        healthConditionProfile.setBleedingWithBloodTransfusion(getPresenter().setRadioButtonInput(radioBleedingWithBloodTransfution.getCheckedRadioButtonId(), R.id.optionBleedingWithBloodTransfutionYes, R.id.optionBleedingWithBloodTransfutionNo, R.id.optionBleedingWithBloodTransfutionNotSure));
        healthConditionProfile.setBleedingWithHospitaliation(getPresenter().setRadioButtonInput(radioBleedingWithHospitaliation.getCheckedRadioButtonId(), R.id.optionBleedingWithHospitaliationYes, R.id.optionbleedingWithHospitaliationNo, R.id.optionbleedingWithHospitaliationNotSure));
        healthConditionProfile.setPreviousHeartAttack(getPresenter().setRadioButtonInput(radioPreviousHeartAttack.getCheckedRadioButtonId(), R.id.optionPreviousHeartAttackYes, R.id.optionPreviousHeartAttackNo, R.id.optionPreviousHeartAttackNotSure));
        healthConditionProfile.setCoronaryStent(getPresenter().setRadioButtonInput(radioCoronaryStent.getCheckedRadioButtonId(), R.id.optionCoronaryStentYes, R.id.optionCoronaryStentNo, R.id.optionCoronaryStentNotSure));
        healthConditionProfile.setHeartBypassSurgery(getPresenter().setRadioButtonInput(radioHeartBypassSurgery.getCheckedRadioButtonId(), R.id.optionHeartBypassSurgeryYes, R.id.optionHeartBypassSurgeryNo, R.id.optionHeartBypassSurgeryNotSure));
        healthConditionProfile.setOnTreatmentForHighBloodPressure(getPresenter().setRadioButtonInput(radioTreatmentForHighBloodPressure.getCheckedRadioButtonId(), R.id.optionTreatmentForHighBloodPressureYes, R.id.optionTreatmentForHighBloodPressureNo, R.id.optionTreatmentForHighBloodPressureNotSure));
        healthConditionProfile.setLungConditionThatAffectsYourBreathing(getPresenter().setRadioButtonInput(radioLungConditionThatAffectsYourBreathing.getCheckedRadioButtonId(), R.id.optionLungConditionThatAffectsYourBreathingYes, R.id.optionLungConditionThatAffectsYourBreathingNo, R.id.optionLungConditionThatAffectsYourBreathingNotSure));
        healthConditionProfile.setAsthma(getPresenter().setRadioButtonInput(radioAsthma.getCheckedRadioButtonId(), R.id.optionAsthmaYes, R.id.optionAsthmaNo, R.id.optionAsthmaNotSure));
        healthConditionProfile.setObstructiveAirwaysDisease(getPresenter().setRadioButtonInput(radioObstructiveAirwaysDisease.getCheckedRadioButtonId(), R.id.optionObstructiveAirwaysDiseaseYes, R.id.optionObstructiveAirwaysDiseaseNo, R.id.optionObstructiveAirwaysDiseaseNotSure));
        healthConditionProfile.setSleepApnoea(getPresenter().setRadioButtonInput(radioSleepApnoea.getCheckedRadioButtonId(), R.id.optionSleepApnoeaYes, R.id.optionSleepApnoeaNo, R.id.optionSleepApnoeaNotSure));
        healthConditionProfile.setStroke(getPresenter().setRadioButtonInput(radioStroke.getCheckedRadioButtonId(), R.id.optionStrokeYes, R.id.optionStrokeNo, R.id.optionStrokeNotSure));
        healthConditionProfile.setMiniStrokesOrTIA(getPresenter().setRadioButtonInput(radioMiniStrokeOrTia.getCheckedRadioButtonId(), R.id.optionMiniStrokeOrTiaYes, R.id.optionMiniStrokeOrTiaNo, R.id.optionMiniStrokeOrTiaNotSure));
        healthConditionProfile.setProblemWithYourHeartValves(getPresenter().setRadioButtonInput(radioProblemsWithYourHeartValves.getCheckedRadioButtonId(), R.id.optionProblemsWithYourHeartValvesYes, R.id.optionProblemsWithYourHeartValvesNo, R.id.optionProblemsWithYourHeartValvesNotSure));
        healthConditionProfile.setReplacementHeartValves(getPresenter().setRadioButtonInput(radioReplacementHeartValves.getCheckedRadioButtonId(), R.id.optionReplacementHeartValvesYes, R.id.optionReplacementHeartValvesNo, R.id.optionReplacementHeartValvesNotSure));
        healthConditionProfile.setReplacementHeartValvesMechanical(getPresenter().setRadioButtonInput(radioReplacementHeartValvesMechanical.getCheckedRadioButtonId(), R.id.optionReplacementHeartValvesMechamicalYes, R.id.optionReplacementHeartValvesMechamicalNo, R.id.optionReplacementHeartValvesMechamicalNotSure));
        healthConditionProfile.setSymptomsOfHeartFailure(getPresenter().setRadioButtonInput(radioSymptomsOfHeartFailure.getCheckedRadioButtonId(), R.id.optionSymptomsOfHeartFailureYes, R.id.optionSymptomsOfHeartFailureNo, R.id.optionSymptomsOfHeartFailureNotSure));
        healthConditionProfile.setDiabetes(getPresenter().setRadioButtonInput(radioDiabetes.getCheckedRadioButtonId(), R.id.optionDiabetesYes, R.id.optionDiabetesNo, R.id.optionDiabetesNotSure));
        healthConditionProfile.setPeripheralArteryDisease(getPresenter().setRadioButtonInput(radioperipheralArteryDisease.getCheckedRadioButtonId(), R.id.optionperipheralArteryDiseaseYes, R.id.optionperipheralArteryDiseaseNo, R.id.optionperipheralArteryDiseaseNotSure));
        healthConditionProfile.setProblemAffectingYourLiver(getPresenter().setRadioButtonInput(radioProblemsAffectingYourLiver.getCheckedRadioButtonId(), R.id.optionProblemsAffectingYourLiverYes, R.id.optionProblemsAffectingYourLiverNo, R.id.optionProblemsAffectingYourLiverNotSure));
        healthConditionProfile.setProblemsAffectingYourThyroid(getPresenter().setRadioButtonInput(radioproblemsAffectiveYourThyroid.getCheckedRadioButtonId(), R.id.optionproblemsAffectiveYourThyroidYes, R.id.optionproblemsAffectiveYourThyroidNo, R.id.optionproblemsAffectiveYourThyroidNotSure));

        // The task built below copies this flag in its constructor, so it must be true before that
        // line.
        saveData = true;
        // Modes 2 and 4 save without a wait dialog; in the other modes onPostExecute dismisses the
        // one shown here.
        if (userMode != 4 && userMode != 2)
            showProgress(null, getString(R.string.pleaseWait));
        // The profile arrives as params[0] in doInBackground.
        new HealthConditionDbOperation().execute(healthConditionProfile);
    }

    /**
     * Reverses saveHealthCondition: getRadioButtonInput maps each stored value to one of the three
     * option ids for check(). check() fires the listeners set in init, so order matters: bleeding
     * is filled before transfusion, so a stored transfusion yes turns bleeding to yes even if
     * bleeding was stored as no; likewise obstructive airways disease yes, filled after asthma and
     * lung, leaves both at yes.
     */
    private void initializeInputFields(HealthConditionProfile userModel) {
        radioBleeding.check(getPresenter().getRadioButtonInput(userModel.getBleeding(), R.id.optionBleedingYes, R.id.optionBleedingNo, R.id.optionBleedingNotSure));
        radioBleedingWithBloodTransfution.check(getPresenter().getRadioButtonInput(userModel.getBleedingWithBloodTransfusion(), R.id.optionBleedingWithBloodTransfutionYes, R.id.optionBleedingWithBloodTransfutionNo, R.id.optionBleedingWithBloodTransfutionNotSure));
        radioBleedingWithHospitaliation.check(getPresenter().getRadioButtonInput(userModel.getBleedingWithHospitaliation(), R.id.optionBleedingWithHospitaliationYes, R.id.optionbleedingWithHospitaliationNo, R.id.optionbleedingWithHospitaliationNotSure));
        radioPreviousHeartAttack.check(getPresenter().getRadioButtonInput(userModel.getPreviousHeartAttack(), R.id.optionPreviousHeartAttackYes, R.id.optionPreviousHeartAttackNo, R.id.optionPreviousHeartAttackNotSure));
        radioCoronaryStent.check(getPresenter().getRadioButtonInput(userModel.getCoronaryStent(), R.id.optionCoronaryStentYes, R.id.optionCoronaryStentNo, R.id.optionCoronaryStentNotSure));
        radioHeartBypassSurgery.check(getPresenter().getRadioButtonInput(userModel.getHeartBypassSurgery(), R.id.optionHeartBypassSurgeryYes, R.id.optionHeartBypassSurgeryNo, R.id.optionHeartBypassSurgeryNotSure));
        radioTreatmentForHighBloodPressure.check(getPresenter().getRadioButtonInput(userModel.getOnTreatmentForHighBloodPressure(), R.id.optionTreatmentForHighBloodPressureYes, R.id.optionTreatmentForHighBloodPressureNo, R.id.optionTreatmentForHighBloodPressureNotSure));
        radioLungConditionThatAffectsYourBreathing.check(getPresenter().getRadioButtonInput(userModel.getLungConditionThatAffectsYourBreathing(), R.id.optionLungConditionThatAffectsYourBreathingYes, R.id.optionLungConditionThatAffectsYourBreathingNo, R.id.optionLungConditionThatAffectsYourBreathingNotSure));
        radioAsthma.check(getPresenter().getRadioButtonInput(userModel.getAsthma(), R.id.optionAsthmaYes, R.id.optionAsthmaNo, R.id.optionAsthmaNotSure));
        radioObstructiveAirwaysDisease.check(getPresenter().getRadioButtonInput(userModel.getObstructiveAirwaysDisease(), R.id.optionObstructiveAirwaysDiseaseYes, R.id.optionObstructiveAirwaysDiseaseNo, R.id.optionObstructiveAirwaysDiseaseNotSure));
        radioSleepApnoea.check(getPresenter().getRadioButtonInput(userModel.getSleepApnoea(), R.id.optionSleepApnoeaYes, R.id.optionSleepApnoeaNo, R.id.optionSleepApnoeaNotSure));
        radioStroke.check(getPresenter().getRadioButtonInput(userModel.getStroke(), R.id.optionStrokeYes, R.id.optionStrokeNo, R.id.optionStrokeNotSure));
        radioMiniStrokeOrTia.check(getPresenter().getRadioButtonInput(userModel.getMiniStrokesOrTIA(), R.id.optionMiniStrokeOrTiaYes, R.id.optionMiniStrokeOrTiaNo, R.id.optionMiniStrokeOrTiaNotSure));
        radioProblemsWithYourHeartValves.check(getPresenter().getRadioButtonInput(userModel.getProblemWithYourHeartValves(), R.id.optionProblemsWithYourHeartValvesYes, R.id.optionProblemsWithYourHeartValvesNo, R.id.optionProblemsWithYourHeartValvesNotSure));
        radioReplacementHeartValves.check(getPresenter().getRadioButtonInput(userModel.getReplacementHeartValves(), R.id.optionReplacementHeartValvesYes, R.id.optionReplacementHeartValvesNo, R.id.optionReplacementHeartValvesNotSure));
        radioReplacementHeartValvesMechanical.check(getPresenter().getRadioButtonInput(userModel.getReplacementHeartValvesMechanical(), R.id.optionReplacementHeartValvesMechamicalYes, R.id.optionReplacementHeartValvesMechamicalNo, R.id.optionReplacementHeartValvesMechamicalNotSure));
        radioSymptomsOfHeartFailure.check(getPresenter().getRadioButtonInput(userModel.getSymptomsOfHeartFailure(), R.id.optionSymptomsOfHeartFailureYes, R.id.optionSymptomsOfHeartFailureNo, R.id.optionSymptomsOfHeartFailureNotSure));
        radioDiabetes.check(getPresenter().getRadioButtonInput(userModel.getDiabetes(), R.id.optionDiabetesYes, R.id.optionDiabetesNo, R.id.optionDiabetesNotSure));
        radioperipheralArteryDisease.check(getPresenter().getRadioButtonInput(userModel.getPeripheralArteryDisease(), R.id.optionperipheralArteryDiseaseYes, R.id.optionperipheralArteryDiseaseNo, R.id.optionperipheralArteryDiseaseNotSure));
        radioProblemsAffectingYourLiver.check(getPresenter().getRadioButtonInput(userModel.getProblemAffectingYourLiver(), R.id.optionProblemsAffectingYourLiverYes, R.id.optionProblemsAffectingYourLiverNo, R.id.optionProblemsAffectingYourLiverNotSure));
        radioproblemsAffectiveYourThyroid.check(getPresenter().getRadioButtonInput(userModel.getProblemsAffectingYourThyroid(), R.id.optionproblemsAffectiveYourThyroidYes, R.id.optionproblemsAffectiveYourThyroidNo, R.id.optionproblemsAffectiveYourThyroidNotSure));
    }

    /**
     * Sends the profile that the task has just stored.
     */
    private void sendHealthCondition(HealthConditionProfile healthConditionProfile) {

        // When logged out nothing is sent and the screen moves on; only the save done in the task
        // has happened.
        if (loggedIn) {
            try {
                // Shown before the call and dismissed either in the callback or in the catch
                // below.
                showProgress(null, getString(R.string.savingDataOnServer));
                // The presenter receives the patient's email and hcpEmail, which is null outside
                // mode 3.
                getPresenter().sendHealthCondition(getContext(), getPresenter().patientInfo.emailAddress, hcpEmail, healthConditionProfile, new Callback<Void, WsResponse>() {
                    @Override
                    public Void callback(WsResponse wsResponse) {
                        dismissProgress();
                        // On success the profile is marked synced under the patient's unique id
                        // before the screen moves on; on failure the server message is shown and
                        // the user stays on this form.
                        if (wsResponse.result) {
                            getPresenter().markHealthConditionSynced(getContext(), getPresenter().patientInfo.uniqueId);
                            navigateToNextView();
                        } else {
                            ConstantsMethods.showOkButtonDialog(getContext(), wsResponse.message);
                        }
                        return null;
                    }
                });
            } catch (NoInternetConnectionException e) {
                // With no connection the user stays on this form and can press Save again; the
                // save done in the task is kept.
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        } else {
            navigateToNextView();
        }

    }

    /**
     * Modes 1 to 6 go to the "mEHRA_SCORE" target with the current date-time and the mode; unlike
     * the save path for modes 1, 2 and 4 in onPostExecute, this does not advance CURRENT_PAGE. Any
     * other mode stays put.
     */
    private void navigateToNextView() {
        switch (userMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                eventInterface.onViewLoad(new Target("mEHRA_SCORE", new String[]{MyDateFormatter.getDateTime(), String.valueOf(userMode)}));
                break;
        }
    }

    /**
     * Next and Cancel only; a page change later runs syncButtons, which can change this.
     */
    private void setUpPatientView() {
        btnBack.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Save and Cancel only, until a page change runs syncButtons, which then picks Next or Save by
     * page.
     */
    private void setUpHcpView() {
        btnBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * The new index is only requested here; currentPosition follows through onPageSelected. The
     * counter advances on every call, even when the pager does not move. Example: on page 1 with
     * counter 5, Next asks for page 2 and the counter becomes 6, which the restore formula maps
     * back to page 2.
     */
    private void nextPage() {
        if (currentPosition < TOTAL_PAGE) {
            viewPagerHealthCondition.setCurrentItem(currentPosition + 1);
        }

        ConstantsPaths.CURRENT_PAGE++;
    }

    private void previousPage() {
        if (currentPosition > 0) {
            viewPagerHealthCondition.setCurrentItem(currentPosition - 1);
            // The shared counter moves back only when the pager does.
            ConstantsPaths.CURRENT_PAGE--;
        }
    }

    /**
     * Example: on page 3, 3 >= 4 - 1, so Next hides and Save shows; pages 0 to 2 get the reverse.
     * Modes 2 and 4 always show Back, since Back on page 0 leads to the further info form; other
     * modes hide it on page 0.
     */
    private void syncButtons() {

        if (currentPosition >= TOTAL_PAGE - 1) {
            btnNext.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
        }

        if (userMode == 2 || userMode == 4) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            if (currentPosition <= 0)
                btnBack.setVisibility(View.GONE);
            else
                btnBack.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds the mode and the patient's email to the history entry, which getInstance later reads to
     * rebuild this screen.
     */
    @Override
    public HistoryPiece saveHistory(){
        HistoryPiece historyPiece= super.saveHistory();
        historyPiece.dataObject=new HistoryDataObject(userMode,getPresenter().patientInfo.emailAddress);
        return historyPiece;
    }

    /**
     * Runs presenter storage off the main thread and handles the result back on it; each instance
     * runs once, as AsyncTask allows only one execute per instance.
     */
    private class HealthConditionDbOperation extends AsyncTask<HealthConditionProfile, Void, HealthConditionProfile> {

        /**
         * Copied from the fragment when the task is built, so changing the fragment's flag later
         * cannot switch a running task between load and save.
         */
        private final boolean saveData = HealthConditionFragment.this.saveData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HealthConditionProfile doInBackground(HealthConditionProfile... params) {
            HealthConditionProfile healthConditionProfile = null;

            // One task class serves both the load and the save, and saveData, taken when the task
            // is made, picks which one. params[0] exists only on the save path; a load runs with
            // no arguments.
            if (saveData) {
                healthConditionProfile = params[0];
                // The profile is stored and then returned unchanged, so onPostExecute hands this
                // same object to sendHealthCondition.
                getPresenter().saveHealthCondition(getContext(), healthConditionProfile);
            } else {
                // Load path; a null result leaves the radio groups unfilled, as onPostExecute
                // skips filling then.
                healthConditionProfile = getPresenter().getHealthCondition(getContext());
            }
            return healthConditionProfile;
        }

        @Override
        protected void onPostExecute(HealthConditionProfile userModel) {
            super.onPostExecute(userModel);
            // Closes the wait dialog shown by saveHealthCondition; modes 3 and 5 may open a new
            // one in sendHealthCondition.
            dismissProgress();

            // What happens after the save depends on the mode. Modes 1, 2 and 4 store locally and
            // move straight on. Modes 3 and 5 go through sendHealthCondition. Mode 6 does
            // nothing here. On the load path (saveData false), no branch navigates.
            switch (userMode) {
                case 1:
                case 2:
                case 4:
                    if (saveData) {
                        // Moves the shared counter past this form before leaving for the score
                        // screen: a counter of 7 on the last page becomes 8.
                        ConstantsPaths.CURRENT_PAGE++;
                        eventInterface.onViewLoad(new Target("mEHRA_SCORE", new String[]{MyDateFormatter.getDateTime(), String.valueOf(userMode)}));
                    }
                    break;
                case 3:
                    if (saveData) {
                        // userModel here is the profile just stored, not a fresh read.
                        sendHealthCondition(userModel);
                    }
                    break;
                case 5:
                    if (saveData) {
                        sendHealthCondition(userModel);
                    }
                    break;
            }

            // Only a load with a result fills the fields; after a save the selections on screen
            // already match what was stored.
            if (!saveData && userModel != null) {
                final HealthConditionProfile profile = userModel;
                // Posted after the view lookup in init, so the radio groups are set by then
                viewPagerHealthCondition.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeInputFields(profile);
                    }
                });
            }
        }
    }

}
