/*
 * Links the personal-data screen, the local personal-data store and the SOAP personal-data service
 * for the active patient. setContext must run first, because it supplies the view, the database
 * manager and the context that the later methods use. Values are stored in metric units. Loading
 * copies them into the working height and weight fields, converts them for display when the saved
 * system is "I", and then derives BMI and age. Saving turns the working fields back into metric
 * values. Server calls wrap a ResultReceiver in an Rx Single, an Observable or a callback, and
 * database work in the Rx chains runs on the io scheduler.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.af_patients.CustomException;
import com.obvetix.catchme.catchme_common.af_patients.ErrorCodeException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.manage_patients.ManagePatientsWsManager;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataPresenter extends AfDataPresenter {
    private PersonalDataBaseManager dbManager;
    private PersonalDataView personalDataView;
    Context myContext;
    /**
     * Working height. It holds centimetres while metric is shown, or the feet part while imperial
     * is shown, in which case dHeightInches holds the remaining inches.
     */
    double dHeightFeetOrCms;
    double dHeightInches;
    /**
     * Working weight in the units currently shown. Imperial values are divided by 2.2046 to return
     * to metric.
     */
    double dWeight;
    boolean savedStatus;
    HeightConverter heightConverter;
    /**
     * Patient being edited. unitSystem is true for metric and false for imperial, and
     * savedUnitSystem records the same choice as "M" or "I".
     */
    Patient patientData;

    /**
     * Parses the "Details" array into patients keyed by USER_NAME, reading HEIGHT and WEIGHT from
     * strings and ACCESS_TYPE as an int.
     */
    public static HashMap<String, Patient> extractDataFromWsResponse(String wsResponse) {
        HashMap<String, Patient> patientHashMap = new HashMap<>();
        try {
            JSONArray detailsJSONArray = new JSONObject(wsResponse).getJSONArray("Details");
            for (int i = 0; i < detailsJSONArray.length(); i++) {
                JSONObject dataObject = detailsJSONArray.getJSONObject(i);

                Patient patient = new Patient();
                patient.emailAddress = dataObject.getString("USER_NAME");
                patient.firstName = dataObject.getString("FIRST_NAME");
                patient.lastName = dataObject.getString("LAST_NAME");
                patient.gender = dataObject.getString("GENDER");
                // A non-numeric HEIGHT or WEIGHT string throws NumberFormatException, which the
                // JSONException catch below does not handle.
                patient.heightInCenti = Double.valueOf(dataObject.getString("HEIGHT"));
                patient.weight = Double.valueOf(dataObject.getString("WEIGHT"));
                patient.mainDiagnosis = dataObject.getString("MAIN_DIAGNOSIS");
                patient.savedUnitSystem = dataObject.getString("IMPERIAL_METRIC");
                patient.syncTimeStamp = dataObject.getString("TIMESTAMP");
                patient.ownerEmailAddress = dataObject.getString("OWNER_NAME");
                patient.accessLevel = dataObject.getInt("ACCESS_TYPE");

                // If two entries share a USER_NAME, the later one replaces the earlier one.
                patientHashMap.put(patient.emailAddress, patient);
            }
        } catch (JSONException e) {
            // On a JSON error, the entries parsed before the failure are still returned. A
            // response with no "Details" gives an empty map.
            e.printStackTrace();
        }
        return patientHashMap;
    }

    /**
     * Must be called before any database, view or server method, since dbManager, personalDataView
     * and myContext are null until then.
     */
    public void setContext(PersonalDataView personalDataView, Context context) {
        this.personalDataView = personalDataView;
        dbManager = PersonalDataBaseManager.getInstance(context);
        myContext = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        patientData = new Patient();
    }

    @Deprecated
    public long savePersonalDataToDB(Context context, final Patient patient) {
        // Converts the working fields into patientData's metric values before the insert.
        setMetricSystem();
        long l = dbManager.insertPersonalData(patient.emailAddress, patient);
        return l;
    }

    /**
     * Inserts each patient on the io scheduler, marks its address as the active patient, and then
     * emits the same patient.
     */
    public SingleTransformer<Patient, Patient> savePersonalDataObservable() {
        return patient -> patient.flatMap(patient1 -> {
            return Single.<Patient>create(e -> {
                dbManager.insertPersonalData(patient1.emailAddress, patient1);
                AfDataPresenter.setActivePatient(myContext, patient1.emailAddress);

                e.onSuccess(patient1);
            }).subscribeOn(Schedulers.io());
        });
    }

    public void setDataStatus(Context context, int status) {
        DataStatusDbManager dataStatusDbManager = new DataStatusDbManager(context);
        DataStatusProfile dataStatusProfile = new DataStatusProfile();
        // A new, empty DataStatusProfile is saved with the given status.
        dataStatusDbManager.save(status, dataStatusProfile);
    }

    /**
     * Reads the active patient's record off the main thread and delivers it on the main thread, so
     * the view calls below run on the UI thread. Failures go to the shared exception handler.
     */
    public void loadPersonalDataFromDB() {
        Single.just(patientInfo.emailAddress)
                .compose(getPersonalDataObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(patient -> {
                    patientData = patient;

                    personalDataView.setPersonalData(this.patientData);

                    onPersonalDataLoad();
                }, e -> {
                    ConstantsMethods.handleException(e, myContext);
                });
    }

    private void onPersonalDataLoad() {
        // The stored values are metric, so the working fields start as centimetres and kilograms
        // with no inches part.
        dHeightFeetOrCms = patientData.heightInCenti;
        dHeightInches = 0;
        dWeight = patientData.weight;

        String ht = "";
        String wt = "";

        // For "I", the flag is set to imperial first, so convertUnitSystem takes its
        // centimetre-to-imperial branch and fills the view itself.
        if ("I".equals(patientData.savedUnitSystem)) {
            patientData.unitSystem = false;
            convertUnitSystem();
        } else {
            patientData.unitSystem = true;

            // Metric height is shown with two decimals. For example, 172.456 cm becomes "172.46".
            ht = String.format("%.2f", dHeightFeetOrCms);
            wt = String.valueOf(dWeight);

            personalDataView.setHeightWeight(ht, "", wt);
        }

        // BMI and age come last because they read the working fields and patientData that the
        // branches above set.
        calculateBMI();
        calculateAge(patientData.dateOfBirth);
    }

    public SingleTransformer<String, Patient> getPersonalDataObservable() {
        // Looks up each email address in the local store on the io scheduler and emits the stored
        // Patient.
        return emailAddress -> emailAddress.flatMap(emailAddressConverted -> {
            return Single.create((SingleOnSubscribe<Patient>) e -> {
                Patient patient = dbManager.getPersonalData(emailAddressConverted);
                e.onSuccess(patient);
            }).subscribeOn(Schedulers.io());
        });
    }

    // START: Convert Metric Unit System
    private void setMetricSystem() {
        if (heightConverter == null)
            heightConverter = new HeightConverter();

        // Imperial working values are combined from feet and inches into centimetres, and the
        // weight is divided by 2.2046. For example, 154 becomes about 69.85. Metric values are
        // copied as they are.
        if (!patientData.unitSystem) {
            patientData.heightInCenti = Double.parseDouble(heightConverter.convertInchesToCenti(dHeightInches, dHeightFeetOrCms));
            patientData.weight = dWeight / (2.2046);
            patientData.savedUnitSystem = "I";
        } else {
            patientData.heightInCenti = dHeightFeetOrCms;
            patientData.weight = dWeight;
            patientData.savedUnitSystem = "M";
        }
    }
    // END: Convert Metric Unit System

    // START: Unit System Switch Conversion
    public void convertUnitSystem() {
        if (heightConverter == null)
            heightConverter = new HeightConverter();

        String ht = "";
        String inches = "";

        if (patientData.unitSystem) {
            // From Inches to Centi
            patientData.savedUnitSystem = "M";
            // Imperial to metric: feet and inches become one centimetre value, so the inches field
            // is reset to 0.
            ht = heightConverter.convertInchesToCenti(dHeightInches, dHeightFeetOrCms);
            dHeightFeetOrCms = Double.parseDouble(ht);
            dHeightInches = 0;
            dWeight = dWeight / (2.2046);
            inches = "0";
        } else {
            // From Centi to Inches
            patientData.savedUnitSystem = "I";
            // The converter returns two parts joined by "#". The first becomes the feet field and
            // the second the inches field.
            String strArray[] = heightConverter.convertCentiToInches(dHeightFeetOrCms).split("#");
            dHeightFeetOrCms = Double.parseDouble(strArray[0]);
            dHeightInches = Double.parseDouble(strArray[1]);

            ht = strArray[0];
            inches = String.format("%.2f", dHeightInches);
            // Metric to imperial multiplies by 2.2046. For example, 70 becomes 154.322.
            dWeight = dWeight * (2.2046);
        }
        String wt = String.valueOf(dWeight);

        personalDataView.setHeightWeight(ht, inches, wt);
    }
    // END: Unit System Switch Conversion

    // START: Calculate BMI
    public void calculateBMI() {
        if (heightConverter == null)
            heightConverter = new HeightConverter();

        double heightCms = dHeightFeetOrCms;
        double kgWeight = dWeight;


        if (!patientData.unitSystem) {
            String heightCmsStr = heightConverter.convertInchesToCenti(dHeightInches, dHeightFeetOrCms);
            heightCms = Double.parseDouble(heightCmsStr);
            kgWeight = kgWeight / (2.2046);
        }

        BmiCalculator bmiCalculator = new BmiCalculator();
        patientData.bmi = bmiCalculator.getBmi(heightCms, kgWeight);
        String BmiValue = String.valueOf(patientData.bmi);

        // String.valueOf of a double prints these two special values as "NaN" and "Infinity", so a
        // result that is not a finite number clears the BMI field instead of being shown.
        if (BmiValue.equals("NaN") || BmiValue.equals("Infinity")) {
            personalDataView.setBMI("");
            return;
        }

        personalDataView.setBMI(BmiValue);
    }

    // START: Calculate Age
    public void calculateAge(String dob) {
        if (dob == null)
            return;

        patientData.dateOfBirth = dob;

        AgeCalculator ageCalculator = new AgeCalculator();

        String ageYears = String.valueOf(ageCalculator.calculateAge(dob).getYears());

        personalDataView.setAge(ageYears);}

    /**
     * Emits success for every result code 1 with a bundle, even when the server's result flag is
     * false, so callers must check it. new Handler() needs a Looper on the subscribing thread,
     * because no scheduler is set.
     */
    public SingleTransformer<Patient, WsResponse<String>> savePersonalData(@Nullable String ownerEmailAddress) {
        // The service call carries the active patient's address from patientInfo, while the
        // patient data and owner come from the stream and the argument.
        return patient -> patient.flatMap(patientData -> Single.create(e -> PersonalDataWSManager.send(myContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<String> wsResponse = WsResponse.init(json);
                    e.onSuccess(wsResponse);
                } else {
                    WsResponse<String> errorWsResponse = WsResponse.initOnFailed(myContext, resultData);
                    e.onError(new ErrorCodeException(errorWsResponse.resultCode, errorWsResponse.message));
                }
            }
        }, patientInfo.emailAddress, ownerEmailAddress, patientData)));
    }

    /**
     * A success code with a bundle produces a response whose dataObject is the entry for the
     * requested address. That value is null when the result flag is false or the address is
     * absent. Other codes produce a failure response through the same callback instead of an
     * exception.
     */
    public void fetchPersonalData(String personalEmailAddress, final Callback<Void, WsResponse<Patient>> callback) throws NoInternetConnectionException {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<Patient> patientWsResponse = WsResponse.init(json);
                    if (patientWsResponse.result) {
                        HashMap<String, Patient> patientHashMap = extractDataFromWsResponse(json);
                        patientWsResponse.dataObject = patientHashMap.get(personalEmailAddress);
                    }
                    callback.callback(patientWsResponse);
                } else {
                    WsResponse<Patient> errorWsResponse = WsResponse.initOnFailed(myContext, resultData);
                    callback.callback(errorWsResponse);
                }
            }
        };
        PersonalDataWSManager.getPersonalData(myContext, resultReceiver, personalEmailAddress);
    }

    /**
     * Fetches the active patient's record and stores it under that address on a background task.
     * The callback runs on the main thread after the insert, and only when the fetch result is
     * true.
     */
    public void syncPersonalInfo(final Callback callback) throws NoInternetConnectionException {

        fetchPersonalData(patientInfo.emailAddress, new Callback<Void, WsResponse<Patient>>() {
            @Override
            public Void callback(final WsResponse<Patient> wsResponse) {
                if (wsResponse.result) {
                    new AsyncTask<Patient, Void, Patient>() {
                        @Override
                        protected Patient doInBackground(Patient... patients) {
                            dbManager.insertPersonalData(patientInfo.emailAddress, patients[0]);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Patient patient) {
                            callback.callback(null);
                            super.onPostExecute(patient);
                        }
                    }.execute(wsResponse.dataObject);
                }
                return null;
            }
        });
    }

    /**
     * Calls the same service as fetchPersonalData but keeps every parsed patient. It parses even
     * when the result flag is false, in which case the map is usually empty.
     */
    public void fetchPersonalDataOfAll(String personalEmailAddress, final Callback<Void, WsResponse<HashMap<String, Patient>>> callback) throws NoInternetConnectionException {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<HashMap<String, Patient>> patientWsResponse = WsResponse.init(json);
                    HashMap<String, Patient> patientHashMap = extractDataFromWsResponse(json);
                    patientWsResponse.dataObject = patientHashMap;
                    callback.callback(patientWsResponse);
                } else {
                    WsResponse<HashMap<String, Patient>> errorWsResponse = WsResponse.initOnFailed(myContext, resultData);
                    callback.callback(errorWsResponse);
                }
            }
        };
        PersonalDataWSManager.getPersonalData(myContext, resultReceiver, personalEmailAddress);
    }

    /**
     * Replaces the guest address with the new one in the local store on the io scheduler, then
     * emits true.
     */
    public Single<Boolean> replaceGuestUserTo(String guestUserEmailAddress, String newEmailAddress) {
        return Single.<Boolean>create(emitter -> {
            dbManager.replaceEmailAddress(guestUserEmailAddress, newEmailAddress);
            emitter.onSuccess(true);
        }).subscribeOn(Schedulers.io());
    }

    public SingleTransformer<String, WsResponse<String>> registerDependentPatient(Context context, Patient mPatientData) {
        // This conversion runs when the transformer is built, not when it is subscribed, so the
        // working fields must hold the final values by then.
        setMetricSystem();
        return patient -> patient.flatMap(currentUserEmailAddress -> Single.create(emitter -> UserAccountWsManager.registerDependentPatient(context,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Unlike savePersonalData, a false result flag becomes an
                        // ErrorCodeException here. A success carries the new patient's USER_NAME
                        // in dataObject.
                        if (resultCode == 1 && resultData != null) {
                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                            WsResponse<String> wsResponse = WsResponse.init(json);
                            wsResponse.dataObject = extractEmailFromWsResponse(json);
                            if (wsResponse.result) {
                                emitter.onSuccess(wsResponse);
                            } else {
                                emitter.onError(new ErrorCodeException(wsResponse.resultCode, wsResponse.message));
                            }
                        } else {
                            WsResponse<String> errorWsResponse = WsResponse.initOnFailed(context, resultData);
                            emitter.onError(new ErrorCodeException(errorWsResponse.resultCode, errorWsResponse.message));
                        }
                    }
                }, currentUserEmailAddress, mPatientData)));
    }

    /**
     * Reads USER_NAME from the top level of the response. It returns an empty string when the JSON
     * cannot be parsed or the key is missing.
     */
    final String extractEmailFromWsResponse(String json) {
        String emailAddress = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            emailAddress = jsonObject.getString("USER_NAME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emailAddress;
    }

    public SingleTransformer<Patient, WsResponse<String>> savePhotoToServer(boolean flag) {
        return patient -> patient.flatMap(patient1 -> Single.create(e -> {
            // When flag is false, nothing is uploaded and a locally built success response with
            // result code -1 is emitted, so downstream steps still run.
            if (flag == true) {
                UploadImageWSManager.uploadImage(myContext, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                            WsResponse<String> wsResponse = WsResponse.init(json);
                            e.onSuccess(wsResponse);
                        } else {
                            WsResponse<String> errorWsResponse = WsResponse.initOnFailed(myContext, resultData);
                            e.onError(new ErrorCodeException(errorWsResponse.resultCode, errorWsResponse.message));
                        }
                    }
                }, patientData.emailAddress, patientData);
            } else {
                e.onSuccess(new WsResponse<String>(true, -1, ""));
            }
        }));
    }

    public void savePhotoInDatabase(Context context, String mEmailAddressToBeSynced, Patient patientModel) {
        PersonalDataBaseManager.getInstance(context);
        // The write goes through the dbManager set by setContext.
        dbManager.insertPhoto(mEmailAddressToBeSynced, patientModel.patientImage);
    }

    public Observable<WsResponse<Patient>> fetchPatientPhoto(Context context, String emailAddress) {

        // Emits one response and then completes. Subscribing on the main thread gives the
        // ResultReceiver's Handler a Looper. After onError, the onComplete call has no effect
        // because the stream has already terminated.
        return Observable.<WsResponse<Patient>>create(e -> {
            UploadImageWSManager.getImage(context, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1 && resultData != null) {
                        String json = resultData.getString("com.brimemex.utils.network.result.json");
                        WsResponse<Patient> patientWsResponse = WsResponse.init(json);
                        if (patientWsResponse.result) {
                            HashMap<String, Patient> patientHashMap = extractDataFromWsResponseForPhoto(json);
                            patientWsResponse.dataObject = patientHashMap.get(emailAddress);
                        }
                        e.onNext(patientWsResponse);
                    } else {
                        WsResponse<Patient> errorWsResponse = WsResponse.initOnFailed(context, resultData);
                        e.onError(new CustomException(errorWsResponse.message));
                    }
                    e.onComplete();
                }
            }, emailAddress);
        })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    final HashMap<String, Patient> extractDataFromWsResponseForPhoto(String wsResponse) {
        HashMap<String, Patient> patientHashMap = new HashMap<>();
        try {
            JSONArray detailsJSONArray = new JSONObject(wsResponse).getJSONArray("Details");
            for (int i = 0; i < detailsJSONArray.length(); i++) {
                JSONObject dataObject = detailsJSONArray.getJSONObject(i);

                Patient patient = new Patient();
                // The photo is decoded only when PHOTO does not read as the text "null". Otherwise
                // patientImage stays unset. Each entry still gets its address.
                if (!dataObject.getString("PHOTO").equals("null")) {
                    patient.patientImage = Base64.decode(dataObject.getString("PHOTO"), Base64.DEFAULT);
                }
                patient.emailAddress = dataObject.getString("USER_NAME");
                patientHashMap.put(patient.emailAddress, patient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return patientHashMap;
    }

    /**
     * The incoming patient only triggers the call. The addresses come from the arguments, and the
     * server response is emitted whatever its result flag.
     */
    public SingleTransformer<Patient, WsResponse<Patient>> changeEmailId(String emailAddressToBeSynced, String newEmailId, String parentEmailAddress) {
        return patient -> patient.flatMap(patient1 -> Single.create(e -> ManagePatientsWsManager.changeEmailAddress(
                myContext, parentEmailAddress, emailAddressToBeSynced, newEmailId, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                            WsResponse<Patient> wsResponse = WsResponse.init(json);
                            e.onSuccess(wsResponse);
                        } else {
                            WsResponse<Patient> errorWsResponse = WsResponse.initOnFailed(myContext, resultData);
                            e.onError(new ErrorCodeException(errorWsResponse.resultCode, errorWsResponse.message));
                        }
                    }
                }
        )));
    }

    public SingleTransformer<Patient, Boolean> markPersonalDataSynced() {
        // Marks each patient's record as synced on the io scheduler, then emits true.
        return patient -> patient.flatMap(patient1 -> Single.<Boolean>create(e -> {
            dbManager.markSynced(patient1.emailAddress);
            e.onSuccess(true);
        }).subscribeOn(Schedulers.io()));
    }

    public void savePatientImage(Context context, byte[] image) {
        // Opens the shared database for writing before storing the image under the active
        // patient's address.
        AfDbCommon.openToWrite(context);
        dbManager.insertPhoto(patientInfo.emailAddress, image);
    }
}
