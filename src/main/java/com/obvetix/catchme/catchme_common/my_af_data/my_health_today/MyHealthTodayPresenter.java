/*
 * Keeps one patient's echocardiography, ECG and lab values in memory and moves them between the
 * local database managers, a web service and a MyHealthTodayView. setView must be called before
 * the instance methods, because it creates the three value objects and the three database managers
 * they use. The patient's id, date of birth, gender and email come from the inherited patientInfo.
 * The static methods read, write and fetch records for any unique id or email without needing a
 * presenter. Each server reply comes back through a ResultReceiver: result code 1 with a bundle is
 * parsed from JSON, and anything else becomes a failed WsResponse.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthTodayPresenter extends AfDataPresenter {

    /**
     * Values being edited or shown. setView replaces them with empty objects, initHealthToday
     * loads them from the database, and syncHealthToday fills them from the server; calculateLVEF
     * and convertSerumCreatinine write category and unit codes into them.
     */
    public ECGValues ecgVal;
    public EchoValues echoVal;

    public LabValues labValues;

    MyHealthTodayView myHealthView;
    Context mContext;

    /**
     * Stay null until setView runs, so the save methods and initHealthToday depend on setView
     * having been called first.
     */
    HealthTodayEchoDbManager echoDbManager;
    HealthTodayLabValuesDbManager labValueDbManager;
    HealthTodayECGDbManager ecgDbManager;

    /**
     * Overwritten from patientInfo on every setGFR call.
     */
    String gender, age;

    /**
     * Leaves the view, context, values and managers null until setView is called.
     */
    public MyHealthTodayPresenter(){}

    public MyHealthTodayPresenter(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Stores the current in-memory ECG values under the patient's unique id; syncHealthToday calls
     * this after it has replaced ecgVal.
     */
    public void saveECG(){
        ecgDbManager.insertEcgValues(patientInfo.uniqueId, ecgVal);
    }

    public void saveEchoCardiography(){
        echoDbManager.insertEchoValue(patientInfo.uniqueId, echoVal);
    }

    public void saveLabValues(){
        labValueDbManager.insertLabValues(patientInfo.uniqueId, labValues);
    }

    /**
     * Builds new managers for each call, so it works without a presenter; it writes the ECG, echo
     * and lab parts of the object in that order under the given id.
     */
    public static void saveMyHealthToday(Context context, int uniqueId, MyHealthTodayObj myHealthTodayObj) {
        HealthTodayECGDbManager ecgDbManager = new HealthTodayECGDbManager(context);
        ecgDbManager.insertEcgValues(uniqueId, myHealthTodayObj.ecgValues);

        HealthTodayEchoDbManager echoDbManager = new HealthTodayEchoDbManager(context);
        echoDbManager.insertEchoValue(uniqueId, myHealthTodayObj.echoValues);

        HealthTodayLabValuesDbManager labDbManager = new HealthTodayLabValuesDbManager(context);
        labDbManager.insertLabValues(uniqueId, myHealthTodayObj.labValues);
    }

    /**
     * Reads the lab, echo and ECG records for the id into a new MyHealthTodayObj, using new
     * managers for each call.
     */
    public static MyHealthTodayObj getMyHealthToday(Context context, int uniqueId) {
        MyHealthTodayObj myHealthTodayObj = new MyHealthTodayObj();

        HealthTodayLabValuesDbManager labDbManager = new HealthTodayLabValuesDbManager(context);
        myHealthTodayObj.labValues = labDbManager.getLabValues(uniqueId);

        HealthTodayEchoDbManager echoDbManager = new HealthTodayEchoDbManager(context);
        myHealthTodayObj.echoValues = echoDbManager.getEchoValues(uniqueId);

        HealthTodayECGDbManager ecgDbManager = new HealthTodayECGDbManager(context);
        myHealthTodayObj.ecgValues = ecgDbManager.getEcgValues(uniqueId);

        return myHealthTodayObj;
    }

    /**
     * Method to calculate LVEF Category
     */

    public void calculateLVEF(String lvef) {

        // The input must be a whole number: "45" gives "(40-50)" with code "2", "39" gives "(<
        // 40)" with code "1", and "51" gives "(> 50)" with code "3". "45.5" throws
        // NumberFormatException, which is caught, so neither echoVal nor the view changes.
        int lvefInt = 0;

        String lvefCat;


        try {
            lvefInt = Integer.parseInt(lvef);

            if (lvefInt < 40) {
                lvefCat = "(< 40)";
                echoVal.lvefCat = "1";
            } else if (40 <= lvefInt && lvefInt <= 50) {
                lvefCat = "(40-50)";
                echoVal.lvefCat = "2";
            } else if (lvefInt > 50) {
                lvefCat = "(> 50)";
                echoVal.lvefCat = "3";
            } else {
                lvefCat = "";
            }

            // Runs only after a successful parse, so the view label always matches the code just
            // stored in echoVal.lvefCat.
            myHealthView.setLvefCat(lvefCat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void convertSerumCreatinine(String value, int unit){


        // value must parse as a double, with a comma accepted as the decimal separator;
        // otherwise NumberFormatException reaches the caller before any field is touched.
        double serumValue = Double.parseDouble(value.replace(",", "."));
        // Stays 0.0 when unit is neither 0 nor 1, so the view then receives an empty string,
        // because 0.0 passes the finite check.
        double convertedValue = 0.0;
        String result = "";

        /**Serum Creatinine is in umol/L*/
        if(unit == 0) {

            // Unit code "0" is stored with the converted value: "2,0" becomes 2.0 × 88.4 = 176.8.
            // CEILING rounds any extra digits up to the third decimal.
            labValues.creatinineUnit = "0";

            /** convert Serum Creatinine from mg/dl to umol/L*/
            DecimalFormat df = new DecimalFormat("#.###");
            df.setRoundingMode(RoundingMode.CEILING);
            convertedValue = serumValue * 88.4;

            result = df.format(convertedValue);
        }

        /**Serum Creatinine is in mg/dl*/
        else if (unit == 1) {

            // Unit code "1": "100" becomes 100 × 0.01131222 = 1.131222, which FLOOR formats with
            // one decimal as "1.1".
            labValues.creatinineUnit = "1";

            /** convert Serum Creatinine from umol/L to mg/dl*/
            DecimalFormat df = new DecimalFormat("#####.#");
            df.setRoundingMode(RoundingMode.FLOOR);
            convertedValue = serumValue * 0.01131222;

            result = df.format(convertedValue);
        }

        // Double.parseDouble accepts "Infinity" and "NaN", and an input like "1e308" overflows to
        // infinity once multiplied; in those cases the view is not updated, but the unit code is
        // already stored.
        if(!Double.isNaN(convertedValue) && !Double.isInfinite(convertedValue))
            myHealthView.setSerumCreatinine(result);


    }

    /**
     * Replaces all three value objects with empty ones, so any values already in memory are
     * dropped. Call initHealthToday afterwards to reload the stored ones.
     */
    public void setView(MyHealthTodayView myHealthView, Context context){
        mContext = context;
        this.myHealthView = myHealthView;
        ecgVal = new ECGValues();
        echoVal = new EchoValues();
        labValues = new LabValues();
        echoDbManager = new HealthTodayEchoDbManager(context);
        ecgDbManager = new HealthTodayECGDbManager(context);
        labValueDbManager = new HealthTodayLabValuesDbManager(context);
    }

    /**
     * Computes result = k × creatinine^-1.154 × age^-0.203, and multiplies by 0.742 when gender is
     * "F". For example, creatinine "1" with unit 1 and age "1" gives 186, and 186 × 0.742 =
     * 138.012 for "F", which CEILING shows as "138.1". A unit other than 0 or 1 leaves df null, so
     * setRoundingMode throws NullPointerException.
     */
    public void setGFR(String creatinine, int unit){

        double c;
        double k = 0;
        double a = -0.203;


        age = Patient.calculateAge((patientInfo.dateOfBirth));
        gender = patientInfo.gender;

        double result = 0;
        DecimalFormat df = null;

        // age must parse as a number; the creatinine text may use a comma as its decimal
        // separator.
        a = Math.pow(Double.parseDouble(age), a);
        c = Math.pow(Double.parseDouble(creatinine.replace(",", ".")), -1.154);

        // Means Creatinine is in umol/L
        if(unit == 0){
            k = 32788.0;
            result = c * k * a;
            df = new DecimalFormat("###.#");
            }

        // Means Creatinine is in mg/dL
        else if (unit == 1){
            k = 186.0;
            result = c * k * a;
            df = new DecimalFormat("###.#");
            }

        if(gender.equals("F"))
            result = result * 0.742;

        df.setRoundingMode(RoundingMode.CEILING);

        // A creatinine of 0 makes 0^-1.154 infinite, so the view keeps its old GFR.
        if(!Double.isNaN(result) && !Double.isInfinite(result)){
            myHealthView.setGFR(df.format(result));
        }

    }

    /**
     * Sends only the email and the lab values. new Handler() binds to the calling thread's Looper,
     * so this must run on a thread with a Looper, and the callback runs on that thread.
     */
    public void savePatientHealthTodayOnServer(final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        MyHealthTodayWsManager.sendPatientDetails(mContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(mContext, resultData));
                }
            }
        }, patientInfo.emailAddress, labValues);
    }

    /**
     * Sends the echo, ECG and lab values together. startDate may be null and is passed to the
     * sender unchanged.
     */
    public void saveHealthTodayOnServer(final Callback<Void, WsResponse> callback, @Nullable String startDate) throws NoInternetConnectionException {
        MyHealthTodayWsManager.send(mContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(json));
                } else {
                    callback.callback(WsResponse.initOnFailed(mContext, resultData));
                }
            }
        }, startDate, patientInfo.emailAddress, echoVal, ecgVal, labValues);
    }

    /**
     * The callback is called only when the fetch succeeds and the background save finishes; a
     * failed response, including the no-connection reply from fetchHealthToday, leaves it
     * uncalled.
     */
    private void syncHealthToday(final Callback callback) {
        try {
            fetchHealthToday(mContext, patientInfo.emailAddress, new Callback<Void, WsResponse<MyHealthTodayObj>>() {
                @Override
                public Void callback(WsResponse<MyHealthTodayObj> response) {
                    if (response.result) {
                        new AsyncTask<MyHealthTodayObj, Void, MyHealthTodayObj>() {
                            @Override
                            protected MyHealthTodayObj doInBackground(MyHealthTodayObj... myHealthTodayObjs) {
                                // Replaces the presenter's fields from a worker thread, then
                                // converts the two timestamps to dates before saving, so the
                                // database stores the converted dates.
                                echoVal = myHealthTodayObjs[0].echoValues;
                                ecgVal = myHealthTodayObjs[0].ecgValues;
                                labValues = myHealthTodayObjs[0].labValues;
                                echoVal.dateOfEcho = MyDateFormatter.getDateFromTimeStamp(echoVal.dateOfEcho);
                                ecgVal.dateOfECG = MyDateFormatter.getDateFromTimeStamp(ecgVal.dateOfECG);

                                // Save Details of EchoCardiography on mobile device
                                saveEchoCardiography();

                                // Save Details of ECG on mobile device
                                saveECG();

                                //Save Details of LabValues on mobile device
                                saveLabValues();

                                return myHealthTodayObjs[0];
                            }

                            @Override
                            protected void onPostExecute(MyHealthTodayObj myHealthTodayObjs) {
                                // onPostExecute runs on the main thread after the saves, so the
                                // callback sees the three records already stored.
                                callback.callback(null);
                                super.onPostExecute(myHealthTodayObjs);
                            }
                        }.execute(response.dataObject);
                    }
                    return null;
                }
            });
        } catch (NoInternetConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the in-memory values with the rows stored for the patient's id; the managers come
     * from setView.
     */
    public void initHealthToday(){

        labValues = labValueDbManager.getLabValues(patientInfo.uniqueId);
        echoVal = echoDbManager.getEchoValues(patientInfo.uniqueId);
        ecgVal = ecgDbManager.getEcgValues(patientInfo.uniqueId);

    }

    /**
     * Shows whatever is in memory, so call initHealthToday or syncHealthToday first to show stored
     * data.
     */
    public void setHealthToday(){

        myHealthView.setLabValues(labValues);
        myHealthView.setEchoValues(echoVal);
        myHealthView.setECGValues(ecgVal);
    }

    /**
     * With no connection, it answers at once with a failed response (code -1 and the no-internet
     * string) and sends no request.
     */
    public static void fetchHealthToday(Context context, final String emailAddress, final Callback<Void, WsResponse<MyHealthTodayObj>> callback) throws NoInternetConnectionException {
        if (!ConstantsMethods.checkForInternetConnection(context)) {
            callback.callback(new WsResponse(false, -1, context.getString(com.obvetix.catchme.catchme_common.R.string.noInternetConnection)));
            return;
        }

        MyHealthTodayWsManager.fetch(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<MyHealthTodayObj> wsResponse = WsResponse.init(json);
                    if (wsResponse.result) {
                        HashMap<String, MyHealthTodayObj> values = extractDataFromWsResponse(json);
                        // Keeps only the entry whose USER_NAME equals the email; if there is none,
                        // HashMap.get leaves dataObject null even though result is true.
                        wsResponse.dataObject = values.get(emailAddress);
                    }
                    callback.callback(wsResponse);
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, emailAddress);
    }

    /**
     * Same flow as fetchHealthToday, but the callback receives every entry in the reply, keyed by
     * USER_NAME.
     */
    public static void fetchHealthTodayValues(Context context, final String emailAddress, final Callback<Void, WsResponse<HashMap<String, MyHealthTodayObj>>> callback) throws NoInternetConnectionException {
        if (!ConstantsMethods.checkForInternetConnection(context)) {
            callback.callback(new WsResponse(false, -1, context.getString(com.obvetix.catchme.catchme_common.R.string.noInternetConnection)));
            return;
        }

        MyHealthTodayWsManager.fetch(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<HashMap<String, MyHealthTodayObj>> wsResponse = WsResponse.init(json);
                    if (wsResponse.result) {
                        wsResponse.dataObject = extractDataFromWsResponse(json);
                    }
                    callback.callback(wsResponse);
                } else {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, emailAddress);
    }

    /**
     * Expects a "Details" array and maps each element's keys onto a new MyHealthTodayObj, relying
     * on its echo, ECG and lab parts being created by its constructor. A missing key throws
     * JSONException, which ends the loop: earlier entries stay in the map and the rest are lost.
     * If two elements share a USER_NAME, the later one replaces the earlier.
     */
    private static HashMap<String, MyHealthTodayObj> extractDataFromWsResponse( String json) {
        HashMap<String, MyHealthTodayObj> retMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("Details");
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                JSONObject object = jsonArray.getJSONObject(counter);

                MyHealthTodayObj myHealthToday = new MyHealthTodayObj();

                myHealthToday.echoValues.dateOfEcho = object.getString("DATE_OF_ECHO");
                myHealthToday.echoValues.qualityOfScan = object.getString("SCAN_QUALITY_CAT");
                myHealthToday.echoValues.afAtTimeOfScan = object.getString("ATRIAL_FIBRALATION");
                myHealthToday.echoValues.lvef = object.getString("LVEF");
                myHealthToday.echoValues.lvefCat = object.getString("LVEF_CAT");
                myHealthToday.echoValues.commentOnSystolicFunction = object.getString("NO_LVEF_COMMENT_CAT");
                myHealthToday.echoValues.presenceOfDiastolicDysfunction = object.getString("DIASTOLIC_DYSFUNCTION_CAT");
                myHealthToday.echoValues.eARatio = object.getString("EA_RATIO");
                myHealthToday.echoValues.ivrt = object.getString("IVRT");
                myHealthToday.echoValues.mitralDecelerationTime = object.getString("MITRAL_DEC_TIME");
                myHealthToday.echoValues.eERatio = object.getString("EE_RATIO");
                myHealthToday.echoValues.eERatioCat = object.getString("EE_RATIO_CAT");
                myHealthToday.echoValues.leftAtrialDilatation = object.getString("LA_DILATATION_CAT");
                myHealthToday.echoValues.laWidth = object.getString("LA_WIDTH");
                myHealthToday.echoValues.laArea = object.getString("LA_AREA");
                myHealthToday.echoValues.laVolume = object.getString("LA_VOLUME");
                myHealthToday.echoValues.aorticValveSten = object.getString("AORTIC_STENOSIS");
                myHealthToday.echoValues.aorticValveStenCat = object.getString("AORTIC_STENOSIS_CAT");
                myHealthToday.echoValues.aorticValveReg = object.getString("AORTIC_REGURGITATION");
                myHealthToday.echoValues.aorticValveRegCat = object.getString("AORTIC_REGURGITATION_CAT");
                myHealthToday.echoValues.mitralValveSten = object.getString("MITRAL_STENOSIS");
                myHealthToday.echoValues.mitralValveStenCat = object.getString("MITRAL_STENOSIS_CAT");
                myHealthToday.echoValues.mitralValveReg = object.getString("MITRAL_REGURGITATION");
                myHealthToday.echoValues.mitralValveRegCat = object.getString("MITRAL_REGURGITATION_CAT");
                myHealthToday.echoValues.tricuspidValveSten = object.getString("TRICUSPID_STENOSIS");
                myHealthToday.echoValues.tricuspidValveStenCat = object.getString("TRICUSPID_STENOSIS_CAT");
                myHealthToday.echoValues.tricuspidValveReg = object.getString("TRICUSPID_REGURGITATION");
                myHealthToday.echoValues.tricuspidValveRegCat = object.getString("TRICUSPID_REGURGITATION_CAT");
                myHealthToday.echoValues.pulmonaryValveSten = object.getString("PULMONARY_STENOSIS");
                myHealthToday.echoValues.pulmonaryValveStenCat = object.getString("PULMONARY_STENOSIS_CAT");
                myHealthToday.echoValues.pulmonaryValveReg = object.getString("PULMONARY_REGURGITATION");
                myHealthToday.echoValues.pulmonaryValveRegCat = object.getString("PULMONARY_REGURGITATION_CAT");
                myHealthToday.echoValues.prostheticValve = object.getString("PV_TOGGLE");
                myHealthToday.echoValues.prostheticAorticValve = object.getString("PV_AORTIC_CAT");
                myHealthToday.echoValues.prostheticMitralValve = object.getString("PV_MITRAL_CAT");
                myHealthToday.echoValues.prostheticTricuspidValve = object.getString("PV_TRICUSPID_CAT");
                myHealthToday.echoValues.prostheticPulmonaryValve = object.getString("PV_PULMONARY_CAT");
                myHealthToday.echoValues.signsOfFluidOverload = object.getString("FLUID_OVERLOAD");
                myHealthToday.echoValues.otherMajorFindings = object.getString("MAJOR_FINDINGS");

                myHealthToday.ecgValues.dateOfECG = object.getString("DATE_OF_ECG");
                myHealthToday.ecgValues.heartRateOnECG = object.getString("HEART_RATE_ECG");
                myHealthToday.ecgValues.qrsDuration = object.getString("QRS");
                myHealthToday.ecgValues.currentHeartRhythm = object.getString("HEART_RHYTHM_CAT");
                myHealthToday.ecgValues.currentHeartRhythmOther = object.getString("HEART_RHYTHM_OTHER");
                myHealthToday.ecgValues.bundleBranchBlock = object.getString("BRANCH_BLOCK_CAT");
                myHealthToday.ecgValues.leftVentricularHypertrophy = object.getString("LVH");
                myHealthToday.ecgValues.qtInterval = object.getString("ECG_QT_INTERVAL");
                myHealthToday.ecgValues.prInterval = object.getString("ECG_PR_INTERVAL");

                myHealthToday.labValues.diastBloodPressure = object.getString("DIAST_BLOOD_PRESSURE");
                myHealthToday.labValues.sysBloodPressure = object.getString("SYST_BLOOD_PRESSURE");
                myHealthToday.labValues.pulse = object.getString("PULSE");
                myHealthToday.labValues.serumCreatinine = object.getString("SERUM_CREATININE");
                myHealthToday.labValues.creatinineUnit = object.getString("CREATININE_UNIT");
                myHealthToday.labValues.gfr = object.getString("GFR");
                // COMMENTS is stored on the ECG values, not on the lab values.
                myHealthToday.ecgValues.comments = object.getString("COMMENTS");

                retMap.put(object.getString("USER_NAME"), myHealthToday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Uses only its arguments, not the presenter's state.
     */
    public void markHealthTodaySynced(Context context, int uniqueId){
        MyHealthTodayObj.markSynced(context, uniqueId);
    }
}
