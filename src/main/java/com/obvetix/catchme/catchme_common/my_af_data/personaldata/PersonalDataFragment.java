/*
 * Shows and edits one patient's personal details in a fragment: name, birth date, height, weight,
 * BMI, gender, unit system, email, main diagnosis and photo. The shared state is the presenter's
 * patientData object, which the radio buttons, text watchers, photo picker and save handler all
 * write into. init binds the widgets, setInitConfig shapes the form from appType and the userMode
 * argument, and setEvents attaches the listeners. The view callbacks setPersonalData,
 * setHeightWeight, setBMI and setAge fill the form. On save, onClick validates, copies fields into
 * patientData and then, by app type and mode, stores the record locally, sends it through an
 * RxJava server chain, registers a dependent patient or simply navigates.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.generalisedClasses.InitialiseMethodsInterface;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.io.BitmapsManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.views.CustomImageViewCircularShape;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.ErrorCodeException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.MySeekBar;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance serves as the presenter's view, the setup hooks, the text watcher for the three
 * measurement fields, the click listener and the radio-group listener; each shared handler
 * branches on the id of the view or group that fired.
 */
@RequiresPresenter(presenter = PersonalDataPresenter.class, viewId = "PERSONAL_DATA_VIEW")
public class PersonalDataFragment extends MVPFragment<PersonalDataPresenter>
        implements PersonalDataView, InitialiseMethodsInterface, TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Bundle key for the mode; newInstance and getInstance write it and onCreate reads it back.
     */
    private static final String ARG_USER_MODE = "userMode";
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * results carrying this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * REQUEST_CAMERA and SELECT_FILE tell the two picker results apart in onActivityResult, so
     * they must differ from each other and from the cropper's request code.
     */
    private static final int REQUEST_CAMERA = 888;
    private static final int SELECT_FILE = 777;

    public static String emailRegularExpression = "^[_A-Za-z0-9-\\+]+" +
            "(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+" + "(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$";
    private RadioGroup genderGroup, unitSystemGroup;
    /**
     * editTextHeightFeetOrCms holds centimetres in metric mode and feet in imperial mode;
     * editTextHeightInches is shown only in imperial mode, for the inches part.
     */
    private EditText editTextFirstName, editTextLastName, editTextWeight, editTextHeightFeetOrCms, editTextHeightInches, textViewBMI, editTextEmailId, editTextMainDiagnosis;
    private TextView textViewAge, textViewDateOfBirth, textViewHeightFeetCmsUnit, textViewHeightInchesUnit, textViewWeightUnit;
    private Button saveButton, cancelButton;
    private TableRow rowEmail;

    private Toolbar toolBar;
    private PersonalDataBehavior behavior;

    private PersonalDataPresenter personalDataPresenter;
    private TabletViewEventInterface eventInterface;

    /**
     * Root view kept so mode 6 can disable every input field under it through
     * ConstantsMethods.enableInputFields.
     */
    private View container;
    /**
     * Read from the arguments in onCreate and switched on by setInitConfig, setEvents, onClick and
     * navigateToNextView; a registration with a callback changes it to 4.
     */
    private int userMode;
    /**
     * Written by setEmailOfPatient: true after an empty email field, false after a valid address.
     */
    boolean blankEmail;

    /**
     * Set in onCreateView and read by setInitConfig and setHeightWeight for the unit labels.
     */
    @Nullable
    private Resources resources;

    /**
     * mYear, mMonth and mDay take today's date each time initiateDatePicker builds a dialog.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private ImageView selfie;
    private ImageView addImage;
    /**
     * Read once in onCreateView; onClick treats 1 and 2 separately, and setInitConfig treats 2
     * apart from every other value.
     */
    int appType;

    /**
     * Remembers the picker choice so onRequestPermissionsResult can start the same intent once the
     * permission is granted.
     */
    String userChoosenTask;
    /**
     * Camera output file; performCrop falls back to it when the camera result carries neither a
     * URI nor a thumbnail.
     */
    private Uri cameraFileUri;

    final int PIC_CROP = 999;
    CustomImageViewCircularShape patientPhoto, addPhoto;
    private MySeekBar bar;

    public PersonalDataFragment() {
        // Required empty public constructor.
    }

    /**
     * Only userMode goes into the arguments bundle, so it comes back in onCreate after the
     * fragment is re-created.
     */
    public static PersonalDataFragment newInstance(int headerTitle, int userMode) {
        PersonalDataFragment fragment = new PersonalDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a history entry by parsing the string form of
     * historyPiece.dataObject.data as the mode; text that is not an integer throws
     * NumberFormatException.
     */
    public static PersonalDataFragment getInstance(int headerTitle, HistoryPiece historyPiece) {
        PersonalDataFragment fragment = new PersonalDataFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, Integer.parseInt(historyPiece.dataObject.data.toString()));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static twin of the cancel branch in onClick: modes 1, 2 and 4 return to the patients view
     * and turn the bottom bar back on (setInitConfig turns it off in modes 2 and 4); every other
     * mode opens MY_AF_DATA_VIEW. The activity must be an AppCompatActivity for the first case.
     */
    public static void performOnCancel(Activity activity, int userMode, TabletViewEventInterface eventInterface) {
        switch (userMode) {
            case 1:
            case 2:
            case 4:
                eventInterface.onViewLoad(new Target("AF_PATIENTS_VIEW"));
                BottomBarFragment.enableBottomBar(((AppCompatActivity) activity), true);
                break;
            default:
                eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userMode stays 0, which matches no mode case in setInitConfig, the
        // save branch or navigateToNextView; only the default of the cancel branch handles it.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_personal_data, container, false);
        // The presenter, resources and appType are all set before super.onCreateView gets the
        // view, because the setup methods below read all three.
        personalDataPresenter = getPresenter();
        personalDataPresenter.setContext(this, getContext());
        resources = getActivity().getResources();
        appType = new AppInfo(getActivity()).getAppType();

        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException on attach; all navigation goes through this reference.
        this.eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void init(View view) {

        // Kept for setInitConfig, which disables every input under it in mode 6.
        this.container = view;
        toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
        editTextFirstName = (EditText) view.findViewById(R.id.firstName);
        editTextLastName = (EditText) view.findViewById(R.id.lastName);
        textViewAge = (TextView) view.findViewById(R.id.age);
        textViewDateOfBirth = (TextView) view.findViewById(R.id.dateOfBirth);
        editTextHeightFeetOrCms = (EditText) view.findViewById(R.id.heightFeet);
        editTextHeightInches = (EditText) view.findViewById(R.id.heightInches);
        textViewHeightFeetCmsUnit = (TextView) view.findViewById(R.id.heightFeetUnit);
        textViewHeightInchesUnit = (TextView) view.findViewById(R.id.heightInchesUnit);
        editTextWeight = (EditText) view.findViewById(R.id.weight);
        // The BMI view is an EditText in the layout, so it is cast as one.
        textViewBMI = (EditText) view.findViewById(R.id.bmi);
        editTextEmailId = (EditText) view.findViewById(R.id.edTxtEmailId);
        editTextMainDiagnosis = (EditText) view.findViewById(R.id.mainDiagnosis);
        saveButton = (Button) view.findViewById(R.id.savePersonalData);
        cancelButton = (Button) view.findViewById(R.id.cancelPersonalData);
        genderGroup = (RadioGroup) view.findViewById(R.id.genderGroup);
        unitSystemGroup = (RadioGroup) view.findViewById(R.id.unitSystemGroup);
        textViewHeightInchesUnit = (TextView) view.findViewById(R.id.heightInchesUnit);
        textViewHeightFeetCmsUnit = (TextView) view.findViewById(R.id.heightFeetUnit);
        textViewWeightUnit = (TextView) view.findViewById(R.id.weightUnit);
        rowEmail = (TableRow) view.findViewById(R.id.rowEmail);
        patientPhoto = (CustomImageViewCircularShape) view.findViewById(R.id.photo);
        addPhoto = (CustomImageViewCircularShape) view.findViewById(R.id.plusImage);
    }

    @Override
    public void initializeData() {
        // behavior supplies the header items that setDrawConfig reads, so it must be set before
        // setDrawConfig runs.
        behavior = PersonalDataBehavior.getInstance(getContext());
        personalDataPresenter.initializeUserInfo(getContext());
    }

    @Override
    public void setDrawConfig() {
        TopHeaderBar headerBar = new TopHeaderBar((AppCompatActivity) getActivity(),
                behavior.getTopHeaderBarItemList());
        // Header clicks hand the item's target to the host activity, which loads that view.
        headerBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setInitConfig() {
        // The form starts in metric mode: the inches field is filled with "0" and hidden, and
        // validate checks it only when unitSystem is false.
        personalDataPresenter.patientData.unitSystem = true;
        textViewHeightFeetCmsUnit.setText(resources.getString(R.string.height_unit));
        editTextHeightInches.setText("0");
        editTextHeightInches.setVisibility(View.INVISIBLE);
        textViewHeightInchesUnit.setVisibility(View.GONE);
        textViewWeightUnit.setText(resources.getString(R.string.weight_unit));
        // For app type 2 the email row is visible, and the mode decides which fields can be
        // edited, the save button label and whether the record is loaded from the database (modes
        // 3 to 6).
        if (appType == 2) {
            rowEmail.setVisibility(View.VISIBLE);
            switch (userMode) {
                case 1:
                    editTextMainDiagnosis.setEnabled(true);
                    saveButton.setText(resources.getString(R.string.create));
                    break;
                // Modes 2 and 4 switch the bottom bar off; the cancel branch and performOnCancel
                // switch it back on.
                case 2:
                    editTextMainDiagnosis.setEnabled(false);
                    saveButton.setText(getString(R.string.next));
                    BottomBarFragment.enableBottomBar(((AppCompatActivity) getContext()), false);
                    break;
                case 3:
                    editTextMainDiagnosis.setEnabled(true);
                    editTextEmailId.setEnabled(true);
                    personalDataPresenter.loadPersonalDataFromDB();
                    break;
                case 4:
                    editTextEmailId.setEnabled(false);
                    editTextMainDiagnosis.setEnabled(false);
                    personalDataPresenter.loadPersonalDataFromDB();
                    editTextMainDiagnosis.setEnabled(false);
                    saveButton.setText(getString(R.string.next));
                    BottomBarFragment.enableBottomBar(((AppCompatActivity) getContext()), false);
                    break;
                case 5:
                    editTextMainDiagnosis.setEnabled(true);
                    rowEmail.setVisibility(View.GONE);
                    personalDataPresenter.loadPersonalDataFromDB();
                    break;
                // Mode 6 is read-only: every input and both photo views are disabled, the button
                // reads "ok", and pressing it runs the cancel branch; setEvents also skips the
                // date-of-birth listener.
                case 6:
                    saveButton.setText(resources.getString(R.string.next));
                    personalDataPresenter.loadPersonalDataFromDB();
                    saveButton.setText(this.getString(R.string.ok));
                    ConstantsMethods.enableInputFields(container, false);
                    addPhoto.setEnabled(false);
                    patientPhoto.setEnabled(false);
                    break;
            }
        } else {
            rowEmail.setVisibility(View.GONE);
            editTextMainDiagnosis.setEnabled(false);
            switch (userMode) {
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                    editTextMainDiagnosis.setEnabled(false);
                    rowEmail.setVisibility(View.GONE);
                    personalDataPresenter.loadPersonalDataFromDB();
                    break;
            }
        }
        dismissProgress();
        editTextFirstName.requestFocus();
        // Clears the email field when patientData holds an address the regex rejects; a null
        // address is left as it is.
        if (personalDataPresenter.patientData.emailAddress != null && !personalDataPresenter.patientData.emailAddress.matches(emailRegularExpression)) {
            editTextEmailId.setText("");
        }

    }

    @Override
    public void setEvents() {
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // In mode 6 the date-of-birth view gets no click listener, so the picker cannot open.
        if (userMode != 6) {
            textViewDateOfBirth.setOnClickListener(this);
        }
        genderGroup.setOnCheckedChangeListener(this);
        unitSystemGroup.setOnCheckedChangeListener(this);
        // One watcher serves all three measurement fields: onTextChanged stores the parsed values
        // in the presenter and afterTextChanged asks it for a new BMI.
        editTextWeight.addTextChangedListener(this);
        editTextHeightInches.addTextChangedListener(this);
        editTextHeightFeetOrCms.addTextChangedListener(this);
        // The editor action on the last name opens the date picker and hides the keyboard;
        // returning false leaves the default action handling in place.
        editTextLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                textViewDateOfBirth.performClick();
                ConstantsMethods.hideKeyboard(getActivity());
                return false;
            }
        });

        addPhoto.setOnClickListener(this);
        patientPhoto.setOnClickListener(this);


    }

    @Override
    public void setPersonalData(Patient patientData) {
        // Copies a loaded patient into the widgets. mainDiagnosis, gender and savedUnitSystem are
        // compared with equals, so each must be non-null.
        editTextFirstName.setText(patientData.firstName);
        editTextLastName.setText(patientData.lastName);
        textViewDateOfBirth.setText(patientData.dateOfBirth);

        // A diagnosis stored as the literal text "null" leaves the field empty.
        if (!patientData.mainDiagnosis.equals("null")) {
            editTextMainDiagnosis.setText(patientData.mainDiagnosis);
        }
        editTextEmailId.setText(patientData.emailAddress);
        if (patientData.gender.equals("M")) {
            genderGroup.check(R.id.radMale);
        } else if (patientData.gender.equals("F")) {
            genderGroup.check(R.id.radFemale);
        }
        // Once setEvents has attached the listener, checking a radio button here also fires
        // onCheckedChanged, which sets unitSystem and calls convertUnitSystem.
        if (patientData.savedUnitSystem.equals("I")) {
            unitSystemGroup.check(R.id.imperial);
            personalDataPresenter.convertUnitSystem();
        } else if (patientData.savedUnitSystem.equals("M")) {
            unitSystemGroup.check(R.id.metric);
        }
        // The stored JPEG bytes are decoded through BitmapsManager for the round photo view.
        if (patientData.patientImage != null) {
            patientPhoto.setImageBitmap(BitmapsManager.getImage(patientData.patientImage));
        }
    }

    @Override
    public void setBMI(String bmi) {
        textViewBMI.setText(bmi);
    }

    @Override
    public void setAge(String strAge) {
        textViewAge.setText(strAge);
    }

    /**
     * True only while setHeightWeight writes converted values, so that onTextChanged does not copy
     * them back into the presenter's doubles.
     */
    private boolean conversionOn = false;

    @Override
    public void setHeightWeight(String heightFeetOrCms,
                                String heightInches, String weight) {
        // The listeners come off before any setText, so writing the fields neither triggers
        // calculateBMI nor overwrites dWeight and the height doubles with half-written text; they
        // are added back at the end.
        editTextHeightFeetOrCms.removeTextChangedListener(this);
        editTextHeightInches.removeTextChangedListener(this);
        editTextWeight.removeTextChangedListener(this);

        conversionOn = true;
        // Metric mode hides and clears the inches field and shows metric labels; imperial mode
        // shows the inches field and the feet and pounds labels.
        if (personalDataPresenter.patientData.unitSystem) {
            textViewHeightFeetCmsUnit.setText(resources.getString(R.string.height_unit));
            editTextHeightInches.setText("");
            editTextHeightInches.setVisibility(View.INVISIBLE);
            textViewHeightInchesUnit.setVisibility(View.GONE);
            textViewWeightUnit.setText(resources.getString(R.string.weight_unit));
        } else {
            textViewHeightFeetCmsUnit.setText(resources.getString(R.string.height_feet_unit));
            editTextHeightInches.setText(heightInches);
            editTextHeightInches.setVisibility(View.VISIBLE);
            textViewHeightInchesUnit.setVisibility(View.VISIBLE);
            editTextWeight.setText(weight);
            textViewWeightUnit.setText(resources.getString(R.string.weight_unit_pounds));
        }

        // A zero written as "0.00" or "0.0" leaves the field empty. Other values get commas turned
        // into dots, because Double.parseDouble in onTextChanged accepts only a dot; for example
        // "175,50" becomes "175.50". A comma zero such as "0,00" does not match the zero check and
        // is shown as "0.00".
        if (heightInches.equals("0.00") || heightInches.equals("0.0")) {
            editTextHeightInches.setText("");
        } else {
            heightInches = heightInches.replace(",", ".");
            editTextHeightInches.setText(heightInches);
        }
        if (heightFeetOrCms.equals("0.00") || heightFeetOrCms.equals("0.0")) {
            editTextHeightFeetOrCms.setText("");
        } else {
            heightFeetOrCms = heightFeetOrCms.replace(",", ".");
            editTextHeightFeetOrCms.setText(heightFeetOrCms);
        }
        if (weight.equals("0.00") || weight.equals("0.0")) {
            editTextWeight.setText("");
        } else {
            weight = weight.replace(",", ".");
            editTextWeight.setText(weight);
        }
        editTextHeightFeetOrCms.addTextChangedListener(this);
        editTextHeightInches.addTextChangedListener(this);
        editTextWeight.addTextChangedListener(this);
        conversionOn = false;
    }

    /**
     * The dialog opens on today's date, then updateDate moves it to 1 January 1950, and setMaxDate
     * keeps every date after today out of reach.
     */
    public void initiateDatePicker(final TextView myDateField) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so one is added for display and the
                        // month is padded to two digits while the day is not. For example, 5 March
                        // 1980 arrives as month 2 and is shown as "5/03/1980".
                        monthOfYear += 1;
                        String strMonth = String.valueOf(monthOfYear);
                        if (monthOfYear < 10) {
                            strMonth = "0" + strMonth;
                        }
                        myDateField.setText(dayOfMonth + "/" + (strMonth) + "/" + year);
                        Calendar calob = Calendar.getInstance();
                        // Calendar months are zero-based
                        calob.set(year, monthOfYear - 1, dayOfMonth);
                        // calob keeps the current time of day, so the Date sent to calculateAge is
                        // the picked day at the current time, formatted by MyDateFormatter.
                        Date convertedDate = new Date();
                        convertedDate.setTime(calob.getTimeInMillis());
                        personalDataPresenter.calculateAge(MyDateFormatter.getBirthDateFormat(convertedDate));
                        // Focus moves on to the height field and the keyboard opens, following the
                        // order of entry.
                        editTextHeightFeetOrCms.requestFocus();
                        ConstantsMethods.showKeyboard(getActivity());
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.getDatePicker().updateDate(1950, 0, 1);
        datePickerDialog.show();
    }

    /**
     * Checks first name, last name, birth date, height and gender in that order and shows only the
     * first failure in a dialog. For example, with both names empty only the first-name message
     * appears. Returns true only when every check passes; weight, email and diagnosis are not
     * checked here.
     */
    private boolean validate() {
        String msg = "";
        boolean result = false;
        if (editTextFirstName.getText().length() < 1) {
            msg = "First name cannot be empty";
        } else if (editTextLastName.getText().length() < 1) {
            msg = "Last name cannot be empty";
        } else if (textViewDateOfBirth.getText().length() < 1) {
            msg = "Select date of birth";
        } else if (editTextHeightFeetOrCms.getText().length() < 1 ||
                (personalDataPresenter.patientData.unitSystem ? false : (editTextHeightInches.getText().length() < 1))) {
            msg = "Height cannot be empty";
        } else if (genderGroup.getCheckedRadioButtonId() == -1) {
            msg = "Select gender";
        } else {
            result = true;
        }
        if (msg.length() > 0) {
            ConstantsMethods.showOkButtonDialog(getContext(), msg);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dateOfBirth) {
            initiateDatePicker((TextView) v);
        } else if (id == R.id.savePersonalData) {
            // First and last name are copied for every app type; the other fields are copied only
            // in the branches below.
            if (validate()) {
                personalDataPresenter.patientData.firstName = editTextFirstName.getText().toString();
                personalDataPresenter.patientData.lastName = editTextLastName.getText().toString();
                // App type 1 stores the record locally, then uploads it if a user is logged in,
                // otherwise shows the login prompt unless it was turned off, and otherwise goes
                // straight to the next view.
                switch (appType) {
                    case 1:
                        personalDataPresenter.patientData.emailAddress = personalDataPresenter.patientInfo.emailAddress;
                        saveToDatabase();
                        if (getPresenter().isLoggedIn(getContext())) {
                            savePersonalDataOnServer(null);
                        } else if (!getPresenter().dontShowLoginAgain(getContext())) {
                            showLogInMsg(getContext(), eventInterface);
                        } else {
                            navigateToNextView();
                        }
                        break;
                    case 2:
                        switch (userMode) {
                            // setEmailOfPatient returns true for an empty field or a valid
                            // address. Diagnosis and birth date are copied, a blank field sets the
                            // email to "", and the registration without a callback ends in the
                            // photo upload or navigation.
                            case 1:
                                if (setEmailOfPatient(true)) {
                                    personalDataPresenter.patientData.mainDiagnosis = editTextMainDiagnosis.getText().toString();
                                    personalDataPresenter.patientData.dateOfBirth = textViewDateOfBirth.getText().toString();
                                    if (blankEmail) {
                                        personalDataPresenter.patientData.emailAddress = "";
                                        registerDependentPatient(null);
                                    } else {
                                        registerDependentPatient(null);
                                    }
                                }
                                break;
                            case 2:
                                // An invalid, non-empty email stops creation here too.
                                if (!setEmailOfPatient(true))
                                    break;
                                // After registration, registerDependentPatient sets userMode to 4
                                // before calling this callback, so MY_FURTHER_INFO receives "4".
                                registerDependentPatient(new Callback<Void, Void>() {
                                    @Override
                                    public Void callback(Void input) {
                                        // CURRENT_PAGE is reset to 0 and then incremented, so it
                                        // ends at 1.
                                        ConstantsPaths.CURRENT_PAGE = 0;
                                        ConstantsPaths.CURRENT_PAGE++;
                                        eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                                        return null;
                                    }
                                });
                                break;
                            // Mode 3 passes the logged-in user's email to the server save; that
                            // non-null address is what lets changeEmailAddress run.
                            case 3:
                                personalDataPresenter.patientData.mainDiagnosis = editTextMainDiagnosis.getText().toString();
                                personalDataPresenter.patientData.emailAddress = personalDataPresenter.patientInfo.emailAddress;
                                saveToDatabase();
                                savePersonalDataOnServer(personalDataPresenter.loginUser.emailAddress);
                                break;
                            // Mode 4 saves only to the local database and then opens
                            // MY_FURTHER_INFO with page 1.
                            case 4:
                                personalDataPresenter.patientData.emailAddress = personalDataPresenter.patientInfo.emailAddress;
                                saveToDatabase();
                                ConstantsPaths.CURRENT_PAGE = 0;
                                ConstantsPaths.CURRENT_PAGE++;
                                eventInterface.onViewLoad(new Target("MY_FURTHER_INFO", String.valueOf(userMode)));
                                break;
                            // Mode 5 saves locally and on the server with a null login email, so
                            // the email-change step passes straight through.
                            case 5:
                                personalDataPresenter.patientData.emailAddress = personalDataPresenter.patientInfo.emailAddress;
                                saveToDatabase();
                                savePersonalDataOnServer(null);
                                break;
                            // In mode 6 saving acts as cancel, and the cancel branch's default
                            // opens MY_AF_DATA_VIEW.
                            case 6:
                                cancelButton.performClick();
                                break;
                        }
                        break;
                }
            }
        } else if (id == R.id.cancelPersonalData) {
            // Same routing as performOnCancel, using this fragment's activity.
            switch (userMode) {
                case 1:
                case 2:
                case 4:
                    eventInterface.onViewLoad(new Target("AF_PATIENTS_VIEW"));
                    BottomBarFragment.enableBottomBar(((AppCompatActivity) getActivity()), true);
                    break;
                case 3:
                case 5:
                default:
                    eventInterface.onViewLoad(new Target("MY_AF_DATA_VIEW"));
                    break;
            }
        } else if (id == R.id.plusImage || id == R.id.photo) {
            selectImage();
        }
    }

    @Override
    public void setLoginRegistrationPopOver() {

    }

    /**
     * Each of the three buttons stores the "don't show again" checkbox through
     * AfDataPresenter.setLoginDialogDontShow, which dontShowLoginAgain reads on the next save.
     * Login and register open their own views and "not now" goes on to navigateToNextView.
     * Cancelling the dialog only dismisses it, without storing the checkbox.
     */
    public void showLogInMsg(Context context, TabletViewEventInterface eventInterface) {
        AfDataPresenter afDataPresenter = new AfDataPresenter();
        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle(context.getString(R.string.login));
        alertDialog.setMessage(context.getString(R.string.notLoggedInMsg));
        alertDialog.setCheckBoxText(context.getString(R.string.dontShowThisAgain));

        alertDialog.addButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                eventInterface.onViewLoad(new Target("USER_LOGIN"));
            }
        });

        alertDialog.addButton(context.getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                eventInterface.onViewLoad(new Target("USER_REGISTRATION"));
            }
        });

        alertDialog.addButton(context.getString(R.string.notNow), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                navigateToNextView();
            }
        });

        alertDialog.show();
    }

    /**
     * The chain starts from the logged-in user's email and shows a progress dialog on subscribe,
     * removed when the chain terminates. The presenter's transformer registers the patient; the
     * returned dataObject becomes the patient's email, and access level 1 is set before the record
     * is saved.
     */
    private void registerDependentPatient(final Callback<Void, Void> callback) {
        Single.just(personalDataPresenter.loginUser.emailAddress)
                .doOnSubscribe(disposable -> showProgress(null, getString(R.string.registering)))
                .doAfterTerminate(() -> MVPFragment.dismissProgress())
                .compose(personalDataPresenter.registerDependentPatient(getContext(), personalDataPresenter.patientData))
                .map((WsResponse<String> response) -> {
                    personalDataPresenter.patientData.emailAddress = response.dataObject;
                    personalDataPresenter.patientData.accessLevel = 1;
                    editTextEmailId.setText(personalDataPresenter.patientData.emailAddress);
                    return personalDataPresenter.patientData;
                })
                .observeOn(Schedulers.io())
                .compose(personalDataPresenter.savePersonalDataObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Patient response) -> ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.patientRegisteredSuccessfully), dialog -> {
                    dialog.dismiss();
                    // With a callback (mode 2) the mode becomes 4 before the callback runs.
                    // Without one, the photo is uploaded first when it has changed and navigation
                    // follows.
                    if (callback != null) {
                        userMode = 4;
                        callback.callback(null);
                    } else {
                        if (imageChanged) {
                            // A successful response is fed in so savePhotoDataOnServer goes on to
                            // the upload; the navigation waits for it.
                            Single.just(new WsResponse<String>(true, -1, ""))
                                    .compose(savePhotoDataOnServer())
                                    .subscribe((WsResponse<String> photoResponse) -> {
                                        // Navigation happens only when the upload reports success;
                                        // otherwise its message is shown in a dialog.
                                        if (photoResponse.result) {
                                            navigateToNextView();
                                        } else {
                                            ConstantsMethods.showOkButtonDialog(getContext(), photoResponse.message);
                                        }
                                    }, error -> ConstantsMethods.handleException(error, getContext()));
                        } else {
                            navigateToNextView();
                        }
                    }
                }), error -> ConstantsMethods.handleException(error, getContext()));


    }

    private void saveToDatabase() {
        personalDataPresenter.savePersonalDataToDB(getContext(), personalDataPresenter.patientData);
    }

    /**
     * For an empty field the argument comes back unchanged (callers pass true) and blankEmail is
     * set. Otherwise the regex result is returned: a match stores the address and clears
     * blankEmail, while a mismatch shows a toast and leaves patientData's email and blankEmail as
     * they were. For example, "bob@mail" returns false.
     */
    private boolean setEmailOfPatient(boolean validation) {
        if (editTextEmailId.getText().toString().equals("")) {
            blankEmail = true;
            return validation;
        } else {
            validation = editTextEmailId.getText().toString().matches(emailRegularExpression);
            if (validation) {
                personalDataPresenter.patientData.emailAddress = editTextEmailId.getText().toString();
                blankEmail = false;
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
            }
        }
        return validation;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Gender is stored as "M" or "F", the same letters setPersonalData maps back to buttons.
        int groupId = group.getId();
        if (groupId == R.id.genderGroup) {
            if (checkedId == R.id.radMale) {
                personalDataPresenter.patientData.gender = "M";
            } else if (checkedId == R.id.radFemale) {
                personalDataPresenter.patientData.gender = "F";
            }
        } else if (groupId == R.id.unitSystemGroup) {
            // setHeightWeight picks labels and field visibility from patientData.unitSystem, so
            // the flag is written before convertUnitSystem is called.
            if (checkedId == R.id.metric) {
                personalDataPresenter.patientData.unitSystem = true;
                personalDataPresenter.convertUnitSystem();
            } else if (checkedId == R.id.imperial) {
                personalDataPresenter.patientData.unitSystem = false;
                personalDataPresenter.convertUnitSystem();
            }
        }
    }


    /**
     * Required by TextWatcher; nothing is done before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // On any change of any watched field, all three fields are parsed again. Empty text and a
        // lone "." are skipped before Double.parseDouble, so clearing a field leaves the
        // presenter's last value in place; for example, after deleting "70" from the weight field,
        // dWeight stays 70.
        if (!conversionOn) {
            if (!editTextWeight.getText().toString().equals("") &&
                    !editTextWeight.getText().toString().trim().equals(".")) {
                personalDataPresenter.dWeight = Double.parseDouble(editTextWeight.getText().toString());
            }
            if (!editTextHeightFeetOrCms.getText().toString().equals("") &&
                    !editTextHeightFeetOrCms.getText().toString().trim().equals(".")) {
                personalDataPresenter.dHeightFeetOrCms = Double.parseDouble(editTextHeightFeetOrCms.getText().toString());
            }
            if (!editTextHeightInches.getText().toString().equals("") &&
                    !editTextHeightInches.getText().toString().trim().equals(".")) {
                personalDataPresenter.dHeightInches = Double.parseDouble(editTextHeightInches.getText().toString());
            }
        }
    }

    /**
     * BMI is recalculated once weight has text and at least one height field has text. Because
     * setInitConfig puts "0" in the hidden inches field, typing a weight of "70" triggers
     * calculateBMI even while the height field is still empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if ((editTextHeightFeetOrCms.getText().toString().length() > 0 ||
                editTextHeightInches.getText().toString().length() > 0) &&
                editTextWeight.getText().length() > 0) {
            personalDataPresenter.calculateBMI();
        }
    }

    /**
     * A failed response becomes an ErrorCodeException, which skips the later steps. On success the
     * presenter replaces the guest user, given the email held in patientData and the email typed
     * in the field, and the original result and message are passed on as a pair.
     */
    private SingleTransformer<WsResponse<Patient>, Pair<Boolean, String>> replaceGuestUser() {
        return source -> source.flatMap(response -> {
            if (!response.result)
                return Single.error(new ErrorCodeException(response.resultCode, response.message));

            return getPresenter().replaceGuestUserTo(
                    personalDataPresenter.patientData.emailAddress, editTextEmailId.getText().toString())
                    .map(b -> new Pair<>(response.result, response.message));
        });
    }

    /**
     * Turns a failed upload response into an ErrorCodeException; on success the local record is
     * marked synced and the response's result and message go on as a pair.
     */
    private SingleTransformer<WsResponse<String>, Pair<Boolean, String>> markPersonalDataSynced() {
        return source -> source.flatMap(response -> {
            if (!response.result)
                return Single.error(new ErrorCodeException(response.resultCode, response.message));

            return Single.just(personalDataPresenter.patientData)
                    .compose(getPresenter().markPersonalDataSynced())
                    .map(b -> new Pair<>(response.result, response.message));
        });
    }

    private void savePersonalDataOnServer(@Nullable String loginUserEmail) {

        // Steps run in this order: save the data, upload the photo, mark the local record as
        // synced, then change the email address. Later steps either pass a failed response through
        // or turn it into an ErrorCodeException, so a failure skips the remaining steps and ends
        // in the toast or in handleException. navigateToNextView runs only when the final pair
        // reports success. The email change and the result run on the main thread, whose Looper
        // their ResultReceiver and dialogs need.
        Single.just(personalDataPresenter.patientData)
                .compose(personalDataPresenter.savePersonalData(loginUserEmail))
                .compose(savePhotoDataOnServer())
                .compose(markPersonalDataSynced())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(changeEmailAddress(loginUserEmail))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showProgress(null, getString(R.string.savingData)))
                .doAfterTerminate(() -> MVPFragment.dismissProgress())
                .subscribe((Pair<Boolean, String> responsePair) -> {
                    // A pair whose first value is false shows its message as a toast. The
                    // pass-through cases of changeEmailAddress return (true, ""), so they lead to
                    // navigateToNextView.
                    if (!responsePair.first)
                        ConstantsMethods.showToast(getContext(), responsePair.second);
                    else
                        navigateToNextView();
                }, error -> ConstantsMethods.handleException(error, getContext()));

    }

    private SingleTransformer<Pair<Boolean, String>, Pair<Boolean, String>> changeEmailAddress(String loginUserEmail) {
        return source -> source.flatMap(responsePairs -> {
            if (loginUserEmail != null) {
                if (editTextEmailId.getText().length() > 0 &&
                        !personalDataPresenter.patientData.emailAddress.equals(editTextEmailId.getText().toString())) {

                    return Single.just(personalDataPresenter.patientData)
                            .flatMap(patient -> {
                                if (editTextEmailId.getText().toString().matches(emailRegularExpression))
                                    return Single.just(patient);
                                return Single.error(new ErrorCodeException(-1, getString(R.string.invalidEmailAddress)));
                            })
                            .compose(getPresenter().changeEmailId(editTextEmailId.getText().toString(),
                                    personalDataPresenter.patientData.emailAddress, loginUserEmail))
                            .observeOn(Schedulers.io())
                            .compose(replaceGuestUser())
                            .map(pairs -> {
                                // After the server change and the guest replacement, the typed
                                // address is recorded as the active patient.
                                AfDataPresenter.setActivePatient(getActivity(), editTextEmailId.getText().toString());
                                return pairs;
                            });
                } else {
                    return Single.just(new Pair<>(true, ""));
                }
            }
            return Single.just(new Pair<>(true, ""));
        });
    }

    /**
     * Modes 1, 3 and 6 open the episodes view for a dependent patient and the health-today view
     * otherwise; modes 2, 4 and 5 always open the health-today view. Any other mode, such as 0,
     * goes nowhere.
     */
    private void navigateToNextView() {
        switch (userMode) {
            case 1:
            case 3:
            case 6:
                if (getPresenter().patientInfo.isDependent()) {
                    eventInterface.onViewLoad(new Target("AF_EPISODES_VIEW", new String[]{"", String.valueOf(userMode)}));
                } else {
                    eventInterface.onViewLoad(new Target("MY_HEALTH_TODAY", String.valueOf(userMode)));
                }
                break;
            case 2:
            case 4:
            case 5:
                eventInterface.onViewLoad(new Target("MY_HEALTH_TODAY", String.valueOf(userMode)));
                break;
        }
    }

    /**
     * The chosen item is found by comparing its label text, so the labels in items and the
     * comparisons must stay the same. The permission check runs before the choice is read, for
     * Cancel as well; when it returns false, the intent waits for onRequestPermissionsResult.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                boolean result = isStoragePermissionGranted();
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Gallery")) {
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a uniquely named temp JPEG in the app's external pictures folder and passes its URI
     * as EXTRA_OUTPUT, so the camera writes the full image there. An IOException is logged and the
     * camera is not started.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";

            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);
            cameraFileUri = Uri.fromFile(image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a chooser for any app that can return an image via ACTION_GET_CONTENT.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Acts only on this fragment's request code with a non-empty result whose first entry is
     * granted, then starts whichever picker userChoosenTask names.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (userChoosenTask.equals("Take Photo"))
                    cameraIntent();
                else if (userChoosenTask.equals("Choose from Gallery"))
                    galleryIntent();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Camera and gallery images both go to the cropper, and
     * the cropped image becomes the profile photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper's result carries the URI of the cropped image or the error.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // load the cropped image on success
                if (resultCode == Activity.RESULT_OK) {
                    setImageOnProfile(result.getUri());

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the image, stores it in patientData as JPEG bytes at quality 50 and sets imageChanged,
     * which later server steps pass to savePhotoToServer; the view gets a copy scaled to 200 by
     * 200. If getBitmap throws, bm stays null, the photo view is cleared, and patientImage and
     * imageChanged keep their earlier values.
     */
    private void setImageOnProfile(Uri uri) {
        showProgress(null, getString(R.string.preparingImageForUpload));
        Bitmap bm = null;
        try {
            bm = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), uri);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            personalDataPresenter.patientData.patientImage = bytes.toByteArray();
            imageChanged = true;
            // The JPEG bytes are written to a file on external storage named after the current
            // time, and the file is deleted again; write failures are only logged.
            File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            bm = BitmapsManager.decodeScaledSampleBitmap(getResources(), bm, 200, 200);

            try {
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
                f.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        patientPhoto.setImageBitmap(bm);
        dismissProgress();
    }


    /**
     * Gallery results go to the cropper through performCrop.
     */
    private void onSelectFromGalleryResult(Intent data) {

        performCrop(data);
    }

    /**
     * Camera results take the same crop path as gallery results.
     */
    private void onCaptureImageResult(Intent data) {
        performCrop(data);
    }

    /**
     * The URI comes from the intent's data (gallery), else from a thumbnail bitmap in the "data"
     * extra saved through getImageUri, else from cameraFileUri, which is also used when the intent
     * is null. Passing this fragment to start makes the crop result return to onActivityResult
     * here.
     */
    private void performCrop(Intent data) {
        Uri uri;
        if (data != null) {
            uri = data.getData();
            if (uri == null) {
                Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                uri = bitmap != null ? getImageUri(getContext(), bitmap) : cameraFileUri;
            }
        } else {
            uri = cameraFileUri;
        }

        CropImage.activity(uri).start(getContext(), this);
    }

    /**
     * Saves the bitmap into the MediaStore under the title "Title" and returns its content URI; if
     * insertImage returns null, Uri.parse throws.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Set only by setImageOnProfile; registerDependentPatient and savePhotoDataOnServer read it to
     * decide on the photo upload.
     */
    private boolean imageChanged = false;

    /**
     * Below API 23 the permission counts as granted. Otherwise it checks WRITE_EXTERNAL_STORAGE
     * and, if that is missing, requests READ_EXTERNAL_STORAGE, first behind an empty-message
     * dialog when a rationale should be shown, and returns false so the caller waits for the
     * result.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("p", "Permission is granted");
                return true;
            } else {

                Log.v("p", "Permission is revoked");
                if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ConstantsMethods.showOkButtonDialog(getContext(), "", new Callback<Void, DialogInterface>() {
                        @Override
                        public Void callback(DialogInterface input) {
                            input.dismiss();
                            if (Build.VERSION.SDK_INT >= 23) {
                                getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                            return null;
                        }
                    });
                } else {
                    getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("p", "Permission is granted");
            return true;
        }
    }

    /**
     * A failed response passes through unchanged. A successful one is replaced by the presenter's
     * photo upload result, with its own progress message, and the presenter is told whether the
     * image changed.
     */
    private SingleTransformer<WsResponse<String>, WsResponse<String>> savePhotoDataOnServer() {
        return source -> source.flatMap(response -> {
            if (response.result) {
                return Single.just(personalDataPresenter.patientData)
                        .compose(personalDataPresenter.savePhotoToServer(imageChanged))
                        .doOnSubscribe(disposable -> showProgress(null,
                                getString(R.string.pleaseWaitSavingImage)))
                        .doAfterTerminate(() -> MVPFragment.dismissProgress());
            } else {
                return Single.just(response);
            }
        });
    }

    /**
     * Required by PersonalDataView; nothing to toggle in this form.
     */
    @Override
    public void toggleMainDiagnosis() {
    }

    /**
     * Stores the mode together with patientInfo's email in the history entry; getInstance later
     * parses the entry's data back as the mode.
     */
    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = super.saveHistory();
        historyPiece.dataObject = new HistoryDataObject(userMode, getPresenter().patientInfo.emailAddress);
        return historyPiece;
    }

    /**
     * Required by PersonalDataView; the photo is set in setPersonalData and setImageOnProfile
     * instead.
     */
    @Override
    public void setPhotoToImageView() {

    }
}
