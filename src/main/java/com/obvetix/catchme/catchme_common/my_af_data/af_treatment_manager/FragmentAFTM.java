/*
 * Runs an AF treatment screen with three sections (stroke prevention, rate control and rhythm
 * control), all shown at once on tablets or one at a time on phones through Next and Previous
 * buttons. Answers from radio groups and text fields go to AFTMPresenter as they change. Results
 * come back through the AFTMView setters, which fill the result text views. Each section has its
 * own medication list: default names come from a JSON asset, are picked in a dialog, and are shown
 * in a RecyclerView with swipe-to-delete handlers keyed by section numbers 1, 2 and 3. Setup
 * depends on order: init binds views and creates the handlers, initializeData builds the lists,
 * lookup tables and behavior, and setDrawConfig, setInitConfig and setEvents then use them.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.medications.Medication;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.AgeCalculator;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.top_general_view.TopGeneralInfoViewFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and checked-change listener, so onClick and onCheckedChanged
 * dispatch on view ids. The rhythm-section symptom groups are looked up with the same ids as the
 * rate-section ones, so a single branch in onCheckedChanged serves both copies.
 */
@RequiresPresenter(presenter = AFTMPresenter.class, viewId = "AFTM_NATIVE")
public class FragmentAFTM extends MVPFragment<AFTMPresenter> implements IClearFocus, AFTMView, AFTMRecyclerInterface, View.OnClickListener, AFMedicationClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key that carries the user mode from newInstance or getInstance to onCreate.
     */
    private static final String ARG_USER_MODE = "userMode";
    Button btnNextAFSection, btnPrevAFSection, btnEnd, btnCancelAFSection, btnSendPdf;
    /**
     * Current section on phones, kept within 1..3 by onClick. It also tells saveMedicationTolist
     * which default list and adapter a picked medication belongs to, so each add-medication click
     * sets it before opening the dialog.
     */
    int afSection = 1;
    /**
     * Names shown by the last add-medication dialog, in the same order as that section's default
     * list, so the tapped index maps straight back to a Medication.
     */
    String medications[] = null;
    LinearLayout llAddMedStroke, llAddMedRate, llAddMedRhythm;
    private Toolbar toolBar;


    Context mContext;
    /**
     * Becomes true after the spinner's first onItemSelected, which Spinner delivers for its
     * initial selection when it is laid out. Skipping that event keeps screen loading from
     * triggering a creatinine conversion.
     */
    boolean firstFire = false;

    //        STROKE PREVENTION VIEWS
    RadioGroup rgCongestiveHF, rgHypertensionCon, rgHypertensionUncon, rgDiabetesMellitus, rgPriorStroke, rgVascularDis, rgSex, rgUnstableINR, rgAlcoholExcess, rgAnitplatelets, rgChornicKidneyDisease
            , rgModerateToMitral, rgPriorBleeding;

    private Spinner spinner;
    EditText etCreatinine, etWeight, etEGFR, etStrokePrevAge;
    TextView resultAnitCog, resultBleedingRisk, resultStrokeRiskScore;

    //RATE CONTROL VARS
    EditText etHeartRate, etTargetHeartRate;
    ScrollView scrollViewAftm;
    RadioGroup radGroupRateKind, radGroupRateLvef;
    TextView rateControlResult;
    WebViewDialogueFragement webViewDialogueFrag;
    ArrayAdapter adapter;
    Button moreInfoSP1, moreInfoSP2, moreInfoRate, moreInfoRhyC;

    /**
     * Same object as getPresenter(), cached in onCreateView.
     */
    AFTMPresenter presenter;
    private TabletViewEventInterface eventInterface;
    private LinearLayout llTopInfoFragmentContainer;
    LinearLayout llStrokePrevention, llRateControl, llRhythmContol;

    LinearLayoutManager strokelinearLayoutManager, ratelinearLayoutManager, rhythmLinearLayoutManager;

    //AFTM RECYCLER VIEWS
    RecyclerView recyclerAFTMStroke, recyclerAFTMRate, recyclerAFTMRhythm;
    /**
     * One adapter per section; pendingRemoval and remove choose among them by section number 1, 2
     * or 3.
     */
    AFTMMedicationsAdapter strokePrevAdatper, rateControlAdapter, rhythmControlAdapter;
    /**
     * Built in init with this fragment as callback and section numbers 1, 2 and 3, the same
     * numbers that pendingRemoval and remove route on.
     */
    AFTMRecyclerDeleteHandler deleteStrokeHandler, deleteRateHandler, deleteRhythmHandler;
    /**
     * Rhythm-section copies of the four symptom questions. They share view ids with the
     * rate-section groups on the next line and are found by searching only inside llRhythmContol.
     */
    RadioGroup rgRyCSympNotAffected, rgRyCSympTroubled, rgRyCSympAffected, rgRyCSympDisc;
    RadioGroup rgSympNotAffected, rgSympTroubled, rgSympAffected, rgSympDisc;
    /**
     * Symptom result text, written identically in both sections by setSymptomScores.
     */
    TextView  symptomScoreResult, symptomScoreResultRyC;

    //Rhythm control views
    RadioGroup rgSignsOfSHD, rgAmiodarone, rgDronedarone, rgFlecainide, rgPropafenone, rgSoltalol, rgCatheterAblation;
    TextView rhythmControlResult;

    /**
     * Default medications per section, read from the JSON asset. The picker dialog lists them by
     * name, and saveMedicationTolist indexes them by the chosen position.
     */
    ArrayList<Medication> strokeDefMeds;
    ArrayList<Medication> rateDefMeds;
    ArrayList<Medication> rhythmDefMeds;
    /**
     * Set once any rate-kind option is checked. Until then, heart-rate edits, LVEF changes and
     * symptom updates do not call calculateRateControl.
     */
    private boolean rateSelected;

    // Behaviours
    private AFTMBehavior behavior;
    /**
     * Read from the arguments in onCreate. The value 8 disables the End button, hides the top info
     * panel on phones, skips loading interconnections, sends Cancel to HOME_VIEW and saves
     * medications without email addresses.
     */
    private int userMode;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userMode   the mode with which to load the app
     * @return A new instance of fragment AF Treatment Manager.
     */
    public static FragmentAFTM newInstance(int userMode) {
        FragmentAFTM fragment = new FragmentAFTM();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment from a saved history entry.
     *
     * @param historyPiece the {@link HistoryPiece} object from which the fragment is created.
     */
    public static FragmentAFTM getInstance(HistoryPiece historyPiece) {
        FragmentAFTM fragment = new FragmentAFTM();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflateYear, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for layout detection, the presenter and the RecyclerView
        // layout managers. Dialogs and the delete handlers use getContext() instead.
        mContext =  getActivity().getApplicationContext();
        View view;
        if(DeviceInfo.isDeviceInTabletMode(mContext))
        {
            view = inflateYear.inflate(R.layout.fragment_aftm_tablet_native, container, false);
        }
        else{
            view = inflateYear.inflate(R.layout.fragment_aftm_native, container, false);
        }
        presenter = getPresenter();
        presenter.setContext(mContext,this);
        return super.onCreateView(view);
    }

    @Override
    public void init(View view) {
        toolBar = (Toolbar)view.findViewById(R.id.main_toolbar);

        llStrokePrevention = (LinearLayout) view.findViewById(R.id.ll_stroke_prevention);
        llRateControl = (LinearLayout) view.findViewById(R.id.ll_rate_control);
        llRhythmContol = (LinearLayout) view.findViewById(R.id.ll_rhythm_control);
        scrollViewAftm = (ScrollView) view.findViewById(R.id.scrollViewAftm);
        llTopInfoFragmentContainer = (LinearLayout) view.findViewById(R.id.topInfoFragmentContainer);

        moreInfoSP1 = (Button) view.findViewById(R.id.moreInfoSP1);
        moreInfoSP2 = (Button) view.findViewById(R.id.moreInfoSP2);
        moreInfoRate = (Button) view.findViewById(R.id.moreInfoRate);
        moreInfoRhyC = (Button) view.findViewById(R.id.moreInfoRhyC);

        if (DeviceInfo.isDeviceInTabletMode(mContext)) {
            llStrokePrevention.setVisibility(View.VISIBLE);
            llRateControl.setVisibility(View.VISIBLE);
            llRhythmContol.setVisibility(View.VISIBLE);
        } else {
            llStrokePrevention.setVisibility(View.GONE);
            llRateControl.setVisibility(View.GONE);
            llRhythmContol.setVisibility(View.GONE);
        }

        llAddMedStroke = (LinearLayout) view.findViewById(R.id.llAddMedStroke);
        llAddMedRate = (LinearLayout) view.findViewById(R.id.llAddMedRate);
        llAddMedRhythm = (LinearLayout) view.findViewById(R.id.llAddMedRhythm);

        btnNextAFSection = (Button) view.findViewById(R.id.btnNextAFSection);
        btnPrevAFSection = (Button) view.findViewById(R.id.btnPrevAFSection);
        btnEnd = (Button) view.findViewById(R.id.btnEndAFSection);
        btnCancelAFSection = (Button) view.findViewById(R.id.btnCancelAFSection);

        // Mode 8 leaves End visible but disabled and faded to 15% opacity, so saveMedicationsToDb,
        // which is called only from that button, is not reached.
        if (userMode == 8) {
            btnEnd.setEnabled(false);
            btnEnd.setAlpha(0.15f);
        }


        // STROKE PREVENTION RECYCLER VIEW
        recyclerAFTMStroke = (RecyclerView) view.findViewById(R.id.recyclerMedStroke);
        // The list height follows its content, because rows are added and removed at runtime.
        recyclerAFTMStroke.setHasFixedSize(false);

        strokelinearLayoutManager = new LinearLayoutManager(mContext);
        strokelinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAFTMStroke.setLayoutManager(strokelinearLayoutManager);

        // Section number 1 here must match the stroke branch in pendingRemoval and remove; 2 and 3
        // below match rate and rhythm.
        deleteStrokeHandler = new AFTMRecyclerDeleteHandler(getContext(), this, 1);

        // RATE CONTROL RECYCLER VIEW
        recyclerAFTMRate = (RecyclerView) view.findViewById(R.id.recyclerMedRate);
        recyclerAFTMRate.setHasFixedSize(false);
        ratelinearLayoutManager = new LinearLayoutManager(mContext);
        ratelinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAFTMRate.setLayoutManager(ratelinearLayoutManager);

        deleteRateHandler = new AFTMRecyclerDeleteHandler(getContext(), this, 2);

        // initializeRateControl looks up the rhythm-section symptom views inside llRhythmContol,
        // so it must run after that layout is assigned above.
        initializeStrokePrevention(view);
        initializeRateControl(view);
        initializeRhythmTherapy(view);

        // RHYTHM CONTROL RECYCLER VIEW
        recyclerAFTMRhythm = (RecyclerView) view.findViewById(R.id.recyclerMedRhythm);
        recyclerAFTMRhythm.setHasFixedSize(false);
        rhythmLinearLayoutManager = new LinearLayoutManager(mContext);
        rhythmLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAFTMRhythm.setLayoutManager(rhythmLinearLayoutManager);

        deleteRhythmHandler = new AFTMRecyclerDeleteHandler(getContext(), this, 3);
    }

    /**
     * Only looks up the stroke-prevention views. Their listeners are attached in setEvents, and
     * the spinner gets its adapter in setInitConfig.
     */
    private void initializeStrokePrevention(View view) {
        rgCongestiveHF = (RadioGroup) view.findViewById(R.id.rgCongestiveHF);
        rgHypertensionCon = (RadioGroup) view.findViewById(R.id.rgHyperControlled);
        rgHypertensionUncon = (RadioGroup) view.findViewById(R.id.rgHyperUncontrolled);
        rgDiabetesMellitus = (RadioGroup) view.findViewById(R.id.rgStrokePrevDiabetes);
        rgPriorStroke = (RadioGroup) view.findViewById(R.id.rgPriorStroke);
        rgVascularDis = (RadioGroup) view.findViewById(R.id.rgVascularDisease);
        rgSex = (RadioGroup) view.findViewById(R.id.rgSex);
        rgUnstableINR = (RadioGroup) view.findViewById(R.id.rgUnstableINR);
        rgAlcoholExcess = (RadioGroup) view.findViewById(R.id.rgAlcoholAccess);
        rgAnitplatelets = (RadioGroup) view.findViewById(R.id.rgAntiplatelets);
        rgChornicKidneyDisease = (RadioGroup)view.findViewById(R.id.rgChronicKidneyDis);
        rgModerateToMitral = (RadioGroup)view.findViewById(R.id.rgModMitralStenosis);
        rgPriorBleeding = (RadioGroup)view.findViewById(R.id.rgPriorBleed);

        spinner = (Spinner) view.findViewById(R.id.spinnerSerumUnitStrokePrev);

        etCreatinine = (EditText) view.findViewById(R.id.etStrokePrevSerum);
        etWeight = (EditText) view.findViewById(R.id.etStrokePrevWeight);
        etEGFR = (EditText) view.findViewById(R.id.etEGFRStrokePrev);
        etStrokePrevAge = (EditText) view.findViewById(R.id.etStrokePrevAge);

        resultAnitCog = (TextView)view.findViewById(R.id.txtAntiCogResult);
        resultBleedingRisk = (TextView)view.findViewById(R.id.txtStrokePrevResultTwo);
        resultStrokeRiskScore = (TextView)view.findViewById(R.id.txtStrokePrevResultOne);
    }

    /**
     * Looks up the rhythm-control groups, which setEvents later wires to one shared
     * RyCCheckedChangeListener.
     */
    private void initializeRhythmTherapy(View view) {
        rgSignsOfSHD = (RadioGroup)view.findViewById(R.id.rgSignsOfSHD);

        rgAmiodarone = (RadioGroup)view.findViewById(R.id.rgAmiodarone);
        rgDronedarone = (RadioGroup)view.findViewById(R.id.rgDronedarone);
        rgFlecainide = (RadioGroup)view.findViewById(R.id.rgFlecainide);
        rgPropafenone = (RadioGroup)view.findViewById(R.id.rgPropafenone);
        rgSoltalol = (RadioGroup)view.findViewById(R.id.rgSoltalol);

        rgCatheterAblation = (RadioGroup)view.findViewById(R.id.rgCatheterAblation);
        rhythmControlResult = (TextView)view.findViewById(R.id.resultRhythmControl);
    }

    /**
     * Finds both copies of the symptom questions. The view-wide lookups return the first view with
     * each id in the hierarchy, while the lookups scoped to llRhythmContol return the copy inside
     * the rhythm section. The result is two independent sets of groups with equal ids.
     */
    private void initializeRateControl(View view) {
        rgSympNotAffected = (RadioGroup) view.findViewById(R.id.rgSympNotAffected);
        rgSympTroubled = (RadioGroup) view.findViewById(R.id.rgSympTroubled);
        rgSympAffected = (RadioGroup) view.findViewById(R.id.rgSymAffected);
        rgSympDisc = (RadioGroup) view.findViewById(R.id.rgSymDiscontinued);

        rgRyCSympNotAffected = (RadioGroup)llRhythmContol.findViewById(R.id.rgSympNotAffected);
        rgRyCSympTroubled = (RadioGroup)llRhythmContol.findViewById(R.id.rgSympTroubled);
        rgRyCSympAffected = (RadioGroup)llRhythmContol.findViewById(R.id.rgSymAffected);
        rgRyCSympDisc = (RadioGroup)llRhythmContol.findViewById(R.id.rgSymDiscontinued);

        symptomScoreResult = (TextView)view.findViewById(R.id.txtResultSymptom);
        symptomScoreResultRyC = (TextView)llRhythmContol.findViewById(R.id.txtResultSymptom);

        radGroupRateKind = (RadioGroup) view.findViewById(R.id.rgRateKind);
        radGroupRateLvef = (RadioGroup) view.findViewById(R.id.rgRateLvef);

        etHeartRate = (EditText) view.findViewById(R.id.heartRate);
        etTargetHeartRate = (EditText) view.findViewById(R.id.targetHeartRate);
        rateControlResult = (TextView) view.findViewById(R.id.resultRateControl);
    }


    /**
     * Shows only the requested section and adjusts the navigation buttons. Section 1 hides
     * Previous. Section 3 hides Next and relabels End as "Summarize". Section 2 shows both buttons
     * with "End and summarize". Any other number hides all three sections. Scrolling to the top
     * first keeps a newly shown section from opening mid-page.
     */
    public void loadAfSection(int section2Progress) {
        scrollViewAftm.scrollTo(0,0);

        llStrokePrevention.setVisibility(View.GONE);
        llRateControl.setVisibility(View.GONE);
        llRhythmContol.setVisibility(View.GONE);

        btnEnd.setText("End and summarize");
        btnNextAFSection.setVisibility(View.VISIBLE);
        btnPrevAFSection.setVisibility(View.VISIBLE);

        switch (section2Progress) {
            case 1:
                btnPrevAFSection.setVisibility(View.GONE);
                llStrokePrevention.setVisibility(View.VISIBLE);
                break;
            case 2:
                llRateControl.setVisibility(View.VISIBLE);
                break;
            case 3:
                llRhythmContol.setVisibility(View.VISIBLE);
                btnNextAFSection.setVisibility(View.GONE);
                btnEnd.setText("Summarize");
                break;
        }
    }

    @Override
    public void initializeData() {
        behavior = AFTMBehavior.getInstance(mContext);
        presenter.initializeUserInfo(mContext);

        // The lists are created before the try, so a failed read leaves them empty rather than
        // null, and the add-medication dialog then shows no items.
        strokeDefMeds = new ArrayList<>();
        rateDefMeds = new ArrayList<>();
        rhythmDefMeds = new ArrayList<>();

        // A missing file or key stops every later step in this block. For example, if the
        // medications file lacks "rhythmControl", neither the rhythm nor the stroke result tables
        // get loaded. Errors are only printed.
        try {
            JSONObject jsonObject = JSONReader.readJsonFileToObjectFromAssets(getContext().getAssets(), ConstantsPaths.getAFTMMedications(getContext()));

            readMedications(jsonObject, 1, "strokePrevention");
            readMedications(jsonObject, 2, "rateControl");
            readMedications(jsonObject, 3, "rhythmControl");

            JSONObject rhythmObject = JSONReader.readJsonFileToObjectFromAssets(getContext().getAssets(),ConstantsPaths.getRhythmResultFilePath(getContext()));

            // Keys "1" through "29" must all exist; getString throws JSONException on the first
            // one missing, leaving later entries unloaded.
            for(int i = 1; i <= 29; ++i)
            {
                String result = rhythmObject.getString(String.valueOf(i));
                presenter.rhythmControl.rhythmControlResults.put(i,result);
            }

            JSONObject strokeJsonObject = JSONReader.readJsonFileToObjectFromAssets(getContext().getAssets(), ConstantsPaths.getStrokeResultFilePath(getContext()));

            // Every key of the "logic" object is copied whatever its name, so this table grows
            // with the file.
            JSONObject logicObject = strokeJsonObject.getJSONObject("logic");
            Iterator<String> iterator = logicObject.keys();

            while(iterator.hasNext()){
                String key  = iterator.next();
                presenter.strokePrevention.resultMapping.put(key,logicObject.getString(key));
            }

            JSONObject resultsObject = strokeJsonObject.getJSONObject("results");
            JSONObject bleedingSection = resultsObject.getJSONObject("withBleeding");

            // Both bleeding tables read exactly the keys "1" through "22"; extra keys are ignored,
            // and a missing one stops loading.
            for(int i = 1; i <= 22; ++i)
            {
                String result = bleedingSection.getString(String.valueOf(i));
                Log.i("Re",result);
                presenter.strokePrevention.bleedingMap.put(i,result);
            }

            JSONObject nobleedingSection = resultsObject.getJSONObject("withoutBleeding");

            for(int i = 1; i <= 22; ++i)
            {
                String result = nobleedingSection.getString(String.valueOf(i));
                Log.i("Re",result);
                presenter.strokePrevention.withoutBleedingMap.put(i,result);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the array under section2 and turns each entry's "ID" and "NAME" into a Medication
     * appended to the list for section 1, 2 or 3. Any other section number reads the array but
     * keeps nothing. The order in the file becomes the order in the picker dialog.
     */
    private void readMedications(JSONObject jsonObject, int section, String section2) throws JSONException {
        JSONArray objects = jsonObject.getJSONArray(section2);
        for(int i = 0; i < objects.length(); ++i)
        {
            JSONObject obj = objects.getJSONObject(i);
            String medID = obj.getString("ID");
            String medName = obj.getString("NAME");
            Medication patientMedication = new Medication(medID,medName);
            switch (section)
            {
                case 1:
                    strokeDefMeds.add(patientMedication);
                break;
                case 2:
                    rateDefMeds.add(patientMedication);
                break;
                case 3:
                    rhythmDefMeds.add(patientMedication);
                break;
            }
        }
    }

    @Override
    public void setDrawConfig() {
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList()).initHeaderBar(toolBar,
                new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View view, Target target) {
                        // OPE_ ids are operations of the screen that shows them, not views.
                        if (!target.getId().startsWith("OPE_")) eventInterface.onViewLoad(target);
                    }
                });

        new DeviceInfo();
        if(!DeviceInfo.isDeviceInTabletMode(getContext())) {
            if (userMode != 8) {
                // Loaded only on phones. On tablets the container is left as the layout defines
                // it, and in mode 8 it is hidden.
                FragmentLoader.loadFragment((AppCompatActivity) getActivity(), R.id.topInfoFragmentContainer, TopGeneralInfoViewFragment.newInstance(false));
            } else {
                llTopInfoFragmentContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void setInitConfig() {
        llStrokePrevention.setVisibility(View.VISIBLE);

        strokePrevAdatper = new AFTMMedicationsAdapter(getContext(), presenter.getSectionalArrayList(1), this);
        recyclerAFTMStroke.setAdapter(strokePrevAdatper);

        RecyclerView.ItemAnimator strokeItemAnimator = new DefaultItemAnimator();
        strokeItemAnimator.setAddDuration(1000L);
        strokeItemAnimator.setRemoveDuration(1000L);
        recyclerAFTMStroke.setItemAnimator(strokeItemAnimator);

        deleteStrokeHandler.setUpItemTouchHelper().attachToRecyclerView(recyclerAFTMStroke);
        deleteStrokeHandler.setUpAnimationDecoratorHelper(recyclerAFTMStroke);

        rateControlAdapter = new AFTMMedicationsAdapter(getContext(), presenter.getSectionalArrayList(2), this);
        recyclerAFTMRate.setAdapter(rateControlAdapter);

        RecyclerView.ItemAnimator rateItemAnimator = new DefaultItemAnimator();
        rateItemAnimator.setAddDuration(1000L);
        rateItemAnimator.setRemoveDuration(1000L);
        recyclerAFTMRate.setItemAnimator(rateItemAnimator);

        deleteRateHandler.setUpItemTouchHelper().attachToRecyclerView(recyclerAFTMRate);
        deleteRateHandler.setUpAnimationDecoratorHelper(recyclerAFTMRate);

        rhythmControlAdapter = new AFTMMedicationsAdapter(getContext(), presenter.getSectionalArrayList(3), this);
        recyclerAFTMRhythm.setAdapter(rhythmControlAdapter);

        RecyclerView.ItemAnimator rhythmItemAnimator = new DefaultItemAnimator();
        rhythmItemAnimator.setAddDuration(1000L);
        rhythmItemAnimator.setRemoveDuration(1000L);
        recyclerAFTMRhythm.setItemAnimator(rhythmItemAnimator);

        deleteRhythmHandler.setUpItemTouchHelper().attachToRecyclerView(recyclerAFTMRhythm);
        deleteRhythmHandler.setUpAnimationDecoratorHelper(recyclerAFTMRhythm);

        // Only the first symptom question gets its listener here. Disabling the three follow-up
        // questions in both copies means the first one must be answered, after which
        // setSymptomScores enables the rest.
        rgSympNotAffected.setOnCheckedChangeListener(this);
        disableAllRadioGroups();

        // Spinner positions 0 and 1 are the two serum units; onItemSelected and
        // setInterconnections map them to creatinineUnit 0 and 1.
        adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                R.array.serum_array, R.layout.layout_serum_spinner_item);

        adapter.setDropDownViewResource(R.layout.layout_serum_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void setEvents() {
        btnNextAFSection.setOnClickListener(this);
        btnPrevAFSection.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        btnCancelAFSection.setOnClickListener(this);

        moreInfoSP1.setOnClickListener(this);
        moreInfoSP2.setOnClickListener(this);
        moreInfoRate.setOnClickListener(this);
        moreInfoRhyC.setOnClickListener(this);

        llAddMedStroke.setOnClickListener(this);
        llAddMedRate.setOnClickListener(this);
        llAddMedRhythm.setOnClickListener(this);

        radGroupRateKind.setOnCheckedChangeListener(this);
        radGroupRateLvef.setOnCheckedChangeListener(this);

        // Attaches this fragment to all eight symptom groups in both copies, including the first
        // one already set in setInitConfig.
        setRadioCheckedChangedListener(true);

        etHeartRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-empty field is parsed, so clearing it keeps the last heart rate in
                // the presenter. The result is recalculated only after a rate kind has been
                // chosen.
                if (!etHeartRate.getText().toString().equals("")) {
                    presenter.rateControl.heartRate = Integer.parseInt(etHeartRate.getText().toString());
                    if(rateSelected)
                        presenter.calculateRateControl();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One RyCCheckedChangeListener serves all seven rhythm groups, so their changes reach the
        // presenter without passing through this fragment's onCheckedChanged.
        RyCCheckedChangeListener listener = new RyCCheckedChangeListener(presenter);
        rgSignsOfSHD.setOnCheckedChangeListener(listener);
        rgAmiodarone.setOnCheckedChangeListener(listener);
        rgDronedarone.setOnCheckedChangeListener(listener);
        rgFlecainide.setOnCheckedChangeListener(listener);
        rgPropafenone.setOnCheckedChangeListener(listener);
        rgSoltalol.setOnCheckedChangeListener(listener);
        rgCatheterAblation.setOnCheckedChangeListener(listener);

        // The stroke-prevention listener receives this fragment as well as the presenter, unlike
        // the rhythm listener.
        StPrevCheckedChange change = new StPrevCheckedChange(presenter,this);
        rgCongestiveHF.setOnCheckedChangeListener(change);
        rgHypertensionCon.setOnCheckedChangeListener(change);
        rgHypertensionUncon.setOnCheckedChangeListener(change);
        rgDiabetesMellitus.setOnCheckedChangeListener(change);
        rgPriorStroke.setOnCheckedChangeListener(change);
        rgVascularDis.setOnCheckedChangeListener(change);
        rgSex.setOnCheckedChangeListener(change);
        rgUnstableINR.setOnCheckedChangeListener(change);
        rgAlcoholExcess.setOnCheckedChangeListener(change);
        rgAnitplatelets.setOnCheckedChangeListener(change);
        rgChornicKidneyDisease.setOnCheckedChangeListener(change);
        rgModerateToMitral.setOnCheckedChangeListener(change);
        rgPriorBleeding.setOnCheckedChangeListener(change);

        etCreatinine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text other than "." goes to setGFR with the spinner's current unit
                // position. A lone "." skips the GFR update but still reruns the stroke risk,
                // bleeding risk and stroke prevention calculations. An empty field clears the eGFR
                // box instead.
                if(!s.toString().equals("")){
                    if(!s.toString().equals("."))
                        presenter.setGFR(s.toString(),spinner.getSelectedItemPosition());
                    presenter.getStrokeRiskResult();
                    presenter.getBleedingRisk();
                    presenter.calculateStrokePrevention();
                }
                else{
                    etEGFR.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a lone "." are skipped because Float.parseFloat would throw on
                // them. For example, "72.5" sets weight to 72.5 and recalculates stroke
                // prevention.
                if(!s.toString().equals("") && !s.toString().equals(".")){
                    presenter.strokePrevention.weight = Float.parseFloat(etWeight.getText().toString());
                    presenter.calculateStrokePrevention();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etStrokePrevAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Age is parsed as a whole number ("67" gives 67), then the three stroke results
                // are recalculated in the same order as for creatinine.
                if(!s.toString().equals("")){
                    presenter.strokePrevention.age = Integer.parseInt(etStrokePrevAge.getText().toString());
                    presenter.getStrokeRiskResult();
                    presenter.getBleedingRisk();
                    presenter.calculateStrokePrevention();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etStrokePrevAge.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard and drop focus
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(etStrokePrevAge.getWindowToken(), 0);
                    etStrokePrevAge.clearFocus();
                    // Returning false on both paths lets the Enter key go on to the field's normal
                    // handling after the keyboard is hidden.
                    return false;
                }

                return false;
            }
        });

        // Interconnections are not loaded when userMode == 8.
        if(userMode != 8) {
            presenter.getInterconnections(getContext());
        }
    }

    /**
     * Attaches or detaches this fragment on all eight symptom groups at once. onCheckedChanged
     * detaches them while it copies a choice into the other copy, because RadioGroup.check fires
     * the listener and the two copies would otherwise keep triggering each other.
     */
    private void setRadioCheckedChangedListener(boolean state) {
        if (state) {
            rgSympNotAffected.setOnCheckedChangeListener(this);
            rgSympTroubled.setOnCheckedChangeListener(this);
            rgSympAffected.setOnCheckedChangeListener(this);
            rgSympDisc.setOnCheckedChangeListener(this);
            rgRyCSympNotAffected.setOnCheckedChangeListener(this);
            rgRyCSympTroubled.setOnCheckedChangeListener(this);
            rgRyCSympAffected.setOnCheckedChangeListener(this);
            rgRyCSympDisc.setOnCheckedChangeListener(this);
        } else {
            rgSympNotAffected.setOnCheckedChangeListener(null);
            rgSympTroubled.setOnCheckedChangeListener(null);
            rgSympAffected.setOnCheckedChangeListener(null);
            rgSympDisc.setOnCheckedChangeListener(null);
            rgRyCSympNotAffected.setOnCheckedChangeListener(null);
            rgRyCSympTroubled.setOnCheckedChangeListener(null);
            rgRyCSympAffected.setOnCheckedChangeListener(null);
            rgRyCSympDisc.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNextAFSection) {
            // Next and Previous keep afSection within 1..3, and at a bound nothing reloads. For
            // example, from 2, Next gives 3, and loadAfSection(3) then hides Next.
            if (afSection >= 3) {
                afSection = 3;
            } else {
                afSection += 1;
                loadAfSection(afSection);
            }
        } else if (id == R.id.btnPrevAFSection) {
            if (afSection <= 1) {
                afSection = 1;
            } else {
                afSection -= 1;
                loadAfSection(afSection);
            }
        } else if (id == R.id.btnCancelAFSection) {
            // Cancel passes the user mode as the only target argument. Mode 8 goes to HOME_VIEW;
            // every other mode goes to MY_AF_DATA_VIEW.
            if (userMode == 8) {
                eventInterface.onViewLoad(new Target("HOME_VIEW", new String[]{String.valueOf(userMode)}));
            } else {
                eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW", new String[]{String.valueOf(userMode)}));
            }
        } else if (id == R.id.btnEndAFSection) {
            // Medications are saved before navigating to AF_SUMMARY. That view is opened with the
            // mode, the constant 2 and the current date-time.
            presenter.saveMedicationsToDb();
            eventInterface.onViewLoad(new Target("AF_SUMMARY", new String[]{String.valueOf(userMode), String.valueOf(2), MyDateFormatter.getDateTime()}));
        } else if (id == R.id.llAddMedStroke) {
            // afSection is set before the dialog opens because saveMedicationTolist uses it to
            // choose the default list, the adapter and the section stored on the new medication.
            afSection = 1;
            addMedications(1);
        } else if (id == R.id.llAddMedRate) {
            afSection = 2;
            addMedications(2);
        } else if (id == R.id.llAddMedRhythm) {
            afSection = 3;
            addMedications(3);
        } else if (id == R.id.moreInfoSP1) {
            // All four info buttons open the same web-view dialog and differ only in the
            // "moreInfo" argument, which names the button. Request code 300 ties the dialog to
            // this fragment as its target.
            Bundle args = new Bundle();
            args.putString("moreInfo", "moreInfoSP1");
            webViewDialogueFrag = WebViewDialogueFragement.newInstance();
            webViewDialogueFrag.setTargetFragment(this, 300);
            webViewDialogueFrag.setArguments(args);
            webViewDialogueFrag.show(getFragmentManager(), "TAG");
        } else if (id == R.id.moreInfoSP2) {
            Bundle args = new Bundle();
            args.putString("moreInfo", "moreInfoSP2");
            webViewDialogueFrag = WebViewDialogueFragement.newInstance();
            webViewDialogueFrag.setTargetFragment(this, 300);
            webViewDialogueFrag.setArguments(args);
            webViewDialogueFrag.show(getFragmentManager(), "TAG");
        } else if (id == R.id.moreInfoRate) {
            Bundle args = new Bundle();
            args.putString("moreInfo", "moreInfoRate");
            webViewDialogueFrag = WebViewDialogueFragement.newInstance();
            webViewDialogueFrag.setTargetFragment(this, 300);
            webViewDialogueFrag.setArguments(args);
            webViewDialogueFrag.show(getFragmentManager(), "TAG");
        } else if (id == R.id.moreInfoRhyC) {
            Bundle args = new Bundle();
            args.putString("moreInfo", "moreInfoRhyC");
            webViewDialogueFrag = WebViewDialogueFragement.newInstance();
            webViewDialogueFrag.setTargetFragment(this, 300);
            webViewDialogueFrag.setArguments(args);
            webViewDialogueFrag.show(getFragmentManager(), "TAG");
        }
    }

    /**
     * Fills medications with the names from the section's default list, in order, then shows them
     * in a dialog whose tapped index goes to saveMedicationTolist. An empty list gives a dialog
     * with only Cancel. A section outside 1..3 leaves medications as it was.
     */
    private void addMedications(int section) {
        if (section == 1) {
            medications = new String[strokeDefMeds.size()];
            for (int i = 0; i < strokeDefMeds.size(); ++i) {
                medications[i] = strokeDefMeds.get(i).getMedName();
            }
        } else if (section == 2) {
            medications = new String[rateDefMeds.size()];
            for (int i = 0; i < rateDefMeds.size(); ++i) {
                medications[i] = rateDefMeds.get(i).getMedName();
            }
        } else if (section == 3) {
            medications = new String[rhythmDefMeds.size()];
            for (int i = 0; i < rhythmDefMeds.size(); ++i) {
                medications[i] = rhythmDefMeds.get(i).getMedName();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add medications");
        builder.setItems(medications, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                saveMedicationTolist(item);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Looks up the picked default medication by dialog index in the list for afSection and builds
     * a PatientMedication stamped with the current date-time and section. It then asks the
     * presenter to add it. A return of -99 shows only the medicationAlreadyAdded toast; any other
     * value is passed as the insert position to that section's adapter.
     */
    private void saveMedicationTolist(int item) {
        Medication med = null;

        if (afSection == 1) {
            med = strokeDefMeds.get(item);
        } else if (afSection == 2) {
            med = rateDefMeds.get(item);
        } else if (afSection == 3) {
            med = rhythmDefMeds.get(item);
        }

        PatientMedication medication;

        // Mode 8 records empty patient and login emails. Other modes take the patient's address
        // and the logged-in user's address from the presenter.
        if(userMode == 8)
        {
            medication = new PatientMedication(med.getMedId(),med.getMedName(),"", MyDateFormatter.getDateTime(),
                    "",
                    afSection,
                    "","","");
        }
        else {
            medication = new PatientMedication(med.getMedId(), med.getMedName(), "", MyDateFormatter.getDateTime(),
                    "",
                    afSection,
                    presenter.patientInfo.emailAddress,
                    ((AFTMPresenter) getPresenter()).loginUser.emailAddress, "");
        }
        int insertPosition = presenter.addMedications(medication,afSection);

        if(insertPosition == -99)
        {
            Toast.makeText(getContext(),getResources().getString(R.string.medicationAlreadyAdded),Toast.LENGTH_SHORT).show();
        }
        else  if (afSection == 1) {
            strokePrevAdatper.notifyItemInserted(insertPosition);
        } else if (afSection == 2) {
            rateControlAdapter.notifyItemInserted(insertPosition);
        } else if (afSection == 3) {
            rhythmControlAdapter.notifyItemInserted(insertPosition);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        eventInterface = (TabletViewEventInterface)context;
    }

    @Override
    public void setMedDate(int id, String value, String medName) {
        presenter.setMedicationValues(id, value, medName, 3);
    }

    @Override
    public void setMedWhen(int id, String value, String medName) {
        presenter.setMedicationValues(id, value, medName, 2);
    }

    @Override
    public void setMedDose(int id, String value, String medName) {
        presenter.setMedicationValues(id, value, medName, 1);
    }

    @Override
    public int checkIfUndoOn(RecyclerView.Adapter adapter, int position, int section) {
        AFTMMedicationsAdapter medicationsAdapter = (AFTMMedicationsAdapter) adapter;
        if (medicationsAdapter.isUndoOn() && medicationsAdapter.isPendingRemoval(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void pendingRemoval(int position, int section) {
        if (section == 1) {
            strokePrevAdatper.pendingRemoval(position);
        } else if (section == 2) {
            rateControlAdapter.pendingRemoval(position);
        } else if (section == 3) {
            rhythmControlAdapter.pendingRemoval(position);
        }
    }

    @Override
    public void remove(int position, int section) {
        if (section == 1) {
            strokePrevAdatper.remove(position);
        } else if (section == 2) {
            rateControlAdapter.remove(position);
        } else if (section == 3) {
            rhythmControlAdapter.remove(position);
        }
    }

    @Override
    public void deleteMedication(int index, String medID) {

    }

    @Override
    public void onAddItemClick(int position, int view) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Listeners come off first so the check() calls that copy the answer below do not re-enter
        // this method; they are put back at the end.
        setRadioCheckedChangedListener(false);

        int groupId = group.getId();
        if (groupId == R.id.rgSympNotAffected) {
            if (checkedId == R.id.radSympNotAffectedYes) {
                presenter.analyseSymptomScore(0, 1);
                rgRyCSympNotAffected.check(R.id.radSympNotAffectedYes);
                rgSympNotAffected.check(R.id.radSympNotAffectedYes);
            } else {
                presenter.analyseSymptomScore(0, 0);
                rgSympNotAffected.check(R.id.radSympNotAffectedNo);
                rgRyCSympNotAffected.check(R.id.radSympNotAffectedNo);
            }
        } else if (groupId == R.id.rgSympTroubled) {
            if (checkedId == R.id.radSympTroubledYes) {
                presenter.analyseSymptomScore(1, 1);
                rgRyCSympTroubled.check(R.id.radSympTroubledYes);
                rgSympTroubled.check(R.id.radSympTroubledYes);
            } else {
                presenter.analyseSymptomScore(1, 0);
                rgRyCSympTroubled.check(R.id.radSympTroubledNo);
                rgSympTroubled.check(R.id.radSympTroubledNo);
            }
        } else if (groupId == R.id.rgSymAffected) {
            if (checkedId == R.id.radSympAffectedYes) {
                presenter.analyseSymptomScore(2, 1);
                rgRyCSympAffected.check(R.id.radSympAffectedYes);
                rgSympAffected.check(R.id.radSympAffectedYes);
            } else {
                presenter.analyseSymptomScore(2, 0);
                rgSympAffected.check(R.id.radSympAffectedNo);
                rgRyCSympAffected.check(R.id.radSympAffectedNo);
            }
        } else if (groupId == R.id.rgSymDiscontinued) {
            if (checkedId == R.id.radSympDiscYes) {
                presenter.analyseSymptomScore(3, 1);
                rgRyCSympDisc.check(R.id.radSympDiscYes);
                rgSympDisc.check(R.id.radSympDiscYes);
            } else {
                presenter.analyseSymptomScore(3, 0);
                rgRyCSympDisc.check(R.id.radSympDiscNo);
                rgSympDisc.check(R.id.radSympDiscNo);
            }
        } else if (groupId == R.id.rgRateKind) {
            // This branch is the only place rateSelected becomes true. Acute sets
            // kindOfRateControl to true, and any other choice sets it to false.
            rateSelected = true;
            if (checkedId == R.id.radRateKindAcute) {
                presenter.rateControl.kindOfRateControl = true;
            } else {
                presenter.rateControl.kindOfRateControl = false;
            }
            if(!etHeartRate.getText().toString().equals("") && rateSelected)
                presenter.calculateRateControl();
        } else if (groupId == R.id.rgRateLvef) {
            // LVEF maps Yes to 1, No to 0 and Unknown to 2. A cleared group (id -1) leaves the
            // previous value.
            if (checkedId == R.id.radLvefYes) {
                presenter.rateControl.lvef = 1;
            } else if(checkedId == R.id.radLvefNo){
                presenter.rateControl.lvef = 0;
            }
            else if(checkedId == R.id.radLvefUnknown){
                presenter.rateControl.lvef = 2;
            }
            if(!etHeartRate.getText().toString().equals("")&& rateSelected)
                presenter.calculateRateControl();
        }

        setRadioCheckedChangedListener(true);
    }

    @Override
    public void setSymptomScores(int score, String text, int[] noDisplay, int direction) {
        symptomScoreResult.setText(text);
        symptomScoreResultRyC.setText(text);

        if(!etHeartRate.getText().toString().equals("")&& rateSelected)
            presenter.calculateRateControl();

                disableAllRadioGroups();

                // Direction 1: score 0 enables only the troubled question and clears it and the
                // two after it; score 1 enables troubled and affected and clears affected and
                // discontinued; scores 2 and 3 enable all three and clear discontinued. For
                // example, score 1 leaves discontinued disabled and blank in both copies.
                if(direction == 1) {
                    switch (score) {
                        case 0:
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);
                            rgSympTroubled.clearCheck();
                            rgRyCSympTroubled.clearCheck();
                            rgSympAffected.clearCheck();
                            rgRyCSympAffected.clearCheck();
                            rgRyCSympDisc.clearCheck();
                            rgSympDisc.clearCheck();
                            break;
                        case 1:
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);
                            enableAllViews(rgSympAffected);
                            enableAllViews(rgRyCSympAffected);
                            rgSympAffected.clearCheck();
                            rgRyCSympAffected.clearCheck();
                            rgRyCSympDisc.clearCheck();
                            rgSympDisc.clearCheck();
                            break;
                        case 2:
                            enableAllViews(rgSympDisc);
                            enableAllViews(rgRyCSympDisc);
                            enableAllViews(rgSympAffected);
                            enableAllViews(rgRyCSympAffected);
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);
                            rgRyCSympDisc.clearCheck();
                            rgSympDisc.clearCheck();
                            break;
                        case 3:
                            enableAllViews(rgSympDisc);
                            enableAllViews(rgRyCSympDisc);
                            enableAllViews(rgSympAffected);
                            enableAllViews(rgRyCSympAffected);
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);
                            rgRyCSympDisc.clearCheck();
                            rgSympDisc.clearCheck();
                            break;
                    }
                }
                else if(direction == 0){
                    // Direction 0: score 0 checks No on all three follow-up questions while they
                    // stay disabled; score 1 enables troubled and sets the later two to No; score
                    // 2 enables troubled and affected and sets discontinued to No; score 3 enables
                    // all three without changing their answers.
                    switch (score) {
                        case 0:
                            rgSympTroubled.check(R.id.radSympTroubledNo);
                            rgRyCSympTroubled.check(R.id.radSympTroubledNo);

                            rgSympAffected.check(R.id.radSympAffectedNo);
                            rgRyCSympAffected.check(R.id.radSympAffectedNo);

                            rgRyCSympDisc.check(R.id.radSympDiscNo);
                            rgSympDisc.check(R.id.radSympDiscNo);

                            break;
                        case 1:
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);

                            rgSympAffected.check(R.id.radSympAffectedNo);
                            rgRyCSympAffected.check(R.id.radSympAffectedNo);

                            rgRyCSympDisc.check(R.id.radSympDiscNo);
                            rgSympDisc.check(R.id.radSympDiscNo);
                            break;
                        case 2:
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);

                            enableAllViews(rgSympAffected);
                            enableAllViews(rgRyCSympAffected);

                            rgRyCSympDisc.check(R.id.radSympDiscNo);
                            rgSympDisc.check(R.id.radSympDiscNo);
                            break;
                        case 3:
                            enableAllViews(rgSympTroubled);
                            enableAllViews(rgRyCSympTroubled);

                            enableAllViews(rgSympAffected);
                            enableAllViews(rgRyCSympAffected);

                            enableAllViews(rgSympDisc);
                            enableAllViews(rgRyCSympDisc);
                            break;
                    }
                }

    }

    @Override
    public void setRateControl(String result) {
        rateControlResult.setText(result);
    }

    @Override
    public void setRhythmControlResult(String result) {
        rhythmControlResult.setText(result);
    }



    @Override
    public void setComments(String comments) {

    }

    @Override
    public void setGFR(String result) {
        etEGFR.setText(result);
    }

    @Override
    public void setSerumCreatinine(String result) {
        etCreatinine.setText(result);
    }

    @Override
    public void setAntiCogResult(String result) {
        resultAnitCog.setText(result);
    }

    @Override
    public void setStrokeRiskScore(String result) {
        resultStrokeRiskScore.setText(result);
    }

    @Override
    public void setBleedingRisk(String result) {
        resultBleedingRisk.setText(result);
    }

    @Override
    public void setInterconnections(HealthConditionProfile data1, MyHealthTodayObj data2, FurtherInfoProfile data3,  Patient data4) {

        // MAIN INFO
        if(data1.getBleeding().equals("1") || data1.getBleedingWithBloodTransfusion().equals("1") || data1.getBleedingWithHospitaliation().equals("1"))
        {
            // A single "1" among the three bleeding fields wins over any "0": for example,
            // bleeding "0" and transfusion "1" gives Yes.
            rgPriorBleeding.check(R.id.radPriorBleedYes);
        }
        else if(data1.getBleeding().equals("0") || data1.getBleedingWithBloodTransfusion().equals("0") || data1.getBleedingWithHospitaliation().equals("0"))
        {
            rgPriorBleeding.check(R.id.radPriorBleedNo);
        }

        // Vascular disease is Yes if any of heart attack, stent, bypass, stroke or TIA is "1";
        // otherwise it is No if any of them is "0".
        if(data1.getPreviousHeartAttack().equals("1") || data1.getCoronaryStent().equals("1") || data1.getHeartBypassSurgery().equals("1") || data1.getStroke().equals("1") || data1.getMiniStrokesOrTIA().equals("1"))
        {
            rgVascularDis.check(R.id.radVascularDiseaseYes);
        }
        else if(data1.getPreviousHeartAttack().equals("0") || data1.getCoronaryStent().equals("0") || data1.getHeartBypassSurgery().equals("0") || data1.getStroke().equals("0") || data1.getMiniStrokesOrTIA().equals("0"))
        {
            rgVascularDis.check(R.id.radVascularDiseaseNo );
        }

        // Blood pressure is judged only for patients on treatment. Systolic above 140 or diastolic
        // above 90 marks uncontrolled; otherwise, either reading below its limit marks controlled.
        // For example, 150/80 is uncontrolled, 130/85 is controlled, and exactly 140/90 checks
        // neither. The catch swallows readings that cannot be parsed.
        if(data1.getOnTreatmentForHighBloodPressure().equals("1")){

            try{
                int sys = Integer.parseInt(data2.getLabValues().sysBloodPressure);
                int dias = Integer.parseInt(data2.getLabValues().diastBloodPressure);

                if(sys > 140 || dias > 90){
                    rgHypertensionUncon.check(R.id.radHyperUncontrolledYes);
                }
                else if(sys < 140 || dias < 90)
                {
                    rgHypertensionCon.check(R.id.radHyperControlledYes);
                }

            }catch (Exception e){

            }
        }

        // Prior stroke also counts peripheral artery disease, besides stroke and TIA.
        if(data1.getStroke().equals("1") || data1.getMiniStrokesOrTIA().equals("1") || data1.getPeripheralArteryDisease().equals("1")){
            rgPriorStroke.check(R.id.radPriorStrokeYes);
        }
        else if(data1.getStroke().equals("0") || data1.getMiniStrokesOrTIA().equals("0") || data1.getPeripheralArteryDisease().equals("0")){
            rgPriorStroke.check(R.id.radPriorStrokeNo);
        }


        if(data1.getProblemWithYourHeartValves().equals("1") || data1.getReplacementHeartValvesMechanical().equals("1") || data1.getReplacementHeartValves().equals("1"))
        {
            rgModerateToMitral.check(R.id.radModMitralStenosisYes);
        }
        else if(data1.getProblemWithYourHeartValves().equals("0") || data1.getReplacementHeartValvesMechanical().equals("0") || data1.getReplacementHeartValves().equals("0"))
        {
            rgModerateToMitral.check(R.id.radModMitralStenosisNo);
        }

        // Set when the echo LVEF is below 40, so congestive heart failure can be marked even
        // without reported symptoms.
        boolean signsOfHeartFailure = false;

        try {
            // LVEF below 40 checks LVEF Yes and heart failure. 41 to 49 checks No with coronary
            // artery. Above 50 checks No with none or minimal. Exactly 40 or 50 matches no branch
            // and leaves both groups unchanged, and a non-integer value is skipped by the catch.
            int ef = Integer.parseInt(data2.getEchoValues().getLvef());

            if (ef < 40) {
                signsOfHeartFailure = true;
                radGroupRateLvef.check(R.id.radLvefYes);
                rgSignsOfSHD.check(R.id.radHeartFailure);
            }
            else if(ef > 40 && ef < 50){
                radGroupRateLvef.check(R.id.radLvefNo);
                rgSignsOfSHD.check(R.id.radCoronaryArtery);
            }
            else if(ef > 50){
                radGroupRateLvef.check(R.id.radLvefNo);
                rgSignsOfSHD.check(R.id.radNoneMinimal);
            }

        }catch (Exception e){

        }

        if(data1.getSymptomsOfHeartFailure().equals("1") || signsOfHeartFailure) {
            // Congestive heart failure is only ever checked Yes here, never No.
            rgCongestiveHF.check(R.id.radCongestiveHFYes);
        }


        if(data1.getDiabetes().equals("1"))
        {
            rgDiabetesMellitus.check(R.id.radStrokePrevDiabetesYes);
        }
        else if(data1.getDiabetes().equals("0")) {
            rgDiabetesMellitus.check(R.id.radStrokePrevDiabetesNo);
        }

        // FURTHER INFO
        if(data3.getDoYouHaveMoreThan8Drinks().equals("1") )
        {
            rgAlcoholExcess.check(R.id.radAlcoholAccessYes);
        }
        else if(data3.getDoYouHaveMoreThan8Drinks().equals("0"))
        {
            rgAlcoholExcess.check(R.id.radAlcoholAcessNo);
        }

        if(data4.dateOfBirth != null && !data4.dateOfBirth.equals("")){
            // Age is the whole number of years since the date of birth; writing it fires the age
            // watcher, which recalculates the stroke results.
            etStrokePrevAge.setText("" + AgeCalculator.calculateAge(data4.dateOfBirth).getYears());
        }

        // Only "M" and "F" are mapped; any other value leaves the sex group unchanged.
        if(data4.gender.equals("M")){
            rgSex.check(R.id.radSexMale);
        }
        else if(data4.gender.equals("F")){
            rgSex.check(R.id.radSexFemale);
        }
        // Weight is always written whatever its value, which fires the weight watcher.
        etWeight.setText(String.valueOf(data4.weight));

        if(!data2.getLabValues().pulse.equals(""))
        {
            // The pulse goes into the heart-rate field, whose watcher stores it and recalculates
            // rate control if a rate kind is already chosen.
            etHeartRate.setText(data2.getLabValues().pulse);
        }

        if(data1.getSymptomsOfHeartFailure().equals("1"))
        {
            // Reported heart-failure symptoms override the SHD choice made from the echo value
            // above.
            rgSignsOfSHD.check(R.id.radHeartFailure);
        }

        if(!data2.getLabValues().serumCreatinine.equals(""))
        {
            // Setting the text first runs the creatinine watcher with the spinner's current unit;
            // the explicit setGFR below then repeats the calculation with the stored unit. Units
            // other than "0" or "1" leave only the first calculation.
            etCreatinine.setText(data2.getLabValues().serumCreatinine);

            if(data2.getLabValues().creatinineUnit.equals("0"))
            {
                spinner.setSelection(0);
                presenter.setGFR(etCreatinine.getText().toString(),0);
            }
            else if(data2.getLabValues().creatinineUnit.equals("1"))
            {
                spinner.setSelection(1);
                presenter.setGFR(etCreatinine.getText().toString(),1);
            }
        }
    }

    @Override
    public void initSymptomScore(int[] data) {
        int sympNotAffected = data[0];
        int sympTroubled = data[1];
        int sympAffected = data[2];
        int sympDisc = data[3];

        if(sympNotAffected == 1) {
            rgSympNotAffected.check(R.id.radSympNotAffectedYes);

            if (sympTroubled == 1) {
                rgSympTroubled.check(R.id.radSympTroubledYes);

                if (sympAffected == 1) {
                    rgSympAffected.check(R.id.radSympAffectedYes);

                    if (sympDisc == 1) {
                        rgSympDisc.check(R.id.radSympDiscYes);
                    } else if (sympDisc == 0) {
                        rgSympDisc.check(R.id.radSympDiscNo);
                    }

                } else if (sympAffected == 0) {
                    rgSympAffected.check(R.id.radSympAffectedNo);
                }
            }
            else if(sympTroubled == 0){
                rgSympTroubled.check(R.id.radSympTroubledNo);
            }
        }else if(sympNotAffected == 0){
            rgSympNotAffected.check(R.id.radSympNotAffectedNo);
        }
    }

    /**
     * Disables the troubled, affected and discontinued questions in both copies. The first
     * question stays enabled, so the sequence can always start.
     */
    private void disableAllRadioGroups() {
        disableAllViews(rgSympDisc);
        disableAllViews(rgRyCSympDisc);

        disableAllViews(rgSympAffected);
        disableAllViews(rgRyCSympAffected);

        disableAllViews(rgSympTroubled);
        disableAllViews(rgRyCSympTroubled);
    }

    /**
     * Recurses into the children because disabling a RadioGroup alone does not stop its
     * RadioButtons from being tapped.
     */
    public void disableAllViews(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = ((ViewGroup) view).getChildAt(i);
                disableAllViews(inner);
            }
        }
    }

    /**
     * Counterpart of disableAllViews, enabling the view and every view beneath it.
     */
    public void enableAllViews(View view) {
        view.setEnabled(true);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = ((ViewGroup) view).getChildAt(i);
                enableAllViews(inner);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first selection event is skipped
        if (firstFire) {
            switch (position) {
                case 0:
                    presenter.strokePrevention.creatinineUnit = 0;
                    break;
                case 1:
                    presenter.strokePrevention.creatinineUnit = 1;
                    break;
            }
            if (!etCreatinine.getText().toString().equals("") && !etCreatinine.getText().toString().equals(".")) {
                presenter.convertSerumCreatinine(etCreatinine.getText().toString(), position);
            }
        } else {
            firstFire = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void clearFocus() {
        etStrokePrevAge.clearFocus();
        etWeight.clearFocus();
        etCreatinine.clearFocus();
        etEGFR.clearFocus();
    }

    @Override
    public void checkHypertension(int data) {
        if(data == 1){

            rgHypertensionUncon.clearCheck();
                rgHypertensionUncon.check(R.id.radHyperUncontrolledNo);
                rgHypertensionCon.check(R.id.radHyperControlledYes);
        }
        else if(data == 2){
            rgHypertensionCon.clearCheck();
                rgHypertensionCon.check(R.id.radHyperControlledNo);
                rgHypertensionUncon.check(R.id.radHyperUncontrolledYes);
        }
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece history = super.saveHistory();
        history.dataObject = new HistoryDataObject(
                Integer.valueOf(userMode),
                ((AFTMPresenter) getPresenter()).patientInfo.emailAddress);
        return history;
    }
}
