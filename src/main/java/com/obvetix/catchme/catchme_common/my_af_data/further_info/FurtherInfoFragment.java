/*
 * Runs a three-page questionnaire on smoking, drinking, painkillers, pregnancy, family history and
 * sport, for patients and for healthcare professionals. The pager's pages hold the form widgets,
 * so init looks them up in a posted runnable once the pages exist, and wires the pack-year
 * recalculation and the smoking toggle there. The base-class hooks load behaviour and user data,
 * set up the header and buttons by user mode, and start a background read. A save collects the
 * answers into a FurtherInfoProfile and runs the same background task in write mode. Depending on
 * the mode, the task then sends the profile to the server or moves on to the health condition
 * view. The saveData flag, copied by each task when it is built, picks read or write, and
 * ConstantsPaths.CURRENT_PAGE is a shared page counter that the navigation steps move up and down.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;

/**
 * Binds this fragment to FurtherInfoPresenter, which every getPresenter() call below returns.
 */
@RequiresPresenter(presenter = FurtherInfoPresenter.class, viewId = "MY_FURTHER_INFO")
public class FurtherInfoFragment extends MVPFragment<FurtherInfoPresenter> {

    /**
     * Argument key under which newInstance and getInstance store the user mode and onCreate reads
     * it back.
     */
    public static final String ARG_USER_MODE = "userMode";
    /**
     * Mode values 1 to 6 choose the buttons, the save path and the navigation: 1 and 4 and 5 get
     * the patient layout, 3 and 6 the HCP layout, and 2 appears only in the save and navigation
     * switches.
     */
    public int userMode;
    private FurtherInfoBehavior behavior;
    private Toolbar toolBar;
    private TabletViewEventInterface eventInterface;
    private Button btnCancel, btnBack, btnNext, btnSave;
    private ViewPager viewPagerFurtherInfo;
    private TextView textViewPackYearHistory;

    /**
     * Matches the three page layouts given to the adapter; syncButtons treats index TOTAL_PAGE -
     * 1, which is 2, as the last page.
     */
    private int TOTAL_PAGE = 3;
    /**
     * Zero-based index of the visible pager page, kept current by onPageSelected and read by Back
     * and by syncButtons.
     */
    private int currentPosition = 0;
    /**
     * These groups and edit texts sit inside pager pages, so they stay null until the runnable
     * posted in init has run.
     */
    private RadioGroup radioGroupHaveYouSmokedTobocco, radioGroupDoYouHaveMoreThan8Drinks, radioGroupCounterPainKiller,
            radioGroupPregnancy, radioGroupFamilyMemberHasStroke, radioGroupFamilyMemberSufferedFromAF,
            radioGroupSportOnProfessionalLevel, radioGroupWorkOutRegularly;
    private EditText editTextNoOfCigarettes, editTextNoOfYearsYouHaveSmoked, editTextPackYearHistory;

    private PagerAdapter pagerAdapter;
    private boolean loggedIn;
    /**
     * Picks whether the next FurtherInfoDbOperation writes or reads; each task copies it when
     * constructed, so it must be set before the task is created.
     */
    private boolean saveData;
    /**
     * Set only in mode 3, from the logged-in user's email; in other modes it stays null and is
     * passed to sendFurtherInfo unchanged.
     */
    private String hcpEmail;

    /**
     * Keeps the mode in the arguments bundle, which the framework restores when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static FurtherInfoFragment newInstance(int userMode) {
        FurtherInfoFragment fragment = new FurtherInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    //Used to load state
    public static FurtherInfoFragment getInstance(HistoryPiece piece) {
        FurtherInfoFragment fragment = new FurtherInfoFragment();
        fragment.loadedFromHistory = true;
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_USER_MODE, Integer.parseInt(piece.dataObject.data.toString()));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userMode stays 0, which matches no case in any switch, so no buttons
        // are configured and Save does nothing.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater.inflate(R.layout.fragment_my_further_info, container, false));
    }

    @Override public void init(View rootView) {
        toolBar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        btnCancel = (Button) rootView.findViewById(R.id.btnFurtherInfoCancel);
        btnBack = (Button) rootView.findViewById(R.id.btnFurtherInfoBack);
        btnNext = (Button) rootView.findViewById(R.id.btnFurtherInfoNext);
        btnSave = (Button) rootView.findViewById(R.id.btnFurtherInfoSave);
        viewPagerFurtherInfo = (ViewPager) rootView.findViewById(R.id.pagerFurtherInfo);
        // A limit of 2 with three pages keeps every page attached from any position, which the id
        // lookups across the whole pager and the later reads of every field depend on.
        viewPagerFurtherInfo.setOffscreenPageLimit(2);

        pagerAdapter = new PagerAdapter(getContext(), new int[]{R.layout.layout_further_info_page1,
                R.layout.layout_further_info_page2, R.layout.layout_further_info_page3}, userMode);
        viewPagerFurtherInfo.setAdapter(pagerAdapter);

        // The adapter creates the page views during the pager's own layout, after init returns, so
        // the lookups are posted to run once the pages exist; findViewById on the pager searches
        // all its attached pages.
        viewPagerFurtherInfo.post(new Runnable() {
            @Override public void run() {
                radioGroupHaveYouSmokedTobocco =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.radioHaveYouSmokedTobocco);
                radioGroupDoYouHaveMoreThan8Drinks =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.radiodoYouHaveMoreThan8Drinks);
                editTextNoOfCigarettes = (EditText) viewPagerFurtherInfo.findViewById(R.id.editTextNoOfCigarettes);
                editTextNoOfYearsYouHaveSmoked =
                        (EditText) viewPagerFurtherInfo.findViewById(R.id.editTextNoOfYearsYouHaveSmoked);
                radioGroupCounterPainKiller =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.counterPainKillers);
                radioGroupPregnancy =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.pregnancy);
                radioGroupFamilyMemberHasStroke =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.familyMemberHeartAttackStrokeBefore);
                radioGroupFamilyMemberSufferedFromAF =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.familyMemberSufferedFromAF);
                radioGroupSportOnProfessionalLevel =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.sportsOnProfessionalLevel);
                radioGroupWorkOutRegularly =
                        (RadioGroup) viewPagerFurtherInfo.findViewById(R.id.workOutRegularly);
                editTextPackYearHistory =
                        (EditText) viewPagerFurtherInfo.findViewById(R.id.editTextPackYearHistory);

                textViewPackYearHistory = (TextView) viewPagerFurtherInfo.findViewById(R.id.textViewPackYearHistory);
                // The pack-year row is made visible only in modes 1, 6 and 3.
                if (userMode == 1 || userMode == 6 || userMode == 3) {
                    editTextPackYearHistory.setVisibility(View.VISIBLE);
                    textViewPackYearHistory.setVisibility(View.VISIBLE);
                }

                // Gender is checked case-insensitively by its first letter, so "Male" or "m"
                // disables every pregnancy button; patientInfo is null-checked here first.
                if (getPresenter().patientInfo != null && getPresenter().patientInfo.gender.toLowerCase().startsWith(
                        "m")) {
                    setRadioGroupEnable(radioGroupPregnancy, false);
                }

                // One watcher serves both inputs, so a change to either one recomputes pack-year
                // from both current strings, years first and cigarettes second; writing the
                // pack-year field does not loop, because the watcher is not attached to it.
                TextWatcher textWatcher =new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        editTextPackYearHistory.setText(
                                getPresenter().calculatePackYear(editTextNoOfYearsYouHaveSmoked.getText().toString(),
                                        editTextNoOfCigarettes.getText().toString()));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                editTextNoOfCigarettes.addTextChangedListener(textWatcher);
                editTextNoOfYearsYouHaveSmoked.addTextChangedListener(textWatcher);
                radioGroupHaveYouSmokedTobocco.setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Clearing the two inputs fires the watcher, which writes a
                                // computed pack-year; the pack-year field is cleared last so it
                                // ends empty whatever the presenter returns for empty input.
                                if (checkedId == R.id.haveYouSmokedToboccoNo) {
                                    editTextNoOfCigarettes.setEnabled(false);
                                    editTextNoOfYearsYouHaveSmoked.setEnabled(false);
                                    editTextPackYearHistory.setEnabled(false);
                                    editTextNoOfCigarettes.setText("");
                                    editTextNoOfYearsYouHaveSmoked.setText("");
                                    editTextPackYearHistory.setText("");
                                } else {
                                    editTextNoOfCigarettes.setEnabled(true);
                                    editTextNoOfYearsYouHaveSmoked.setEnabled(true);
                                    editTextPackYearHistory.setEnabled(true);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void initializeData() {
        // setDrawConfig reads behavior for the header items, so it relies on this having run
        // first.
        behavior = FurtherInfoBehavior.getInstance(getActivity());
        getPresenter().initializeUserInfo(getContext());
        // Read once here; the Save handler and saveFurtherInfoOnServer use this cached value to
        // choose the login prompt and whether to contact the server.
        loggedIn = getPresenter().isLoggedIn(getContext());
    }

    @Override
    public void setDrawConfig() {
        dismissProgress();
        // Header item clicks are forwarded as a Target to the host activity through
        // eventInterface, which onAttach sets.
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList()).initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });

        // Modes 1 and 4 end with Back visible, because the second setVisibility runs after
        // setUpPatientView has hidden it; mode 2 matches no case and keeps the layout's defaults.
        switch (userMode) {
            case 1:
            case 4:
                btnBack.setVisibility(View.VISIBLE);
                setUpPatientView();
                btnBack.setVisibility(View.VISIBLE);
                break;
            case 5:
                setUpPatientView();
                break;
            case 3:
                setUpHcpView();
                // Kept so the server call in saveFurtherInfoOnServer sends the logged-in HCP's
                // email along with the patient's.
                hcpEmail = getPresenter().loginUser.emailAddress;
                break;
            case 6:
                setUpHcpView();
                // In mode 6 the relabelled button only cancels, as the Save handler shows.
                btnSave.setText(R.string.ok);
                break;
        }
    }

    @Override
    public void setInitConfig() {
        // The groups are null until the posted lookup in init has run, and then this check is
        // skipped. Example: a woman whose age comes out as 65 has pregnancy disabled, while one
        // aged exactly 64 does not.
        if (radioGroupPregnancy != null) {
            // First check for gender, if it is male, disable
            // Then all female above the age of 64, disable
            if (getPresenter().patientInfo.gender.toLowerCase().startsWith("m")) {
                setRadioGroupEnable(radioGroupPregnancy, false);
            } else if (Patient.getAge(getPresenter().patientInfo.dateOfBirth) > 64) {
                setRadioGroupEnable(radioGroupPregnancy, false);
            }
        }
        // The load runs whether or not the pregnancy check above was made.
        fetchFurtherInfo();
    }

    /**
     * Each child is cast to RadioButton, so a group that holds any other kind of view would throw
     * ClassCastException.
     */
    public void setRadioGroupEnable(RadioGroup radioGroup, boolean enabled) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            rb.setEnabled(enabled);
        }
    }

    private void fetchFurtherInfo() {
        // Reset before the task is built, because the task copies the flag in its constructor and
        // a true value left over from a save would make it write instead of read.
        this.saveData = false;
        FurtherInfoDbOperation furtherInfoDbOperation = new FurtherInfoDbOperation();
        furtherInfoDbOperation.execute();
    }

    @Override public void setEvents() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // On the first page Back leaves for the personal data view and lowers the shared
                // counter to match; on later pages it only moves the pager back.
                if (currentPosition == 0) {
                    ConstantsPaths.CURRENT_PAGE--;
                    eventInterface.onViewLoad(new Target(
                            "PERSONAL_DATA_VIEW", String.valueOf(userMode)));
                } else {
                    previousPage();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                nextPage();
            }
        });

        // Modes 1 to 4 save straight away, mode 5 may first show a login prompt and still saves,
        // mode 6 only cancels, and any other value does nothing.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (userMode) {
                    case 3:
                        saveData = true;
                        saveFurtherInfo();
                        break;
                    case 1:
                    case 2:
                    case 4:
                        saveData = true;
                        saveFurtherInfo();
                        break;
                    case 5:
                        // The prompt appears only when the user is not logged in and the presenter
                        // reports the don't-show flag unset; the save goes ahead in both cases.
                        if (!loggedIn && !getPresenter().dontShowLoginAgain(getContext())) {
                            ConstantsMethods.showLogInMsg(getContext(), eventInterface);
                        }
                        saveData = true;
                        saveFurtherInfo();
                        break;
                    case 6:
                        PersonalDataFragment.performOnCancel(getActivity(), userMode, eventInterface);
                        break;
                }
            }
        });

        viewPagerFurtherInfo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Swipes also update the position and the buttons, but unlike nextPage and
            // previousPage they leave CURRENT_PAGE unchanged.
            @Override public void onPageSelected(int position) {
                currentPosition = position;
                syncButtons();
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        // Modes 1 and 4 reopen the page stored in the shared counter, offset by one; for example a
        // counter of 2 opens index 1, the second page.
        if (userMode == 1 || userMode == 4) {
            viewPagerFurtherInfo.setCurrentItem(ConstantsPaths.CURRENT_PAGE - 1);
        }
    }

    /**
     * Each yes/no answer goes to the presenter as the checked id plus the group's yes and no ids;
     * a group with nothing checked reports -1.
     */
    private void saveFurtherInfo() {
        FurtherInfoProfile furtherInfoProfile = new FurtherInfoProfile();
        furtherInfoProfile.setHaveYouSmokedTobocco(
                getPresenter().setRadioButtonInput(radioGroupHaveYouSmokedTobocco.getCheckedRadioButtonId(),
                        R.id.haveYouSmokedToboccoYes, R.id.haveYouSmokedToboccoNo));
        furtherInfoProfile.setNoOfCigarettes(editTextNoOfCigarettes.getText().toString());
        furtherInfoProfile.setNoOfYearsYouHaveSmoked(editTextNoOfYearsYouHaveSmoked.getText().toString());
        furtherInfoProfile.setDoYouHaveMoreThan8Drinks(
                getPresenter().setRadioButtonInput(radioGroupDoYouHaveMoreThan8Drinks.getCheckedRadioButtonId(),
                        R.id.doYouHaveMoreThan8DrinksYes, R.id.doYouHaveMoreThan8DrinksNo));
        furtherInfoProfile.setCounterPainKiller(
                getPresenter().setRadioButtonInput(radioGroupCounterPainKiller.getCheckedRadioButtonId(),
                        R.id.counterPainKillersYes, R.id.counterPainKillersNo));
        furtherInfoProfile.setPregnancy(
                getPresenter().setRadioButtonInput(radioGroupPregnancy.getCheckedRadioButtonId(),
                        R.id.pregnancyYes, R.id.pregnancyNo));
        furtherInfoProfile.setFamilyMemberHA$Stroke(
                getPresenter().setRadioButtonInput(radioGroupFamilyMemberHasStroke.getCheckedRadioButtonId(),
                        R.id.familyMemberHeartAttackStrokeBeforeYes, R.id.familyMemberHeartAttackStrokeBeforeNo));
        furtherInfoProfile.setFamilyMemberSufferedFromAF(
                getPresenter().setRadioButtonInput(radioGroupFamilyMemberSufferedFromAF.getCheckedRadioButtonId(),
                        R.id.familyMemberSufferedFromAFYes, R.id.familyMemberSufferedFromAFNo));
        furtherInfoProfile.setSportOnProfessionalLevel(
                getPresenter().setRadioButtonInput(radioGroupSportOnProfessionalLevel.getCheckedRadioButtonId(),
                        R.id.sportsOnProfessionalLevelYes, R.id.sportsOnProfessionalLevelNo));
        furtherInfoProfile.setWorkOutRegularly(
                getPresenter().setRadioButtonInput(radioGroupWorkOutRegularly.getCheckedRadioButtonId(),
                        R.id.workOutRegularlyYes, R.id.workOutRegularlyNo));

        // Modes 4 and 2 skip the progress dialog; onPostExecute dismisses it either way.
        if (userMode != 4 && userMode != 2) {
            showProgress(null, getString(R.string.pleaseWait));
        }

        // Callers set saveData to true before this point, so the new task takes the write branch
        // with this profile.
        FurtherInfoDbOperation furtherInfoDbOperation = new FurtherInfoDbOperation();
        furtherInfoDbOperation.execute(furtherInfoProfile);
    }

    /**
     * The local write has already happened in the task. When logged in, success marks the record
     * synced and moves on, a failed response shows its message and stays here, and no connection
     * shows a dialog and stays here; when not logged in the view moves on without contacting the
     * server.
     */
    private void saveFurtherInfoOnServer(FurtherInfoProfile furtherInfoProfile) {
        if (loggedIn) {
            try {
                showProgress(null, getString(R.string.savingDataOnServer));
                getPresenter().sendFurtherInfo(getContext(), getPresenter().patientInfo.emailAddress, hcpEmail,
                        furtherInfoProfile, new Callback<Void, WsResponse>() {
                            @Override public Void callback(WsResponse object) {
                                dismissProgress();
                                if (object.result) {
                                    getPresenter().markFurtherInfoSynced(getContext(), getPresenter().patientInfo.uniqueId);
                                    navigateToNextView();
                                } else {
                                    ConstantsMethods.showOkButtonDialog(getContext(), object.message);
                                }
                                return null;
                            }
                        });
            } catch (NoInternetConnectionException e) {
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
            }
        } else {
            navigateToNextView();
        }
    }

    /**
     * The radio groups are set before the text fields, so a stored smoking "No" disables and
     * clears the inputs before any text is written to them.
     */
    private void initializeInputFields(FurtherInfoProfile furtherInfoProfile) {
        radioGroupHaveYouSmokedTobocco.check(getPresenter().getRadioButtonInput(furtherInfoProfile.getHaveYouSmokedTobocco(),
                R.id.haveYouSmokedToboccoYes, R.id.haveYouSmokedToboccoNo));
        radioGroupDoYouHaveMoreThan8Drinks.check(getPresenter().getRadioButtonInput(furtherInfoProfile.getDoYouHaveMoreThan8Drinks(),
                R.id.doYouHaveMoreThan8DrinksYes, R.id.doYouHaveMoreThan8DrinksNo));
        radioGroupCounterPainKiller.check(getPresenter().getRadioButtonInput(furtherInfoProfile.getCounterPainKiller(),
                R.id.counterPainKillersYes, R.id.counterPainKillersNo));
        radioGroupPregnancy.check(getPresenter().getRadioButtonInput(furtherInfoProfile.getPregnancy(),
                R.id.pregnancyYes, R.id.pregnancyNo));
        radioGroupFamilyMemberHasStroke.check(
                getPresenter().getRadioButtonInput(furtherInfoProfile.getFamilyMemberHA$Stroke(),
                        R.id.familyMemberHeartAttackStrokeBeforeYes, R.id.familyMemberHeartAttackStrokeBeforeNo));
        radioGroupFamilyMemberSufferedFromAF.check(
                getPresenter().getRadioButtonInput(furtherInfoProfile.getFamilyMemberSufferedFromAF(),
                        R.id.familyMemberSufferedFromAFYes, R.id.familyMemberSufferedFromAFNo));
        radioGroupSportOnProfessionalLevel.check(
                getPresenter().getRadioButtonInput(furtherInfoProfile.getSportOnProfessionalLevel(),
                        R.id.sportsOnProfessionalLevelYes, R.id.sportsOnProfessionalLevelNo));
        radioGroupWorkOutRegularly.check(getPresenter().getRadioButtonInput(furtherInfoProfile.getWorkOutRegularly(),
                R.id.workOutRegularlyYes, R.id.workOutRegularlyNo));

        // The literal string "null" is treated as no value and leaves the field as it is; each
        // setText also fires the watcher, which recomputes pack-year.
        if (!furtherInfoProfile.getNoOfCigarettes().equals("null"))
            editTextNoOfCigarettes.setText(String.valueOf(furtherInfoProfile.getNoOfCigarettes()));
        if (!furtherInfoProfile.getNoOfYearsYouHaveSmoked().equals("null"))
            editTextNoOfYearsYouHaveSmoked.setText(String.valueOf(furtherInfoProfile.getNoOfYearsYouHaveSmoked()));
    }

    /**
     * Every mode from 1 to 6 goes to the same health condition view, and any other value stays
     * here.
     */
    private void navigateToNextView() {
        switch (userMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                eventInterface.onViewLoad(new Target("MY_HEALTH_CONDITION", String.valueOf(userMode)));
                break;
        }
    }

    /**
     * One task is created per load or save, since an AsyncTask instance can execute only once.
     */
    private class FurtherInfoDbOperation extends AsyncTask<FurtherInfoProfile, Void, FurtherInfoProfile> {

        /**
         * This copy means a later change to the fragment's flag cannot switch the branch of a task
         * already running; doInBackground and onPostExecute both read it.
         */
        private final boolean saveData = FurtherInfoFragment.this.saveData;

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. The write branch uses only the first argument, so running it
         * with no profile would throw ArrayIndexOutOfBoundsException; both branches stamp the
         * patient's email on the profile they return.
         */
        @Override protected FurtherInfoProfile doInBackground(FurtherInfoProfile... furtherInfoProfiles) {
            if (saveData) {
                getPresenter().saveFurtherInfo(getContext(), furtherInfoProfiles[0]);
                furtherInfoProfiles[0].setPatientEmailAddress(getPresenter().patientInfo.emailAddress);
                return furtherInfoProfiles[0];
            } else {
                FurtherInfoProfile furtherInfoProfile = getPresenter().getFurtherInfo(getContext());
                furtherInfoProfile.setPatientEmailAddress(getPresenter().patientInfo.emailAddress);
                return furtherInfoProfile;
            }
        }

        /**
         * Runs on the main thread after the background work. After a save, modes 3 and 5 continue
         * to the server, modes 1, 2 and 4 raise the counter and open the health condition view,
         * and mode 6 does nothing.
         */
        @Override protected void onPostExecute(FurtherInfoProfile o) {
            super.onPostExecute(o);
            dismissProgress();
            switch (userMode) {
                case 3:
                    if (saveData) {
                        saveFurtherInfoOnServer(o);
                    }
                    break;
                case 5:
                    if (saveData) {
                        saveFurtherInfoOnServer(o);
                    }
                    break;
                case 2:
                    if (saveData) {
                        // The counter is raised because this screen is being left for the next
                        // step.
                        ConstantsPaths.CURRENT_PAGE++;
                        eventInterface.onViewLoad(new Target("MY_HEALTH_CONDITION", String.valueOf(userMode)));
                    }
                    break;
                case 1:
                case 4:
                    if (saveData) {
                        ConstantsPaths.CURRENT_PAGE++;
                        eventInterface.onViewLoad(new Target("MY_HEALTH_CONDITION", String.valueOf(userMode)));
                    }
                    break;
            }
            // Only a load fills the fields; a save already took its values from them.
            if (!saveData && o != null) {
                final FurtherInfoProfile profile = o;
                // Posted after the view lookup in init, so the radio groups are set by then
                viewPagerFurtherInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeInputFields(profile);
                    }
                });
            }
        }
    }

    /**
     * In patient flows the user steps through the pages with Next, and syncButtons swaps in Save
     * on the last page.
     */
    private void setUpPatientView() {
        btnBack.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * HCP flows show Save on every page and no Next, so the pages are reached only by swiping.
     */
    private void setUpHcpView() {
        btnBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * The counter is raised even when the bound check stops the move; setCurrentItem reports the
     * new page through onPageSelected, which updates currentPosition before syncButtons runs.
     */
    private void nextPage() {
        if (currentPosition < TOTAL_PAGE)
            viewPagerFurtherInfo.setCurrentItem(currentPosition + 1);
        ConstantsPaths.CURRENT_PAGE++;
        syncButtons();
    }

    /**
     * As in nextPage, the counter is lowered whether or not the pager actually moved.
     */
    private void previousPage() {
        if (currentPosition > 0)
            viewPagerFurtherInfo.setCurrentItem(currentPosition - 1);
        ConstantsPaths.CURRENT_PAGE--;
        syncButtons();
    }

    /**
     * Example: at index 2 of 3 Next is hidden and Save is shown, while at index 1 Next is shown.
     * Modes 2 and 4 always show Back, so Back on the first page can return to personal data.
     */
    private void syncButtons() {
        if (currentPosition >= (TOTAL_PAGE - 1)) {
            btnNext.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
        }

        if (userMode == 2 || userMode == 4) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            if (currentPosition > 0) {
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * OK stores the checkbox state through the presenter, and onStart reads that flag to decide
     * whether the dialog appears again.
     */
    private void showInformationDialog() {
        final MessageAlertDialog dialog = new MessageAlertDialog(getActivity(), true, null);
        dialog.setTitle(getString(R.string.myCatchMeAccount));
        dialog.setCheckBoxText(getString(R.string.dontShowThisAgain));
        dialog.setMessage(getString(R.string.furtherInfoDialogMsg));
        // The click handler uses the context captured when the dialog was built, not one fetched
        // at click time.
        final Context context = getContext();
        dialog.setPositiveBtnClickListener(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int which) {
                boolean checkBoxState = dialog.getCheckBoxView().isChecked();
                getPresenter().setFurtherInfoDoNotShowAgain(context, checkBoxState);
                dialogInterface.dismiss();
            }
        });
        dialog.setCheckBox(true);
        dialog.show();
    }

    /**
     * Runs on every start, so modes 4, 2 and 5 see the dialog each time the screen returns until
     * the user ticks "don't show again".
     */
    @Override public void onStart() {
        super.onStart();
        if (getPresenter().isFurtherInfoNotShowAgain(getContext())) return;
        // Only some user modes show the information dialog
        if (userMode == 4 || userMode == 2
                || userMode == 5) showInformationDialog();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface; any other activity makes this
        // cast throw ClassCastException when the fragment attaches.
        eventInterface = (TabletViewEventInterface) context;
    }

    /**
     * Stores the mode and the patient's email in the history entry, and getInstance later reads
     * the piece's data as the mode.
     */
    @Override public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = super.saveHistory();
        historyPiece.dataObject = new HistoryDataObject(userMode, getPresenter().patientInfo.emailAddress);
        return historyPiece;
    }
}
