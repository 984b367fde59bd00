/*
 * Builds JSON text payloads for a health-today SOAP service and dispatches them through
 * WebserviceConsumerService, which delivers the reply to the caller's ResultReceiver. Each of the
 * three request methods first reads the WSDL address from WebserviceUrlBehavior into the shared
 * static field, then derives the SOAP action from it, wraps a single JSON string as the "data"
 * property and starts the call. send carries the full echo, ECG and lab record built by
 * createParameter, sendPatientDetails carries only the lab subset, and fetch asks for stored
 * details by email address. Every value placed in the JSON goes through jsonText for escaping.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class MyHealthTodayWsManager {

    /**
     * Reassigned at the start of every request method and then read within the same call, so it
     * always holds the address read by the most recent request.
     */
    private static String WSDL_FILE_URL;
    private static final String NAME_SPACE = "urn:MyHealthTodayRequestHandler";

    /**
     * Throws NoInternetConnectionException as declared by startSOAPAction; no request is started
     * when it is thrown after payload building.
     */
    public static void send(Context context, ResultReceiver wsResultReceiver, String hcpEmail, String patientMailAddress,
                            EchoValues echoValues, ECGValues ecgValues, LabValues labValues)
            throws NoInternetConnectionException {
        // Prepare request data
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getMyHealthTodayWsdl();

        // The SOAP action is the WSDL address, then "#", then the operation name; that same name
        // is passed separately as the method name to startSOAPAction, so both must be changed
        // together.
        String soapActionEndPoint = WSDL_FILE_URL + "#SetPatientHealthTodayDetails";
        ArrayList<PropertyInfo> params = new ArrayList<>();
        // The whole record travels as one string property named "data"; the service receives JSON
        // text, not separate SOAP parameters.
        params.add(WebserviceConsumerService.prepareParam("data",
                createParameter(hcpEmail, patientMailAddress, echoValues, ecgValues, labValues)));
        //send
        WebserviceConsumerService.startSOAPAction(context, wsResultReceiver,
                NAME_SPACE, WSDL_FILE_URL, "SetPatientHealthTodayDetails",
                soapActionEndPoint, params);
    }

    /**
     * Builds the JSON by string concatenation with a fixed key order, and every value, numeric or
     * not, is emitted as a quoted string. A null hcpEmail means the patient is submitting, so
     * "fromPatient":"1" is added and appendOwenerHcpEmail is called with false; a non-null
     * hcpEmail omits fromPatient and passes true. echoValues, ecgValues and labValues are
     * dereferenced directly and must be non-null, while a null field inside them is written as the
     * text null. The final "comments" entry comes from ecgValues and closes the object without a
     * trailing comma.
     */
    public static String createParameter(String hcpEmail, String patientMailAddress, EchoValues echoValues,
                                         ECGValues ecgValues, LabValues labValues) {
        // from patient
        String fromPatientParam = hcpEmail == null ? "\"fromPatient\":\"1\"," : "";
        // build json
        return "{"
                + ConstantsMethods.appendOwenerHcpEmail(hcpEmail, hcpEmail != null)
                + fromPatientParam
                + "\"emailAddress\":\"" + jsonText(patientMailAddress) + "\","
                + "\"dateOfEcho\":\"" + jsonText(echoValues.dateOfEcho) + "\","
                + "\"scanQuality\":\"" + jsonText(echoValues.qualityOfScan) + "\","
                + "\"atrialFibrillation\":\"" + jsonText(echoValues.afAtTimeOfScan) + "\","
                + "\"lvef\":\"" + jsonText(echoValues.lvef) + "\","
                + "\"lvef_cat\":\"" + jsonText(echoValues.lvefCat) + "\","
                + "\"noLvefSystolicComment\":\"" + jsonText(echoValues.commentOnSystolicFunction) + "\","
                + "\"diastolic_dys_cat\":\"" + jsonText(echoValues.presenceOfDiastolicDysfunction) + "\","
                + "\"ea_ratio\":\"" + jsonText(echoValues.eARatio) + "\","
                + "\"ivrt\":\"" + jsonText(echoValues.ivrt) + "\","
                + "\"mitral_dec_time\":\"" + jsonText(echoValues.mitralDecelerationTime) + "\","
                + "\"ee_ratio\":\"" + jsonText(echoValues.eERatio) + "\","
                + "\"ee_ratio_cat\":\"" + jsonText(echoValues.eERatioCat) + "\","
                + "\"la_dilatation_cat\":\"" + jsonText(echoValues.leftAtrialDilatation) + "\","
                + "\"la_width\":\"" + jsonText(echoValues.laWidth) + "\","
                + "\"la_area\":\"" + jsonText(echoValues.laArea) + "\","
                + "\"la_volume\":\"" + jsonText(echoValues.laVolume) + "\","
                + "\"aortic_stenosis\":\"" + jsonText(echoValues.aorticValveSten) + "\","
                + "\"aortic_stenosis_cat\":\"" + jsonText(echoValues.aorticValveStenCat) + "\","
                + "\"aortic_regurgitation\":\"" + jsonText(echoValues.aorticValveReg) + "\","
                + "\"aortic_regurgitation_cat\":\"" + jsonText(echoValues.aorticValveRegCat) + "\","
                + "\"mitral_stenosis\":\"" + jsonText(echoValues.mitralValveSten) + "\","
                + "\"mitral_stenosis_cat\":\"" + jsonText(echoValues.mitralValveStenCat) + "\","
                + "\"mitral_regurgitation\":\"" + jsonText(echoValues.mitralValveReg) + "\","
                + "\"mitral_regurgitation_cat\":\"" + jsonText(echoValues.mitralValveRegCat) + "\","
                + "\"tricuspid_stenosis\":\"" + jsonText(echoValues.tricuspidValveSten) + "\","
                + "\"tricuspid_stenosis_cat\":\"" + jsonText(echoValues.tricuspidValveStenCat) + "\","
                + "\"tricuspid_regurgitation\":\"" + jsonText(echoValues.tricuspidValveReg) + "\","
                + "\"tricuspid_regurgitation_cat\":\"" + jsonText(echoValues.tricuspidValveRegCat) + "\","
                + "\"pulmonary_stenosis\":\"" + jsonText(echoValues.pulmonaryValveSten) + "\","
                + "\"pulmonary_stenosis_cat\":\"" + jsonText(echoValues.pulmonaryValveStenCat) + "\","
                + "\"pulmonary_regurgitation\":\"" + jsonText(echoValues.pulmonaryValveReg) + "\","
                + "\"pulmonary_regurgitation_cat\":\"" + jsonText(echoValues.pulmonaryValveRegCat) + "\","
                + "\"pv_toggle\":\"" + jsonText(echoValues.prostheticValve) + "\","
                + "\"pv_aortic_cat\":\"" + jsonText(echoValues.prostheticAorticValve) + "\","
                + "\"pv_mitral_cat\":\"" + jsonText(echoValues.prostheticMitralValve) + "\","
                + "\"pv_tricuspid_cat\":\"" + jsonText(echoValues.prostheticTricuspidValve) + "\","
                + "\"pv_pulmonary_cat\":\"" + jsonText(echoValues.prostheticPulmonaryValve) + "\","
                + "\"fluid_overload\":\"" + jsonText(echoValues.signsOfFluidOverload) + "\","
                + "\"major_findings\":\"" + jsonText(echoValues.otherMajorFindings) + "\","
                + "\"date_of_ecg\":\"" + jsonText(ecgValues.dateOfECG) + "\","
                + "\"heart_rate_ecg\":\"" + jsonText(ecgValues.heartRateOnECG) + "\","
                + "\"qrs\":\"" + jsonText(ecgValues.qrsDuration) + "\","
                + "\"heart_rythm_cat\":\"" + jsonText(ecgValues.currentHeartRhythm) + "\","
                + "\"heart_rythm_other\":\"" + jsonText(ecgValues.currentHeartRhythmOther) + "\","
                + "\"branch_block\":\"" + jsonText(ecgValues.bundleBranchBlock) + "\","
                + "\"lvh\":\"" + jsonText(ecgValues.leftVentricularHypertrophy) + "\","
                + "\"ecg_qt_interval\":\"" + jsonText(ecgValues.qtInterval) + "\","
                + "\"ecg_pr_interval\":\"" + jsonText(ecgValues.prInterval) + "\","
                + "\"diastolicBloodPressure\":\"" + jsonText(labValues.diastBloodPressure) + "\","
                + "\"systolicBloodPressure\":\"" + jsonText(labValues.sysBloodPressure) + "\","
                + "\"pulse\":\"" + jsonText(labValues.pulse) + "\","
                + "\"serumCreatinine\":\"" + jsonText(labValues.serumCreatinine) + "\","
                + "\"serumCreatinineUnit\":\"" + jsonText(labValues.creatinineUnit) + "\","
                + "\"gfr\":\"" + jsonText(labValues.gfr) + "\","
                + "\"comments\":\"" + jsonText(ecgValues.comments)
                + "\"}";
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the result in
     * double quotes; stripping the first and last character leaves just the escaped body, which is
     * then placed between the literal quotes of the template. Example: the value a"b quotes to
     * "a\"b" and is returned as a\"b. String.valueOf turns a null into the four letters null.
     */
    private static String jsonText(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Requests the stored health-today details for one email address through the
     * GetPatientHealthTodayDetails operation; the payload holds only emailAddress.
     */
    public static void fetch(Context context, ResultReceiver wsResultReceiver, String emailAdd)
            throws NoInternetConnectionException {
        // Prepare request data
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getMyHealthTodayWsdl();

        String soapActionEndPoint = WSDL_FILE_URL + "#GetPatientHealthTodayDetails";

        // The list is raw-typed here, unlike in send, but holds the same single PropertyInfo named
        // "data".
        ArrayList params = new ArrayList();

        params.add(WebserviceConsumerService.prepareParam("data",
                "{\"emailAddress\":\"" + jsonText(emailAdd) + "\"}"));
        //send
        WebserviceConsumerService.startSOAPAction(context, wsResultReceiver,
                NAME_SPACE, WSDL_FILE_URL, "GetPatientHealthTodayDetails",
                soapActionEndPoint, params);
    }

    /**
     * Uses the same SetPatientHealthTodayDetails operation as send, but always marks the data as
     * fromPatient and sends only the email address and the lab values, with no owner email and no
     * echo or ECG fields.
     */
    public static void sendPatientDetails(Context context, ResultReceiver wsResultReceiver,
                                          String patientMailAddress, LabValues labValues)
            throws NoInternetConnectionException {
        // Prepare request data
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getMyHealthTodayWsdl();

        String soapActionEndPoint = WSDL_FILE_URL + "#SetPatientHealthTodayDetails";
        ArrayList params = new ArrayList();
        params.add(WebserviceConsumerService.prepareParam("data",
                "{\"fromPatient\":\"1\"," +
                        "\"emailAddress\":\"" + jsonText(patientMailAddress) + "\"," +
                        "\"diastolicBloodPressure\":\"" + jsonText(labValues.diastBloodPressure) + "\"," +
                        "\"systolicBloodPressure\":\"" + jsonText(labValues.sysBloodPressure) + "\"," +
                        "\"pulse\":\"" + jsonText(labValues.pulse) + "\"," +
                        "\"serumCreatinine\":\"" + jsonText(labValues.serumCreatinine) + "\"," +
                        "\"serumCreatinineUnit\":\"" + jsonText(labValues.creatinineUnit) + "\"," +
                        "\"gfr\":\"" + jsonText(labValues.gfr) + "\"}"));
        //send
        WebserviceConsumerService.startSOAPAction(context, wsResultReceiver,
                NAME_SPACE, WSDL_FILE_URL, "SetPatientHealthTodayDetails",
                soapActionEndPoint, params);
    }
}
