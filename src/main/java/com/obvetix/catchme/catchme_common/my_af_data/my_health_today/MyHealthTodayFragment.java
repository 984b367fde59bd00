/*
 * Collects a health-today record (blood pressure, pulse, serum creatinine with GFR,
 * echocardiography and valve findings, ECG) and hands it to MyHealthTodayPresenter. The
 * presenter's labValues, echoVal and ecgVal objects hold the shared state. Radio groups,
 * checkboxes, rhythm buttons and date pickers write codes into them as soon as the user chooses,
 * while free-text fields are copied in only on Save. Stored values come back into the widgets
 * through setLabValues, setEchoValues and setECGValues. The integer userMode picks the layout,
 * which ECG containers are hidden, and what Save does.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;

import java.util.Calendar;
import java.util.Date;

@RequiresPresenter(presenter = MyHealthTodayPresenter.class, viewId = "MY_HEALTH_TODAY")
public class MyHealthTodayFragment extends MVPFragment<MyHealthTodayPresenter> implements MyHealthTodayView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key under which newInstance and getInstance store the user mode. onCreate reads it
     * back into userMode, so the two factories and onCreate must agree on this one key.
     */
    private static final String ARG_USER_MODE = "userMode";

    /**
     * Number of pages in the paged patient layout. syncButtons treats index TOTAL_PAGE - 1 as the
     * last page, so with 6 pages Next gives way to Save once currentPosition reaches 5.
     */
    private int TOTAL_PAGE = 6;
    /**
     * Single-page container. setUpHcpView shows it and setUpPatientView hides it, so at any time
     * only one of the two layouts is visible.
     */
    private View healthTodayContainerHcp;
    /**
     * Paged container stepped through by nextPage and previousPage. init sets it to GONE, so it
     * stays hidden until setUpPatientView makes it visible.
     */
    private ViewAnimator healthTodayContainerPatient;
    /**
     * Index of the page the animator is showing. Only nextPage and previousPage change it, and
     * they move it by one step in step with showNext and showPrevious. Nothing clamps it; the
     * range is kept only by hiding Back on page 0 and Next on the last page.
     */
    private int currentPosition = 0;
    private Button btnBack, btnNext, btnSave, btnCancel;
    /**
     * Mode code read from the arguments in onCreate. The switches in setInitConfig, setEvents,
     * onClick and navigateToNextView branch on it using the values 1 to 7 named in their comments.
     * If no arguments were set it stays 0, and none of those switch cases match.
     */
    int userMode;
    private Toolbar toolBar;
    private MyHealthTodayBehavior behavior;
    /**
     * Host activity, cast in onAttach. Header-bar clicks, Cancel and navigateToNextView all go
     * through it to load the next screen.
     */
    private TabletViewEventInterface eventInterface;
    /**
     * Activity resources captured in onCreate. Every radio handler uses them to look up the code
     * strings it writes into echoVal and ecgVal.
     */
    private Resources resources;
    /**
     * Written only by the valve checkbox handler. true after a box is ticked, false after one is
     * cleared. It starts true. While it is false, only callbacks from a cleared group are ignored;
     * real choices are still recorded.
     */
    private boolean isRadioGrpEnable = true;
    /**
     * Email passed to saveHealthTodayOnServer. setEvents sets it to the logged-in user's address
     * in modes 1 and 3 and to null in modes 2, 4, 5 and 7. Mode 6 leaves it unchanged.
     */
    private String hcpEmail;
    /**
     * Presenter cached in onCreate. Its public labValues, echoVal and ecgVal objects are written
     * directly by the handlers below, so the presenter and the view share these objects rather
     * than exchanging copies.
     */
    private MyHealthTodayPresenter myPrensenter;
    /**
     * Application context taken in onCreateView. The server callbacks pass it to showToast when an
     * upload reports a failure.
     */
    Context mContext;
    private Spinner spinner;
    /**
     * Filled with today's date each time initiateDatePicker runs. They only set the dialog's
     * starting selection; the chosen date arrives through the listener's own parameters.
     */
    private int mYear, mMonth, mDay;
    /**
     * Tells the shared date-set listener which model gets the picked date: ecgVal when true,
     * echoVal when false. onClick sets it right after opening the dialog, and the listener reads
     * it only when the user confirms a date, so it matches the field that was tapped.
     */
    private boolean isDatePickerECG;

    /*
    step 1
     */
    private EditText etSystBp, etDiastBp, etPulse, etSerumCre, etGFR;
    /**
     * Shows labValues.lastUpdatedTime. setLabValues fills it; saving writes a fresh time into the
     * model, not into this view.
     */
    private TextView textLastUdpated;

    /*
   step 2
    */
    private EditText etLVEF;
    /**
     * Shows the LVEF category text. setLvefCat fills it, and the LVEF text watcher blanks it when
     * the LVEF field is emptied.
     */
    TextView txtLvefCat;

    /*
    step 3
    */
    private RadioGroup radEchoQualityGroup, radEchoAfScanGroup, radEchoSystolicGroup, radDiastolicGroup, radEERatioGroup, radDilatationGroup;
    private TextView txtDatePickerEcho;
    private EditText etEARatio, etIVRT, etDeceTime, etEERatio;
    private EditText etLaWidth, etLaArea, etLaVol;

    /*
    Step 4
     */
    private RadioGroup radAorticStenosisGroup, radAorticRegurgitationGroup, radMitralStenosisGroup, radMitralRegurgitationGroup, radTricuspidStenosisGroup, radTricuspidRegurgitationGroup;
    private RadioGroup radPulmonaryStenosisGroup, radPulmonaryRegurgitationGroup, radProstheticAorticGroup, radProstheticMitralGroup, radProstheticTricuspidGroup, radProstheticPulmonaryGroup;
    private RadioGroup radSignsFluidOverload;

    /**
     * Each checkbox gates one severity group in the valve section; chkProsthetic gates all four
     * prosthetic groups. A ticked box sets its model flag to "1" and enables its group. A cleared
     * box sets the flag to "0" and disables the group again.
     */
    private CheckBox chkAorticStenosis, chkAorticRegurgitation, chkMitralStenosis, chkMitralRegurgitation, chkTricuspidStenosis, chkTricuspidRegurgitation, chkPulmonaryStenosis, chkPulmonaryRegurgitation, chkProsthetic;
    private EditText etMajorFindings;

    /*
    step 5
     */
    private EditText etHeartRateECG, etQRSDuration, etQTInterval, etPRInterval, etComments, etHeartRhythm;
    private TextView txtDatePickerECG;
    /**
     * Heart-rhythm choices. The listeners added in setEvents keep them mutually exclusive by
     * unchecking the other four whenever one becomes checked, and each checked button writes its
     * own rhythm code into ecgVal.
     */
    private RadioButton radSinus, radAf, radAtrialFlutter, radPaced, radOther;
    private RadioGroup radBranchBlockGroup, radLeftVentricularGroup;

    /**
     * ECG sections. setInitConfig hides all five in modes 2, 4, 5 and 7, and leaves them visible
     * in the other modes.
     */
    private View linearEcg1, linearEcg2, linearEcg3, linearEcg4, linearEcg5;

    public MyHealthTodayFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the fragment for a given mode by storing it under ARG_USER_MODE. Nothing else is read
     * until onCreate.
     */
    public static MyHealthTodayFragment newInstance(int userMode) {
        MyHealthTodayFragment fragment = new MyHealthTodayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a history entry and flags it as loaded from history. The mode
     * comes from the string form of dataObject.data through Integer.parseInt, which throws
     * NumberFormatException if that string is not a plain integer.
     */
    public static MyHealthTodayFragment getInstance(HistoryPiece historyPiece) {
        MyHealthTodayFragment myHealthTodayFragment = new MyHealthTodayFragment();
        myHealthTodayFragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
        myHealthTodayFragment.setArguments(args);
        return myHealthTodayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this view before any lifecycle step that uses it. initializeData and
        // setEvents call presenter methods that depend on this link.
        myPrensenter = getPresenter();
        myPrensenter.setView(this, getContext());
        // Without arguments userMode keeps its default of 0.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
        resources = getActivity().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container (attachToRoot false). The base class's
        // onCreateView(View) receives the tree and returns what the system displays.
        View v = inflater.inflate(R.layout.fragment_my_health_today, container, false);
        mContext = getActivity().getApplicationContext();
        return super.onCreateView(v);
    }

    @Override
    public void init(View view) {

        spinner = (Spinner) view.findViewById(R.id.spinnerSerumUnit);
        toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
        healthTodayContainerHcp = view.findViewById(R.id.healthTodayContainerHCP);
        healthTodayContainerPatient = (ViewAnimator) view.findViewById(R.id.animatorHealthTodayContainerPatient);
        healthTodayContainerPatient.setVisibility(View.GONE);
        btnCancel = (Button) view.findViewById(R.id.btnHealthTodayCancel);
        btnBack = (Button) view.findViewById(R.id.btnHealthTodayBack);
        btnNext = (Button) view.findViewById(R.id.btnHealthTodayNext);
        btnSave = (Button) view.findViewById(R.id.btnHealthTodaySave);

        etSystBp = (EditText) view.findViewById(R.id.etSystBp);
        etDiastBp = (EditText) view.findViewById(R.id.etDiastBp);
        etPulse = (EditText) view.findViewById(R.id.etPulse);
        etSerumCre = (EditText) view.findViewById(R.id.etSerumCre);
        etGFR = (EditText) view.findViewById(R.id.etGFR);
        textLastUdpated = (TextView) view.findViewById(R.id.textLastUpdated);

        etLVEF = (EditText) view.findViewById(R.id.etLVEF);
        txtLvefCat = (TextView) view.findViewById(R.id.lvefCat);

        radEchoQualityGroup = (RadioGroup) view.findViewById(R.id.radEchoQualityGroup);
        radEchoAfScanGroup = (RadioGroup) view.findViewById(R.id.radEchoAfScanGroup);
        radEchoSystolicGroup = (RadioGroup) view.findViewById(R.id.radEchoSystolicGroup);
        txtDatePickerEcho = (TextView) view.findViewById(R.id.txtDatePickerEcho);

        radDiastolicGroup = (RadioGroup) view.findViewById(R.id.radDiastolicGroup);
        radEERatioGroup = (RadioGroup) view.findViewById(R.id.radEERatioGroup);
        radDilatationGroup = (RadioGroup) view.findViewById(R.id.radDilatationGroup);

        etEARatio = (EditText) view.findViewById(R.id.etEARatio);
        etIVRT = (EditText) view.findViewById(R.id.etIVRT);
        etDeceTime = (EditText) view.findViewById(R.id.etDecelTime);
        etEERatio = (EditText) view.findViewById(R.id.etEERatio);

        etLaWidth = (EditText) view.findViewById(R.id.etLaWidth);
        etLaArea = (EditText) view.findViewById(R.id.etLaArea);
        etLaVol = (EditText) view.findViewById(R.id.etLaVol);

        radAorticStenosisGroup = (RadioGroup) view.findViewById(R.id.radAorticStenosisGroup);
        radAorticRegurgitationGroup = (RadioGroup) view.findViewById(R.id.radAorticRegurgitationGroup);
        radMitralStenosisGroup = (RadioGroup) view.findViewById(R.id.radMitralStenosisGroup);
        radMitralRegurgitationGroup = (RadioGroup) view.findViewById(R.id.radMitralRegurgitationGroup);
        radTricuspidStenosisGroup = (RadioGroup) view.findViewById(R.id.radTricuspidStenosisGroup);
        radTricuspidRegurgitationGroup = (RadioGroup) view.findViewById(R.id.radTricuspidRegurgitationGroup);
        radPulmonaryStenosisGroup = (RadioGroup) view.findViewById(R.id.radPulmonaryStenosisGroup);
        radPulmonaryRegurgitationGroup = (RadioGroup) view.findViewById(R.id.radPulmonaryRegurgitationGroup);

        chkAorticStenosis = (CheckBox) view.findViewById(R.id.chkAorticStenosis);
        chkAorticRegurgitation = (CheckBox) view.findViewById(R.id.chkAorticRegurgitation);
        chkMitralStenosis = (CheckBox) view.findViewById(R.id.chkMitralStenosis);
        chkMitralRegurgitation = (CheckBox) view.findViewById(R.id.chkMitralRegurgitation);
        chkTricuspidStenosis = (CheckBox) view.findViewById(R.id.chkTricuspidStenosis);
        chkTricuspidRegurgitation = (CheckBox) view.findViewById(R.id.chkTricuspidRegurgitation);
        chkPulmonaryStenosis = (CheckBox) view.findViewById(R.id.chkPulmonaryStenosis);
        chkPulmonaryRegurgitation = (CheckBox) view.findViewById(R.id.chkPulmonaryRegurgitation);

        radProstheticAorticGroup = (RadioGroup) view.findViewById(R.id.radProstheticAorticGroup);
        radProstheticMitralGroup = (RadioGroup) view.findViewById(R.id.radProstheticMitralGroup);
        radProstheticTricuspidGroup = (RadioGroup) view.findViewById(R.id.radProstheticTricuspidGroup);
        radProstheticPulmonaryGroup = (RadioGroup) view.findViewById(R.id.radProstheticPulmonaryGroup);

        radSignsFluidOverload = (RadioGroup) view.findViewById(R.id.radSignFluidOverload);
        chkProsthetic = (CheckBox) view.findViewById(R.id.chkProsthetic);
        etMajorFindings = (EditText) view.findViewById(R.id.etProstheticMajorFindings);

        txtDatePickerECG = (TextView) view.findViewById(R.id.txtDatePickerECG);
        etHeartRateECG = (EditText) view.findViewById(R.id.etHeartRateECG);
        etQRSDuration = (EditText) view.findViewById(R.id.etQRSDuration);
        etHeartRhythm = (EditText) view.findViewById(R.id.etHeartRhythm);
        etQTInterval = (EditText) view.findViewById(R.id.etQTInterval);
        etPRInterval = (EditText) view.findViewById(R.id.etPRInterval);
        etComments = (EditText) view.findViewById(R.id.etComments);

        radSinus = (RadioButton) view.findViewById(R.id.radSinus);
        radAf = (RadioButton) view.findViewById(R.id.radAF);
        radAtrialFlutter = (RadioButton) view.findViewById(R.id.radAtrialFlutter);
        radPaced = (RadioButton) view.findViewById(R.id.radPaced);
        radOther = (RadioButton) view.findViewById(R.id.radOther);

        radBranchBlockGroup = (RadioGroup) view.findViewById(R.id.radBranchBlockGroup);
        radLeftVentricularGroup = (RadioGroup) view.findViewById(R.id.radLeftVentricularGroup);

        linearEcg1 = view.findViewById(R.id.linearEcgContainer1);
        linearEcg2 = view.findViewById(R.id.linearEcgContainer2);
        linearEcg3 = view.findViewById(R.id.linearEcgContainer3);
        linearEcg4 = view.findViewById(R.id.linearEcgContainer4);
        linearEcg5 = view.findViewById(R.id.linearEcgContainer5);

    }

    @Override
    public void initializeData() {
        // Creates behavior before anything reads it. setDrawConfig asks behavior for the
        // header-bar items, so it depends on this having run first. The two presenter calls load
        // the user and health-today data.
        behavior = MyHealthTodayBehavior.getInstance(getContext());
        myPrensenter.initializeUserInfo(getContext());
        myPrensenter.initHealthToday();
    }

    @Override
    public void setDrawConfig() {
        // The header bar requires the host to be an AppCompatActivity. Each item click is
        // forwarded unchanged as a Target to the host's onViewLoad.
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
        // Fills the creatinine unit spinner from a string-array resource. A Spinner reports its
        // initial selection through onItemSelected once the adapter is set; firstFire makes the
        // handler skip that first report, so it does not convert the creatinine value.
        adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.serum_array, R.layout.layout_serum_spinner_item);
        adapter.setDropDownViewResource(R.layout.layout_serum_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Every valve and prosthetic group starts cleared, disabled and dimmed to 0.35 alpha until
        // its checkbox is ticked. The radio listeners are attached later in setEvents, so these
        // clears do not reach onCheckedChanged.
        setRadioButtonEnableDisable(radAorticStenosisGroup, false);
        setRadioButtonEnableDisable(radAorticRegurgitationGroup, false);
        setRadioButtonEnableDisable(radMitralStenosisGroup, false);
        setRadioButtonEnableDisable(radMitralRegurgitationGroup, false);
        setRadioButtonEnableDisable(radTricuspidRegurgitationGroup, false);
        setRadioButtonEnableDisable(radTricuspidStenosisGroup, false);
        setRadioButtonEnableDisable(radPulmonaryRegurgitationGroup, false);
        setRadioButtonEnableDisable(radPulmonaryStenosisGroup, false);
        setRadioButtonEnableDisable(radProstheticAorticGroup, false);
        setRadioButtonEnableDisable(radProstheticMitralGroup, false);
        setRadioButtonEnableDisable(radProstheticTricuspidGroup, false);
        setRadioButtonEnableDisable(radProstheticPulmonaryGroup, false);
        // Mode-specific display: modes 2, 4, 5 and 7 hide all five ECG containers, and mode 6
        // relabels Save to OK. Modes 1 and 3 keep the full form.
        switch (userMode) {
            case 2: //HCP Mode
                linearEcg1.setVisibility(View.GONE);
                linearEcg2.setVisibility(View.GONE);
                linearEcg3.setVisibility(View.GONE);
                linearEcg4.setVisibility(View.GONE);
                linearEcg5.setVisibility(View.GONE);
                break;
            case 4: //View as HCP
                linearEcg1.setVisibility(View.GONE);
                linearEcg2.setVisibility(View.GONE);
                linearEcg3.setVisibility(View.GONE);
                linearEcg4.setVisibility(View.GONE);
                linearEcg5.setVisibility(View.GONE);
                break;
            case 5: //HCP Mode from patient list.
                linearEcg1.setVisibility(View.GONE);
                linearEcg2.setVisibility(View.GONE);
                linearEcg3.setVisibility(View.GONE);
                linearEcg4.setVisibility(View.GONE);
                linearEcg5.setVisibility(View.GONE);
                break;
            case 6: //view as patient mode
                btnSave.setText(getString(R.string.ok));
                break;

            case 7: //HCP mode from notification list
                linearEcg1.setVisibility(View.GONE);
                linearEcg2.setVisibility(View.GONE);
                linearEcg3.setVisibility(View.GONE);
                linearEcg4.setVisibility(View.GONE);
                linearEcg5.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public void setEvents() {
        // The fragment itself is the TextWatcher only for the LVEF field. Serum creatinine has its
        // own anonymous watcher further down.
        etLVEF.addTextChangedListener(this);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        txtDatePickerEcho.setOnClickListener(this);
        // A single onCheckedChanged(RadioGroup, int) serves every group and tells them apart by
        // the group's view id.
        radEchoQualityGroup.setOnCheckedChangeListener(this);
        radEchoAfScanGroup.setOnCheckedChangeListener(this);
        radEchoSystolicGroup.setOnCheckedChangeListener(this);
        radDiastolicGroup.setOnCheckedChangeListener(this);
        radEERatioGroup.setOnCheckedChangeListener(this);
        radDilatationGroup.setOnCheckedChangeListener(this);
        /*
        Step 4 Events
         */
        radAorticStenosisGroup.setOnCheckedChangeListener(this);
        radAorticRegurgitationGroup.setOnCheckedChangeListener(this);
        radMitralStenosisGroup.setOnCheckedChangeListener(this);
        radMitralRegurgitationGroup.setOnCheckedChangeListener(this);
        radTricuspidStenosisGroup.setOnCheckedChangeListener(this);
        radTricuspidRegurgitationGroup.setOnCheckedChangeListener(this);
        radPulmonaryRegurgitationGroup.setOnCheckedChangeListener(this);
        radPulmonaryStenosisGroup.setOnCheckedChangeListener(this);

        // All valve checkboxes share onCheckedChanged(CompoundButton, boolean), which tells them
        // apart by view id.
        chkAorticStenosis.setOnCheckedChangeListener(this);
        chkAorticRegurgitation.setOnCheckedChangeListener(this);
        chkMitralStenosis.setOnCheckedChangeListener(this);
        chkMitralRegurgitation.setOnCheckedChangeListener(this);
        chkTricuspidStenosis.setOnCheckedChangeListener(this);
        chkTricuspidRegurgitation.setOnCheckedChangeListener(this);
        chkPulmonaryStenosis.setOnCheckedChangeListener(this);
        chkPulmonaryRegurgitation.setOnCheckedChangeListener(this);
        chkProsthetic.setOnCheckedChangeListener(this);
        radProstheticAorticGroup.setOnCheckedChangeListener(this);
        radProstheticMitralGroup.setOnCheckedChangeListener(this);
        radProstheticTricuspidGroup.setOnCheckedChangeListener(this);
        radProstheticPulmonaryGroup.setOnCheckedChangeListener(this);
        radSignsFluidOverload.setOnCheckedChangeListener(this);
        /*
        Step 5 Events
         */
        txtDatePickerECG.setOnClickListener(this);
        radBranchBlockGroup.setOnCheckedChangeListener(this);
        radLeftVentricularGroup.setOnCheckedChangeListener(this);

        // Rhythm codes written into ecgVal: sinus "1", AF "2", atrial flutter "3", paced "4";
        // "other" uses a resource string. Unchecking the other buttons calls their listeners with
        // isChecked false, and only radOther's listener does anything in that case.
        radSinus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each rhythm listener reacts only when its button becomes checked. The unchecks
                // triggered by a sibling arrive with isChecked false and fall through without
                // changes.
                if (isChecked) {
                    radAf.setChecked(false);
                    radAtrialFlutter.setChecked(false);
                    radPaced.setChecked(false);
                    radOther.setChecked(false);
                    myPrensenter.ecgVal.setCurrentHeartRhythm("1");
                }
            }
        });

        radAf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radSinus.setChecked(false);
                    radAtrialFlutter.setChecked(false);
                    radPaced.setChecked(false);
                    radOther.setChecked(false);
                    myPrensenter.ecgVal.setCurrentHeartRhythm("2");
                }
            }
        });

        radPaced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radSinus.setChecked(false);
                    radAf.setChecked(false);
                    radAtrialFlutter.setChecked(false);
                    radOther.setChecked(false);
                    myPrensenter.ecgVal.setCurrentHeartRhythm("4");
                }
            }
        });

        radAtrialFlutter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radSinus.setChecked(false);
                    radAf.setChecked(false);
                    radPaced.setChecked(false);
                    radOther.setChecked(false);
                    myPrensenter.ecgVal.setCurrentHeartRhythm("3");
                }
            }
        });

        // Only "other" enables the free-text rhythm field. Unchecking it disables the field, dims
        // it to 0.35 alpha and empties it, so a later save copies "" into currentHeartRhythmOther.
        radOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radSinus.setChecked(false);
                    radAf.setChecked(false);
                    radAtrialFlutter.setChecked(false);
                    radPaced.setChecked(false);
                    etHeartRhythm.setEnabled(true);
                    etHeartRhythm.setAlpha(1f);
                    myPrensenter.ecgVal.setCurrentHeartRhythm(resources.getString(R.string.other_id));
                } else {
                    etHeartRhythm.setEnabled(false);
                    etHeartRhythm.setAlpha(.35f);
                    etHeartRhythm.setText("");
                }
            }
        });

        // Recomputes GFR on every keystroke in serum creatinine, passing the spinner's current
        // position as the unit. Text set by code, as in setSerumCreatinine or setLabValues, also
        // goes through this watcher.
        etSerumCre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." is skipped because it is not yet a number. Typing "1.2" calls setGFR
                // with "1", skips nothing at "1." (it is not a lone dot) and then sends "1.2".
                // Emptying the field clears the GFR field.
                if (!s.toString().equals("")) {
                    if (!s.toString().equals("."))
                        myPrensenter.setGFR(s.toString(), spinner.getSelectedItemPosition());
                } else {
                    etGFR.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //SAVE LAB VALUES
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Runs after every listener is attached, so any values it pushes into the widgets go
        // through the same handlers as user input and reach the presenter's models.
        myPrensenter.setHealthToday();
        // Chooses the layout and the email for server saves. Mode 7 uses the paged patient view
        // and every other listed mode uses the single container. Mode 6 additionally disables
        // every view inside the container, recursively, for read-only viewing.
        switch (userMode) {
            case 1: //Patient mode
                hcpEmail = getPresenter().loginUser.emailAddress;
                setUpHcpView();
                break;
            case 2: //HCP Mode
                hcpEmail = null;
                setUpHcpView();
                break;
            case 3: //Offline mode patient  and user is HCP
                hcpEmail = getPresenter().loginUser.emailAddress;
                setUpHcpView();
                break;
            case 4: //View as hcp in patient mode
                hcpEmail = null;
                setUpHcpView();
                break;
            case 5: //HCP Mode from patient list.
                hcpEmail = null;
                setUpHcpView();
                break;
            case 6: //view as patient mode
                setUpHcpView();
                disableAllViews(healthTodayContainerHcp);
                disableAllViews(radAorticStenosisGroup);
                break;

            case 7: //HCP from notification list
                hcpEmail = null;
                setUpPatientView();
                break;

        }
    }

    /**
     * Shows the paged layout at currentPosition and hides Back and Next. syncButtons, which brings
     * them back, runs only from nextPage and previousPage.
     */
    private void setUpPatientView() {
        healthTodayContainerHcp.setVisibility(View.GONE);
        healthTodayContainerPatient.setVisibility(View.VISIBLE);
        healthTodayContainerPatient.setDisplayedChild(currentPosition);
        btnBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Single-page layout: only Save and Cancel are visible, because there are no pages to step
     * through.
     */
    private void setUpHcpView() {
        healthTodayContainerHcp.setVisibility(View.VISIBLE);
        healthTodayContainerPatient.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Animations are set before showNext so this transition slides in from the right. Moving from
     * index 4 to 5 with TOTAL_PAGE 6 makes syncButtons hide Next and show Save.
     */
    private void nextPage() {
        healthTodayContainerPatient.setInAnimation(getContext(), R.anim.enter_from_right);
        healthTodayContainerPatient.setOutAnimation(getContext(), R.anim.exit_to_left);
        healthTodayContainerPatient.showNext();
        currentPosition++;
        syncButtons();
    }

    /**
     * Mirror of nextPage with the opposite slide direction. Moving back to index 0 makes
     * syncButtons hide Back.
     */
    private void previousPage() {
        healthTodayContainerPatient.setInAnimation(getContext(), R.anim.enter_from_left);
        healthTodayContainerPatient.setOutAnimation(getContext(), R.anim.exit_to_right);
        healthTodayContainerPatient.showPrevious();
        currentPosition--;
        syncButtons();
    }

    /**
     * Derives button visibility from currentPosition alone. At 0, Back is hidden, Next shown and
     * Save hidden. At 5 of 6, Back is shown, Next hidden and Save shown. Any middle index shows
     * Back and Next and hides Save.
     */
    private void syncButtons() {
        if (currentPosition >= TOTAL_PAGE - 1) {
            btnNext.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
        }

        if (currentPosition <= 0) {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TabletViewEventInterface; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        eventInterface = (TabletViewEventInterface) context;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        int radId = group.getId();

        // There is one flag for every radio group, not one per group. Whichever valve checkbox
        // changed last decides whether a cleared group (checkedId -1) is recorded.
        if (isRadioGrpEnable || checkedId != -1) {
            // Scan quality: poor maps to the ec_mild code, diagnostic to ec_moderate, and any
            // other id to ec_servere.
            if (radId == R.id.radEchoQualityGroup) {
                if (checkedId == R.id.radEchoQualityPoor) {
                    myPrensenter.echoVal.setQualityOfScan(resources.getString(R.string.ec_mild_id));
                } else if (checkedId == R.id.radEchoQualityDiagnostic) {
                    myPrensenter.echoVal.setQualityOfScan(resources.getString(R.string.ec_moderate_id));
                } else {
                    myPrensenter.echoVal.setQualityOfScan(resources.getString(R.string.ec_servere_id));
                }


            } else if (radId == R.id.radEchoAfScanGroup) {
                // Yes writes the yes code; every other id, including the second button, writes the
                // no code.
                if (checkedId == R.id.radEchoAfScanYes) {
                    myPrensenter.echoVal.setAfAtTimeOfScan(resources.getString(R.string.yes_id));
                } else {
                    myPrensenter.echoVal.setAfAtTimeOfScan(resources.getString(R.string.no_id));
                }


            } else if (radId == R.id.radEchoSystolicGroup) {
                // Systolic and diastolic comments use the four-level normal/none, mild, moderate
                // and severe codes in button order, with the final else covering the last button.
                if (checkedId == R.id.radEchoSystolicNormal) {
                    myPrensenter.echoVal.setCommentOnSystolicFunction(resources.getString(R.string.normal_id));
                } else if (checkedId == R.id.radEchoSystolicMild) {
                    myPrensenter.echoVal.setCommentOnSystolicFunction(resources.getString(R.string.mild_id));
                } else if (checkedId == R.id.radEchoSystolicModerate) {
                    myPrensenter.echoVal.setCommentOnSystolicFunction(resources.getString(R.string.moderate_id));
                } else {
                    myPrensenter.echoVal.setCommentOnSystolicFunction(resources.getString(R.string.severe_id));
                }


            } else if (radId == R.id.radDiastolicGroup) {
                if (checkedId == R.id.radDiastolicNone) {
                    myPrensenter.echoVal.setPresenceOfDiastolicDysfunction(resources.getString(R.string.none_id));
                } else if (checkedId == R.id.radDiastolicMild) {
                    myPrensenter.echoVal.setPresenceOfDiastolicDysfunction(resources.getString(R.string.mild_id));
                } else if (checkedId == R.id.radDiastolicModerate) {
                    myPrensenter.echoVal.setPresenceOfDiastolicDysfunction(resources.getString(R.string.moderate_id));
                } else {
                    myPrensenter.echoVal.setPresenceOfDiastolicDysfunction(resources.getString(R.string.severe_id));
                }


            } else if (radId == R.id.radEERatioGroup) {
                // The E/e' ratio group reuses the three ec_ codes: lateral maps to ec_mild, septal
                // to ec_moderate, and anything else to ec_servere.
                if (checkedId == R.id.radLateral) {
                    myPrensenter.echoVal.seteERatioCat(resources.getString(R.string.ec_mild_id));
                } else if (checkedId == R.id.radSeptal) {
                    myPrensenter.echoVal.seteERatioCat(resources.getString(R.string.ec_moderate_id));
                } else {
                    myPrensenter.echoVal.seteERatioCat(resources.getString(R.string.ec_servere_id));
                }


            } else if (radId == R.id.radDilatationGroup) {
                if (checkedId == R.id.radDilatationNone) {
                    myPrensenter.echoVal.setLeftAtrialDilatation(resources.getString(R.string.none_id));
                } else if (checkedId == R.id.radDilatationMild) {
                    myPrensenter.echoVal.setLeftAtrialDilatation(resources.getString(R.string.mild_id));
                } else if (checkedId == R.id.radDilatationModerate) {
                    myPrensenter.echoVal.setLeftAtrialDilatation(resources.getString(R.string.moderate_id));
                } else {
                    myPrensenter.echoVal.setLeftAtrialDilatation(resources.getString(R.string.severe_id));
                }
            }

            /*
            Step 4 onCheckedChanged
             */

            //Aortic Stenosis
            else if (radId == R.id.radAorticStenosisGroup) {
                // Valve severity categories are assigned to public fields directly, without
                // setters. A cleared checkbox overwrites the same field with "0".
                if (checkedId == R.id.radAorticStenosisMild) {
                    myPrensenter.echoVal.aorticValveStenCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radAorticStenosisModerate) {
                    myPrensenter.echoVal.aorticValveStenCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radAorticStenosisSevere) {
                    myPrensenter.echoVal.aorticValveStenCat = resources.getString(R.string.ec_servere_id);
                }


            }
            //Aortic Regurgitation
            else if (radId == R.id.radAorticRegurgitationGroup) {
                if (checkedId == R.id.radAorticRegurgitationMild) {
                    myPrensenter.echoVal.aorticValveRegCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radAorticRegurgitationModerate) {
                    myPrensenter.echoVal.aorticValveRegCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radAorticRegurgitationSevere) {
                    myPrensenter.echoVal.aorticValveRegCat = resources.getString(R.string.ec_servere_id);
                }


            }
            // Mitral Stenosis
            else if (radId == R.id.radMitralStenosisGroup) {
                if (checkedId == R.id.radMitralStenosisMild) {
                    myPrensenter.echoVal.mitralValveStenCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radMitralStenosisModerate) {
                    myPrensenter.echoVal.mitralValveStenCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radMitralStenosisSevere) {
                    myPrensenter.echoVal.mitralValveStenCat = resources.getString(R.string.ec_servere_id);
                }
            }
            //Mitral Regurgitation
            else if (radId == R.id.radMitralRegurgitationGroup) {
                if (checkedId == R.id.radMitralRegurgitationMild) {
                    myPrensenter.echoVal.mitralValveRegCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radMitralRegurgitationModerate) {
                    myPrensenter.echoVal.mitralValveRegCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radMitralRegurgitationSevere) {
                    myPrensenter.echoVal.mitralValveRegCat = resources.getString(R.string.ec_servere_id);
                }


            }
            //Tricuspid Stenosis
            else if (radId == R.id.radTricuspidStenosisGroup) {
                if (checkedId == R.id.radTricuspidStenosisMild) {
                    myPrensenter.echoVal.tricuspidValveStenCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radTricuspidStenosisModerate) {
                    myPrensenter.echoVal.tricuspidValveStenCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radTricuspidStenosisSevere) {
                    myPrensenter.echoVal.tricuspidValveStenCat = resources.getString(R.string.ec_servere_id);
                }


            }
            //Tricuspid Regurgitation
            else if (radId == R.id.radTricuspidRegurgitationGroup) {
                if (checkedId == R.id.radTricuspidRegurgitationMild) {
                    myPrensenter.echoVal.tricuspidValveRegCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radTricuspidRegurgitationModerate) {
                    myPrensenter.echoVal.tricuspidValveRegCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radTricuspidRegurgitationSevere) {
                    myPrensenter.echoVal.tricuspidValveRegCat = resources.getString(R.string.ec_servere_id);
                }


            }
            //Pulmonary Stenosis
            else if (radId == R.id.radPulmonaryStenosisGroup) {
                if (checkedId == R.id.radPulmonaryStenosisMild) {
                    myPrensenter.echoVal.pulmonaryValveStenCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radPulmonaryStenosisModerate) {
                    myPrensenter.echoVal.pulmonaryValveStenCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radPulmonaryStenosisSevere) {
                    myPrensenter.echoVal.pulmonaryValveStenCat = resources.getString(R.string.ec_servere_id);
                }

            }
            //Pulmonary Regurgitation
            else if (radId == R.id.radPulmonaryRegurgitationGroup) {
                if (checkedId == R.id.radPulmonaryRegurgitationMild) {
                    myPrensenter.echoVal.pulmonaryValveRegCat = resources.getString(R.string.ec_mild_id);
                } else if (checkedId == R.id.radPulmonaryRegurgitationModerate) {
                    myPrensenter.echoVal.pulmonaryValveRegCat = resources.getString(R.string.ec_moderate_id);
                } else if (checkedId == R.id.radPulmonaryRegurgitationSevere) {
                    myPrensenter.echoVal.pulmonaryValveRegCat = resources.getString(R.string.ec_servere_id);
                }

            }
            //Prosthetic Aortic
            else if (radId == R.id.radProstheticAorticGroup) {
                // Prosthetic groups record none_pr, tissue or mechanic codes for the four valves
                // independently; one checkbox, chkProsthetic, enables all four.
                if (checkedId == R.id.radProstheticAorticNone) {
                    myPrensenter.echoVal.setProstheticAorticValve(resources.getString(R.string.none_pr_id));
                } else if (checkedId == R.id.radProstheticAorticTissue) {
                    myPrensenter.echoVal.setProstheticAorticValve(resources.getString(R.string.tissue_id));
                } else if (checkedId == R.id.radProstheticAorticMechanic) {
                    myPrensenter.echoVal.setProstheticAorticValve(resources.getString(R.string.mechanic_id));
                }

            }
            //Prosthetic Mitral Valve
            else if (radId == R.id.radProstheticMitralGroup) {
                if (checkedId == R.id.radProstheticMitralNone) {
                    myPrensenter.echoVal.setProstheticMitralValve(resources.getString(R.string.none_pr_id));
                } else if (checkedId == R.id.radProstheticMitralTissue) {
                    myPrensenter.echoVal.setProstheticMitralValve(resources.getString(R.string.tissue_id));
                } else if (checkedId == R.id.radProstheticMitralMechanic) {
                    myPrensenter.echoVal.setProstheticMitralValve(resources.getString(R.string.mechanic_id));
                }

            }
            //Prosthetic Tricuspid
            else if (radId == R.id.radProstheticTricuspidGroup) {
                if (checkedId == R.id.radProstheticTricuspidNone) {
                    myPrensenter.echoVal.setProstheticTricuspidValve(resources.getString(R.string.none_pr_id));
                } else if (checkedId == R.id.radProstheticTricuspidTissue) {
                    myPrensenter.echoVal.setProstheticTricuspidValve(resources.getString(R.string.tissue_id));
                } else if (checkedId == R.id.radProstheticTricuspidMechanic) {
                    myPrensenter.echoVal.setProstheticTricuspidValve(resources.getString(R.string.mechanic_id));
                }


            }
            //Prosthetic Pulmonary
            else if (radId == R.id.radProstheticPulmonaryGroup) {
                if (checkedId == R.id.radProstheticPulmonaryNone) {
                    myPrensenter.echoVal.setProstheticPulmonaryValve(resources.getString(R.string.none_pr_id));
                } else if (checkedId == R.id.radProstheticPulmonaryTissue) {
                    myPrensenter.echoVal.setProstheticPulmonaryValve(resources.getString(R.string.tissue_id));
                } else if (checkedId == R.id.radProstheticPulmonaryMechanic) {
                    myPrensenter.echoVal.setProstheticPulmonaryValve(resources.getString(R.string.mechanic_id));
                }

            }
            //Signs of fluid overload
            else if (radId == R.id.radSignFluidOverload) {
                // Fluid overload records only an explicit no or yes, so a cleared group leaves the
                // previous value in echoVal.
                if (checkedId == R.id.radFluidOverloadNo) {
                    myPrensenter.echoVal.setSignsOfFluidOverload(resources.getString(R.string.no_id));
                } else if (checkedId == R.id.radFluidOverloadYes) {
                    myPrensenter.echoVal.setSignsOfFluidOverload(resources.getString(R.string.yes_id));
                }

            }

            /*
             Step 5 onCheckedChanged
             */
            else if (radId == R.id.radBranchBlockGroup) {
                // Bundle branch block reuses the four severity codes in button order: none, left,
                // right, then radBranchBlockNon.
                if (checkedId == R.id.radBranchBlockNone) {
                    myPrensenter.ecgVal.setBundleBranchBlock(resources.getString(R.string.none_id));
                } else if (checkedId == R.id.radBranchBlockLeft) {
                    myPrensenter.ecgVal.setBundleBranchBlock(resources.getString(R.string.mild_id));
                } else if (checkedId == R.id.radBranchBlockRight) {
                    myPrensenter.ecgVal.setBundleBranchBlock(resources.getString(R.string.moderate_id));
                } else if (checkedId == R.id.radBranchBlockNon) {
                    myPrensenter.ecgVal.setBundleBranchBlock(resources.getString(R.string.severe_id));
                }
            } else if (radId == R.id.radLeftVentricularGroup) {
                // Any id other than the No button, including -1 when the gate lets it through,
                // records the yes code.
                if (checkedId == R.id.radLeftVentricularNo) {
                    myPrensenter.ecgVal.setLeftVentricularHypertrophy(resources.getString(R.string.no_id));
                } else {
                    myPrensenter.ecgVal.setLeftVentricularHypertrophy(resources.getString(R.string.yes_id));
                }
            }

        }
    }

    /**
     * Valve checkbox handler. Ticking sets the model flag to "1", turns isRadioGrpEnable on and
     * enables the group, whose clearCheck sends -1 to onCheckedChanged; the valve branches ignore
     * -1 because they match no button. Clearing sets the flag and its category to "0", turns the
     * gate off and then disables the group.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();

        if (viewId == R.id.chkAorticStenosis) {
            if (isChecked) {
                isRadioGrpEnable = true;
                myPrensenter.echoVal.aorticValveSten = "1";
                setRadioButtonEnableDisable(radAorticStenosisGroup, true);

            } else {
                // The category is reset to "0" as well as the flag, so a previously chosen
                // severity is not kept with an unticked box. setEchoValues treats category "0" as
                // "ticked but no severity chosen".
                myPrensenter.echoVal.aorticValveSten = "0";
                myPrensenter.echoVal.aorticValveStenCat = "0";
                isRadioGrpEnable = false;

                setRadioButtonEnableDisable(radAorticStenosisGroup, false);
            }

        } else if (viewId == R.id.chkAorticRegurgitation) {
            if (isChecked) {
                myPrensenter.echoVal.aorticValveReg = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radAorticRegurgitationGroup, true);

            } else {
                isRadioGrpEnable = false;
                myPrensenter.echoVal.aorticValveReg = "0";
                myPrensenter.echoVal.aorticValveRegCat = "0";
                setRadioButtonEnableDisable(radAorticRegurgitationGroup, false);

            }
        } else if (viewId == R.id.chkMitralStenosis) {
            if (isChecked) {
                myPrensenter.echoVal.mitralValveSten = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radMitralStenosisGroup, true);


            } else {
                myPrensenter.echoVal.mitralValveSten = "0";
                myPrensenter.echoVal.mitralValveStenCat = "0";
                isRadioGrpEnable = false;
                setRadioButtonEnableDisable(radMitralStenosisGroup, false);


            }
        } else if (viewId == R.id.chkMitralRegurgitation) {
            if (isChecked) {
                myPrensenter.echoVal.mitralValveReg = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radMitralRegurgitationGroup, true);

            } else {
                myPrensenter.echoVal.mitralValveReg = "0";
                myPrensenter.echoVal.mitralValveRegCat = "0";
                isRadioGrpEnable = false;
                setRadioButtonEnableDisable(radMitralRegurgitationGroup, false);


            }
        } else if (viewId == R.id.chkTricuspidStenosis) {
            if (isChecked) {
                myPrensenter.echoVal.tricuspidValveSten = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radTricuspidStenosisGroup, true);


            } else {
                myPrensenter.echoVal.tricuspidValveSten = "0";
                myPrensenter.echoVal.tricuspidValveStenCat = "0";
                isRadioGrpEnable = false;

                setRadioButtonEnableDisable(radTricuspidStenosisGroup, false);
            }
        } else if (viewId == R.id.chkTricuspidRegurgitation) {
            if (isChecked) {
                myPrensenter.echoVal.tricuspidValveReg = "1";
                isRadioGrpEnable = true;

                setRadioButtonEnableDisable(radTricuspidRegurgitationGroup, true);


            } else {
                myPrensenter.echoVal.tricuspidValveReg = "0";
                myPrensenter.echoVal.tricuspidValveRegCat = "0";
                isRadioGrpEnable = false;

                setRadioButtonEnableDisable(radTricuspidRegurgitationGroup, false);


            }
        } else if (viewId == R.id.chkPulmonaryStenosis) {
            if (isChecked) {
                myPrensenter.echoVal.pulmonaryValveSten = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radPulmonaryStenosisGroup, true);


            } else {
                myPrensenter.echoVal.pulmonaryValveSten = "0";
                myPrensenter.echoVal.pulmonaryValveStenCat = "0";
                isRadioGrpEnable = false;
                setRadioButtonEnableDisable(radPulmonaryStenosisGroup, false);


            }
        } else if (viewId == R.id.chkPulmonaryRegurgitation) {
            if (isChecked) {
                myPrensenter.echoVal.pulmonaryValveReg = "1";
                isRadioGrpEnable = true;
                setRadioButtonEnableDisable(radPulmonaryRegurgitationGroup, true);

            } else {
                myPrensenter.echoVal.pulmonaryValveReg = "0";
                myPrensenter.echoVal.pulmonaryValveRegCat = "0";
                isRadioGrpEnable = false;

                setRadioButtonEnableDisable(radPulmonaryRegurgitationGroup, false);

            }
        } else if (viewId == R.id.chkProsthetic) {
            // Prosthetic applies the same gate handling to four groups at once. When unticked,
            // only prostheticValve becomes "0"; the four per-valve codes in echoVal keep whatever
            // they held.
            if (isChecked) {
                isRadioGrpEnable = true;
                myPrensenter.echoVal.prostheticValve = "1";

                setRadioButtonEnableDisable(radProstheticAorticGroup, true);
                setRadioButtonEnableDisable(radProstheticMitralGroup, true);
                setRadioButtonEnableDisable(radProstheticTricuspidGroup, true);
                setRadioButtonEnableDisable(radProstheticPulmonaryGroup, true);

            } else {
                myPrensenter.echoVal.prostheticValve = "0";
                isRadioGrpEnable = false;

                setRadioButtonEnableDisable(radProstheticAorticGroup, false);
                setRadioButtonEnableDisable(radProstheticMitralGroup, false);
                setRadioButtonEnableDisable(radProstheticTricuspidGroup, false);
                setRadioButtonEnableDisable(radProstheticPulmonaryGroup, false);
            }
        }
    }

    /**
     * Opens a date dialog that starts on today and cannot go past today. The chosen date is
     * written both to the tapped text view and to ecgVal or echoVal, as chosen by isDatePickerECG
     * when the user confirms.
     */
    public void initiateDatePicker(final TextView myDateField) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so one is added before formatting. The
                        // month is zero-padded to two digits but the day is not: day 5 with month
                        // index 2 becomes "5-03-" followed by the year.
                        monthOfYear++;
                        String m = monthOfYear + "";
                        String y = year + "";
                        String month = monthOfYear < 10 ? "0" + m : m;
                        String date = dayOfMonth + "-" + month + "-" + y;
                        myDateField.setText(date);
                        if (isDatePickerECG)
                            myPrensenter.ecgVal.setDateOfECG(date);
                        else
                            myPrensenter.echoVal.setDateOfEcho(date);
                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at the current time, so future dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id: page navigation, the two date pickers, Save (which depends on
        // the mode) and Cancel.
        int viewId = view.getId();
        if (viewId == R.id.btnHealthTodayBack) {
            previousPage();
        } else if (viewId == R.id.btnHealthTodayNext) {
            nextPage();
        } else if (viewId == R.id.txtDatePickerECG) {
            // initiateDatePicker returns once the dialog is shown, so the flag is set before the
            // user can pick a date and is the value the listener reads.
            initiateDatePicker((TextView) view);
            isDatePickerECG = true;
        } else if (viewId == R.id.txtDatePickerEcho) {
            initiateDatePicker((TextView) view);
            isDatePickerECG = false;

        } else if (viewId == R.id.btnHealthTodaySave) {
            // Save per mode. Modes 1 and 3 save everything locally and then try the server. Modes
            // 2 and 4 save lab values locally and stay on this screen. Mode 5 saves lab values and
            // uploads them when logged in, otherwise moves on. Mode 6 behaves as Cancel. Mode 7
            // saves lab values and uploads them.
            switch (userMode) {
                case 1: //Patient mode
                    saveHealthToday();
                    saveHealthTodayOnServer();
                    break;
                case 2: //HCP Mode
                    saveLabValues();
                    break;
                case 3: //Offline mode patient and the user is HCP
                    saveHealthToday();
                    saveHealthTodayOnServer();
                    break;
                case 4: //View patient health today as HCP
                    saveLabValues();
                    break;
                case 5: //HCP Mode from patient list.
                    saveLabValues();
                    if (getPresenter().isLoggedIn(getContext()))
                        saveLabValuesOnServer();
                    else {
                        navigateToNextView();
                    }
                    break;
                case 6: //view as patient mode
                    btnCancel.performClick();
                    break;
                case 7: //HCP from notification
                    saveLabValues();
                    saveLabValuesOnServer();
                    break;

            }
        } else if (viewId == R.id.btnHealthTodayCancel) {
            // Cancel handling is delegated to PersonalDataFragment with this mode and the host
            // interface.
            PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
        }
    }

    /**
     * Uploads lab values unless the last blood-pressure check failed. A progress dialog covers the
     * request. A failed result shows the server message and stays here, while a successful one
     * moves on through navigateToNextView. NoInternetConnectionException is thrown before any
     * callback, so the progress is dismissed here instead.
     */
    private void saveLabValuesOnServer() {
        // validationError holds the result of the most recent checkSystolicDiastolicLimits run.
        if (!validationError) {
            try {
                showProgress(null, getString(R.string.pleaseWait));
                myPrensenter.savePatientHealthTodayOnServer(new Callback<Void, WsResponse>() {
                    @Override
                    public Void callback(WsResponse param) {
                        dismissProgress();
                        if (!param.result) {
                            ConstantsMethods.showToast(mContext, param.message);
                        } else {
                            if (userMode == 3)
                                getPresenter().markHealthTodaySynced(getContext(), getPresenter().patientInfo.uniqueId);
                            navigateToNextView();

                        }
                        return null;
                    }
                });

            } catch (NoInternetConnectionException exception) {
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        }
    }

    /**
     * Like saveLabValuesOnServer, but it uploads the full record with hcpEmail. When the user is
     * not logged in, it skips the upload and navigates straight on; saveHealthToday has already
     * saved the data locally by then.
     */
    private void saveHealthTodayOnServer() {
        if (!validationError) {
            if (getPresenter().isLoggedIn(getContext())) {
                try {
                    showProgress(null, getString(R.string.pleaseWait));
                    myPrensenter.saveHealthTodayOnServer(new Callback<Void, WsResponse>() {
                        @Override
                        public Void callback(WsResponse param) {
                            dismissProgress();
                            if (!param.result) {
                                ConstantsMethods.showToast(mContext, param.message);
                            } else {
                                // In mode 3 the record is marked as synced for this patient's
                                // uniqueId, and only after the server confirms the save.
                                if (userMode == 3)
                                    getPresenter().markHealthTodaySynced(getContext(), getPresenter().patientInfo.uniqueId);
                                navigateToNextView();

                            }
                            return null;
                        }
                    }, hcpEmail);

                } catch (NoInternetConnectionException exception) {
                    dismissProgress();
                    ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
                }
            }
            else {
                navigateToNextView();
            }

        }
    }

    /**
     * Adapter of creatinine unit labels, built in setInitConfig. Position 0 and 1 map to
     * creatinineUnit "0" and "1".
     */
    ArrayAdapter<CharSequence> adapter;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * LVEF watcher. Any non-empty text, including a lone ".", goes to calculateLVEF. Empty text
     * clears both the category label and echoVal.lvefCat.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals("")) {
            myPrensenter.calculateLVEF(s.toString());
        } else {
            txtLvefCat.setText("");
            myPrensenter.echoVal.lvefCat = "";
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Loads MY_FURTHER_INFO and passes the mode as a string, so mode 5 yields
     * Target("MY_FURTHER_INFO", "5"). Only modes 1 to 6 navigate; mode 7 and any other value do
     * nothing here.
     */
    private void navigateToNextView() {

        switch (userMode) {
            case 1: //Patient mode
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;

            case 2: //HCP Mode
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;
            case 3: //Offline mode patient data
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;
            case 4: //View patient health today as HCP
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;
            case 5: //HCP Mode from patient list.
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;

            case 6: //View as patient
                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                break;
        }

    }


    /**
     * Clears the group's selection before enabling or disabling its children, so enabling also
     * drops any earlier choice. setEchoValues therefore checks the saved button after this call.
     * The clear sends -1 to onCheckedChanged while listeners are attached. Disabled children are
     * dimmed to 0.35 alpha, and enabled ones are restored to full alpha.
     */
    public void setRadioButtonEnableDisable(RadioGroup radioGroup, boolean isEnable) {
        int i;
        radioGroup.clearCheck();
        if (isEnable) {
            for (i = 0; i < radioGroup.getChildCount(); i++) {
                radioGroup.getChildAt(i).setEnabled(true);
                radioGroup.getChildAt(i).setAlpha(1.0f);
            }
        } else {
            for (i = 0; i < radioGroup.getChildCount(); i++) {
                radioGroup.getChildAt(i).setEnabled(false);
                radioGroup.getChildAt(i).setAlpha(0.35f);
            }
        }
    }

    /**
     * Makes onItemSelected skip exactly one call. It starts false for the spinner's initial
     * report, and setLabValues sets it back to false so its programmatic setSelection does not
     * trigger a unit conversion.
     */
    boolean firstFire = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only user-driven selections reach this branch. The position is stored as the unit code,
        // and the typed creatinine is converted to the new unit.
        if (firstFire) {
            switch (position) {
                case 0:
                    myPrensenter.labValues.creatinineUnit = "0";
                    break;
                case 1:
                    myPrensenter.labValues.creatinineUnit = "1";
                    break;
            }
            // Changing the unit converts the creatinine already typed into the new unit. An empty
            // field, or a lone ".", is left alone.
            if (!etSerumCre.getText().toString().equals("") && !etSerumCre.getText().toString().equals("."))
                myPrensenter.convertSerumCreatinine(etSerumCre.getText().toString(), position);

        } else {
            firstFire = true;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Setting the text fires the creatinine watcher, so GFR is recomputed from the new value.
     */
    @Override
    public void setSerumCreatinine(String serumCreatinine) {
        etSerumCre.setText(serumCreatinine);
    }

    @Override
    public void setLvefCat(String lvefCat) {
        txtLvefCat.setText(lvefCat);
    }

    @Override
    public void setGFR(String gfr) {
        etGFR.setText(gfr);
    }

    /**
     * Fills the lab fields from a stored record. Setting the creatinine text also recomputes GFR
     * through its watcher. A unit other than "0" or "1" leaves the spinner where it is.
     */
    @Override
    public void setLabValues(LabValues labValues) {

        etSystBp.setText(labValues.sysBloodPressure);
        etDiastBp.setText(labValues.diastBloodPressure);
        etPulse.setText(labValues.pulse);
        etSerumCre.setText(labValues.serumCreatinine);
        etGFR.setText(labValues.gfr);
        textLastUdpated.setText(labValues.lastUpdatedTime);
        // Reset just before setSelection, so the selection change made by the code is the one call
        // onItemSelected skips.
        firstFire = false;
        if (labValues.creatinineUnit.equals("0")) {
            spinner.setSelection(0);
        } else if (labValues.creatinineUnit.equals("1")) {
            spinner.setSelection(1);
        }
    }

    /**
     * Restores echo fields and radio choices. Stored codes are 1-based positions among a group's
     * children, so code "2" checks child index 1, while yes/no values go through getYesNoIndex and
     * are used as 0-based. Each programmatic check fires onCheckedChanged, which writes the code
     * back into the presenter's echoVal.
     */
    @Override
    public void setEchoValues(EchoValues echoVal) {

        txtDatePickerEcho.setText(echoVal.dateOfEcho);
        etLVEF.setText(echoVal.lvef);
        etEARatio.setText(echoVal.eARatio);
        etIVRT.setText(echoVal.ivrt);
        etDeceTime.setText(echoVal.mitralDecelerationTime);
        etEERatio.setText(echoVal.eERatio);
        etLaWidth.setText(echoVal.laWidth);
        etLaArea.setText(echoVal.laArea);
        etLaVol.setText(echoVal.laVolume);
        etMajorFindings.setText(echoVal.otherMajorFindings);

        // Assumes each group's children are RadioButtons in code order. A non-numeric code throws
        // NumberFormatException, and a code beyond the child count leaves getChildAt returning
        // null.
        if (!echoVal.qualityOfScan.equals("")) {
            int index = Integer.parseInt(echoVal.qualityOfScan);
            ((RadioButton) radEchoQualityGroup.getChildAt(index - 1)).setChecked(true);
        }

        if (!echoVal.afAtTimeOfScan.equals("")) {
            int index = ConstantsMethods.getYesNoIndex(echoVal.afAtTimeOfScan);
            ((RadioButton) radEchoAfScanGroup.getChildAt(index)).setChecked(true);
        }

        if (!echoVal.commentOnSystolicFunction.equals("")) {
            int index = Integer.parseInt(echoVal.commentOnSystolicFunction);
            ((RadioButton) radEchoSystolicGroup.getChildAt(index - 1)).setChecked(true);
        }

        if (!echoVal.presenceOfDiastolicDysfunction.equals("")) {
            int index = Integer.parseInt(echoVal.presenceOfDiastolicDysfunction);
            ((RadioButton) radDiastolicGroup.getChildAt(index - 1)).setChecked(true);
        }

        if (!echoVal.eERatioCat.equals("")) {
            int index = Integer.parseInt(echoVal.eERatioCat);
            ((RadioButton) radEERatioGroup.getChildAt(index - 1)).setChecked(true);
        }

        if (!echoVal.leftAtrialDilatation.equals("")) {
            int index = Integer.parseInt(echoVal.leftAtrialDilatation);
            ((RadioButton) radDilatationGroup.getChildAt(index - 1)).setChecked(true);
        }

        /*
        Step 4 set values
         */
        if (!echoVal.aorticValveStenCat.equals("") && !echoVal.aorticValveSten.equals("0")) {
            chkAorticStenosis.setChecked(true);
            setRadioButtonEnableDisable(radAorticStenosisGroup, true);
            if (!echoVal.aorticValveStenCat.equals("0")) {
                int index = Integer.parseInt(echoVal.aorticValveStenCat);
                ((RadioButton) radAorticStenosisGroup.getChildAt(index - 1)).setChecked(true);
            }

        }

        if (!echoVal.aorticValveRegCat.equals("") && !echoVal.aorticValveReg.equals("0")) {
            chkAorticRegurgitation.setChecked(true);
            setRadioButtonEnableDisable(radAorticRegurgitationGroup, true);
            if (!echoVal.aorticValveRegCat.equals("0")) {
                int index = Integer.parseInt(echoVal.aorticValveRegCat);
                ((RadioButton) radAorticRegurgitationGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        if (!echoVal.mitralValveStenCat.equals("") && !echoVal.mitralValveSten.equals("0")) {
            chkMitralStenosis.setChecked(true);
            setRadioButtonEnableDisable(radMitralStenosisGroup, true);
            if (!echoVal.mitralValveStenCat.equals("0")) {
                int index = Integer.parseInt(echoVal.mitralValveStenCat);
                ((RadioButton) radMitralStenosisGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        if (!echoVal.mitralValveRegCat.equals("") && !echoVal.mitralValveReg.equals("0")) {
            chkMitralRegurgitation.setChecked(true);
            setRadioButtonEnableDisable(radMitralRegurgitationGroup, true);
            if (!echoVal.mitralValveRegCat.equals("0")) {
                int index = Integer.parseInt(echoVal.mitralValveRegCat);
                ((RadioButton) radMitralRegurgitationGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        if (!echoVal.tricuspidValveStenCat.equals("") && !echoVal.tricuspidValveSten.equals("0")) {
            chkTricuspidStenosis.setChecked(true);
            setRadioButtonEnableDisable(radTricuspidStenosisGroup, true);
            if (!echoVal.tricuspidValveStenCat.equals("0")) {
                int index = Integer.parseInt(echoVal.tricuspidValveStenCat);
                ((RadioButton) radTricuspidStenosisGroup.getChildAt(index - 1)).setChecked(true);
            }


        }
        if (!echoVal.tricuspidValveRegCat.equals("") && !echoVal.tricuspidValveReg.equals("0")) {
            chkTricuspidRegurgitation.setChecked(true);
            setRadioButtonEnableDisable(radTricuspidRegurgitationGroup, true);
            if (!echoVal.tricuspidValveRegCat.equals("0")) {
                int index = Integer.parseInt(echoVal.tricuspidValveRegCat);
                ((RadioButton) radTricuspidRegurgitationGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        if (!echoVal.pulmonaryValveStenCat.equals("") && !echoVal.pulmonaryValveSten.equals("0")) {
            chkPulmonaryStenosis.setChecked(true);
            setRadioButtonEnableDisable(radPulmonaryStenosisGroup, true);
            if (!echoVal.pulmonaryValveStenCat.equals("0")) {
                int index = Integer.parseInt(echoVal.pulmonaryValveStenCat);
                ((RadioButton) radPulmonaryStenosisGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        if (!echoVal.pulmonaryValveRegCat.equals("") && !echoVal.pulmonaryValveReg.equals("0")) {
            chkPulmonaryRegurgitation.setChecked(true);
            setRadioButtonEnableDisable(radPulmonaryRegurgitationGroup, true);
            if (!echoVal.pulmonaryValveRegCat.equals("0")) {
                int index = Integer.parseInt(echoVal.pulmonaryValveRegCat);
                ((RadioButton) radPulmonaryRegurgitationGroup.getChildAt(index - 1)).setChecked(true);
            }

        }
        // Prosthetic valves restore only when the flag is exactly "1", and each per-valve code of
        // "0" or "" leaves that group empty. Any other flag sets the passed object's
        // prostheticValve to "" and unticks the box, which runs the checkbox handler if it was
        // ticked.
        if (echoVal.prostheticValve.equals("1")) {
            chkProsthetic.setChecked(true);
            setRadioButtonEnableDisable(radProstheticAorticGroup, true);
            setRadioButtonEnableDisable(radProstheticMitralGroup, true);
            setRadioButtonEnableDisable(radProstheticTricuspidGroup, true);
            setRadioButtonEnableDisable(radProstheticPulmonaryGroup, true);
            if (!echoVal.prostheticAorticValve.equals("0") && !echoVal.prostheticAorticValve.equals("")) {
                int index = Integer.parseInt(echoVal.prostheticAorticValve);
                ((RadioButton) radProstheticAorticGroup.getChildAt(index - 1)).setChecked(true);
            }
            if (!echoVal.prostheticMitralValve.equals("0") && !echoVal.prostheticMitralValve.equals("")) {
                int index = Integer.parseInt(echoVal.prostheticMitralValve);
                ((RadioButton) radProstheticMitralGroup.getChildAt(index - 1)).setChecked(true);
            }
            if (!echoVal.prostheticTricuspidValve.equals("0") && !echoVal.prostheticTricuspidValve.equals("")) {
                int index = Integer.parseInt(echoVal.prostheticTricuspidValve);
                ((RadioButton) radProstheticTricuspidGroup.getChildAt(index - 1)).setChecked(true);
            }
            if (!echoVal.prostheticPulmonaryValve.equals("0") && !echoVal.prostheticPulmonaryValve.equals("")) {
                int index = Integer.parseInt(echoVal.prostheticPulmonaryValve);
                ((RadioButton) radProstheticPulmonaryGroup.getChildAt(index - 1)).setChecked(true);
            }
        } else {
            echoVal.prostheticValve = "";
            chkProsthetic.setChecked(false);
        }

        if (!echoVal.signsOfFluidOverload.equals("")) {
            int index = ConstantsMethods.getYesNoIndex(echoVal.signsOfFluidOverload);
            ((RadioButton) radSignsFluidOverload.getChildAt(index)).setChecked(true);
        }
    }


    /**
     * Restores ECG fields. The free-text rhythm starts disabled and dimmed, and only code 5
     * enables it and fills it. Checking a rhythm button fires its listener, which unchecks the
     * others and writes that button's code into the presenter's ecgVal. A code outside 1 to 5
     * checks nothing.
     */
    @Override
    public void setECGValues(ECGValues ecgValues) {
        txtDatePickerECG.setText(ecgValues.dateOfECG);
        etHeartRateECG.setText(ecgValues.heartRateOnECG);
        etQRSDuration.setText(ecgValues.qrsDuration);
        etQTInterval.setText(ecgValues.qtInterval);
        etPRInterval.setText(ecgValues.prInterval);
        etComments.setText(ecgValues.comments);
        etHeartRhythm.setEnabled(false);
        etHeartRhythm.setAlpha(.35f);
        if (!ecgValues.currentHeartRhythm.equals("")) {
            switch (Integer.parseInt(ecgValues.currentHeartRhythm)) {
                case 1:
                    radSinus.setChecked(true);
                    break;
                case 2:
                    radAf.setChecked(true);
                    break;
                case 3:
                    radAtrialFlutter.setChecked(true);
                    break;
                case 4:
                    radPaced.setChecked(true);
                    break;
                case 5:
                    radOther.setChecked(true);
                    etHeartRhythm.setEnabled(true);
                    etHeartRhythm.setAlpha(1f);
                    etHeartRhythm.setText(ecgValues.currentHeartRhythmOther);
                    break;
            }
        }
        // Branch-block codes are 1-based child positions like the echo groups, while left
        // ventricular hypertrophy uses the yes/no index directly.
        if (!ecgValues.bundleBranchBlock.equals("")) {
            int index = Integer.parseInt(ecgValues.bundleBranchBlock);
            ((RadioButton) radBranchBlockGroup.getChildAt(index - 1)).setChecked(true);
        }
        if (!ecgValues.leftVentricularHypertrophy.equals("")) {
            int index = ConstantsMethods.getYesNoIndex(ecgValues.leftVentricularHypertrophy);
            ((RadioButton) radLeftVentricularGroup.getChildAt(index)).setChecked(true);
        }
    }

    /**
     * Saves lab values only when both blood pressure fields are non-empty. They must also pass the
     * range check, which sets validationError. The text of all five fields and a fresh timestamp
     * are then copied into labValues before the presenter saves them. With either pressure field
     * empty nothing is saved and validationError keeps its previous value.
     */
    private void saveLabValues() {
        if (!etSystBp.getText().toString().equals("") && !etDiastBp.getText().toString().equals("")) {

            if (!etSystBp.getText().toString().equals("") && !etDiastBp.getText().toString().equals("")) {
                checkSystolicDiastolicLimits();
            }
            if (!validationError) {
                myPrensenter.labValues.sysBloodPressure = etSystBp.getText().toString();
                myPrensenter.labValues.diastBloodPressure = etDiastBp.getText().toString();
                myPrensenter.labValues.pulse = etPulse.getText().toString();
                myPrensenter.labValues.serumCreatinine = etSerumCre.getText().toString();
                myPrensenter.labValues.gfr = etGFR.getText().toString();
                myPrensenter.labValues.lastUpdatedTime = MyDateFormatter.getDateTime();
                myPrensenter.saveLabValues();
            }
        }

    }

    /**
     * Copies every free-text field into the three presenter models; the radio-based codes are
     * already there from the handlers. Echo and ECG are saved even when saveLabValues rejects the
     * blood pressure, although the lab fields assigned here still sit in labValues.
     */
    private void saveHealthToday() {
        myPrensenter.labValues.sysBloodPressure = etSystBp.getText().toString();
        myPrensenter.labValues.diastBloodPressure = etDiastBp.getText().toString();
        myPrensenter.labValues.pulse = etPulse.getText().toString();
        myPrensenter.labValues.serumCreatinine = etSerumCre.getText().toString();
        myPrensenter.labValues.gfr = etGFR.getText().toString();
        myPrensenter.labValues.lastUpdatedTime = MyDateFormatter.getDateTime();
        /*
        echo value save
         */
        myPrensenter.echoVal.lvef = etLVEF.getText().toString();
        myPrensenter.echoVal.eARatio = etEARatio.getText().toString();
        myPrensenter.echoVal.ivrt = etIVRT.getText().toString();
        myPrensenter.echoVal.mitralDecelerationTime = etDeceTime.getText().toString();
        myPrensenter.echoVal.eERatio = etEERatio.getText().toString();
        myPrensenter.echoVal.laWidth = etLaWidth.getText().toString();
        myPrensenter.echoVal.laArea = etLaArea.getText().toString();
        myPrensenter.echoVal.laVolume = etLaVol.getText().toString();
        myPrensenter.echoVal.otherMajorFindings = etMajorFindings.getText().toString();
        /*
        ECGvalues save
         */
        myPrensenter.ecgVal.heartRateOnECG = etHeartRateECG.getText().toString();
        myPrensenter.ecgVal.qrsDuration = etQRSDuration.getText().toString();
        myPrensenter.ecgVal.qtInterval = etQTInterval.getText().toString();
        myPrensenter.ecgVal.prInterval = etPRInterval.getText().toString();
        myPrensenter.ecgVal.comments = etComments.getText().toString();
        myPrensenter.ecgVal.currentHeartRhythmOther = etHeartRhythm.getText().toString();
        saveLabValues();
        myPrensenter.saveEchoCardiography();
        myPrensenter.saveECG();
    }

    /**
     * Written only by checkSystolicDiastolicLimits. saveLabValues and both server uploads read it
     * to decide whether to proceed.
     */
    boolean validationError = false;

    /**
     * Accepts a comma as the decimal mark, so "120,5" parses as 120.5. If either value fails to
     * parse, both become 0 and fail the check. A reading passes only when diastolic is within 30
     * to 200 and systolic within 30 to 300, bounds included. For example 120/80 passes and 120/25
     * shows the correction dialog.
     */
    private void checkSystolicDiastolicLimits() {
        String systolic = etSystBp.getText().toString().replace(",", ".");
        String diastolic = etDiastBp.getText().toString().replace(",", ".");
        float systolic_float, diastolic_float;
        try {
            systolic_float = Float.parseFloat(systolic);
            diastolic_float = Float.parseFloat(diastolic);
        } catch (NumberFormatException e) {
            systolic_float = 0f;
            diastolic_float = 0f;
        }
        boolean condition = (diastolic_float < 30 || diastolic_float > 200) ? true : ((systolic_float < 30) || (systolic_float > 300)) ? true : false;
        if (condition) {
            validationError = true;
            ConstantsMethods.showOkButtonDialog(getContext(), getResources().getString(R.string.correctBloodPressure));
        } else {
            validationError = false;
        }
    }

    /**
     * Disables the view and then each descendant, depth-first. Mode 6 uses it to make the whole
     * form read-only.
     */
    public void disableAllViews(View v) {
        v.setEnabled(false);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableAllViews(vg.getChildAt(i));
            }
        }
    }

    /**
     * Stores the mode together with the patient's email in the history entry. getInstance reads
     * the entry's data back through Integer.parseInt of its string form.
     */
    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = super.saveHistory();
        historyPiece.dataObject = new HistoryDataObject(userMode, getPresenter().patientInfo.emailAddress);
        return historyPiece;
    }
}
