/*
 * Builds JSON payloads from ConsultationProfile objects and sends them as SOAP calls through
 * WebserviceConsumerService, with results delivered asynchronously to the given ResultReceiver.
 * There are three operations: send one consultation, send many grouped by patient and HCP, and
 * fetch a patient's consultations. Each call first reloads the shared static WSDL URL from
 * WebserviceUrlBehavior. Each one then builds the action URL as that WSDL URL plus "#" and the
 * method name. The payload is passed as a single "data" parameter. All string values pass through
 * quote so they are escaped JSON strings.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ConsultationWsManager {
    private static final String NAME_SPACE = "urn:MyHealthConditionRequestHandler";
    /**
     * static and overwritten at the start of every public call, so it always holds the URL from
     * the most recent call.
     */
    private static String WSDL_FILE_URL;

    /**
     * send a consultation made on this patient to the web service
     */
    public static void sendConsultation(Context context, ConsultationProfile consultationProfile,
                                        ResultReceiver callback) throws NoInternetConnectionException {
        // init params
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getConsultationWsdl();
        String methodName = "SetPatientHCPConsultation";
        // the SOAP action is the WSDL URL with the method name as a fragment, e.g.
        // "<wsdl>#SetPatientHCPConsultation".
        String url = WSDL_FILE_URL + "#" + methodName;
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();

        // prepare params
        String jsonData = "{" +
                "\"patientEmailAddress\":" + quote(consultationProfile.getPatientEmailAdderss()) + "," +
                "\"HcpEmailAddress\":" + quote(consultationProfile.getHcpEmailAdderss()) + "," +
                "\"consultationDate\":" + quote(consultationProfile.getDate()) + "," +
                "\"consultationNotes\":" + quote(consultationProfile.getConsultationNoteText()) +
                "}";
        // the whole JSON object travels as one string parameter named "data".
        params.add(WebserviceConsumerService.prepareParam("data", jsonData));

        // start call
        WebserviceConsumerService.startSOAPAction(context, callback, NAME_SPACE, WSDL_FILE_URL,
                methodName, url, params);
    }

    /**
     * send all the given consultations to the web service, grouped by patient and hcp
     */
    public static void sendConsultations(Context context, ArrayList<ConsultationProfile> consultationProfiles, ResultReceiver callback) throws NoInternetConnectionException {
        // init params
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getConsultationWsdl();
        String methodName = "SetAllPatientHCPConsultation";
        String url = WSDL_FILE_URL + "#" + methodName;
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();

        // prepare params
        params.add(WebserviceConsumerService.prepareParam("data", wrapConsultation(consultationProfiles)));

        // start call
        WebserviceConsumerService.startSOAPAction(context, callback, NAME_SPACE, WSDL_FILE_URL,
                methodName, url, params);
    }

    /**
     * groups only consecutive profiles with equal HCP and patient addresses, so input order
     * matters. For example, pairs (A,X),(A,X),(B,X),(A,X) give three groups: A/X with two notes,
     * B/X with one, A/X with one. An empty list gives "[]".
     */
    public static String wrapConsultation(ArrayList<ConsultationProfile> consultationProfiles) {
        ArrayList<ConsultationProfile> queue = new ArrayList<ConsultationProfile>();
        String result = "";
        for (ConsultationProfile consultationProfile : consultationProfiles) {
            if (queue.size() == 0) {
                queue.add(consultationProfile);
            } else {
                // the newcomer is compared against the last queued profile, which is how adjacent
                // runs are detected.
                if (queue.get(queue.size() - 1).compare(consultationProfile)) {
                    queue.add(consultationProfile);
                } else {
                    // a run has ended: emit it with a trailing comma and start a new run with the
                    // current profile.
                    result += wrapNodes(queue) + ",";
                    queue.clear();
                    queue.add(consultationProfile);
                }
            }
        }
        // the final run is emitted without a comma so the array stays valid JSON.
        if (queue.size() > 0) {
            result += wrapNodes(queue);
        }

        result = "[" + result + "]";
        return result;
    }

    /**
     * the list must be non-empty because the patient and HCP addresses are taken from element 0
     * only; each inner entry carries just the date and notes.
     */
    private static String wrapNodes(ArrayList<ConsultationProfile> consultationProfiles) {
        String consultations = "[";
        int count = 0;
        for (ConsultationProfile consultationProfile : consultationProfiles) {
            if (count++ != 0) {
                consultations += ",";
            }
            consultations += "{" +
                    "\"consultationDate\":" + quote(consultationProfile.getDate()) + ", " +
                    "\"consultationNotes\": " + quote(consultationProfile.getConsultationNoteText()) +
                    "}";
        }
        consultations += "]";

        return "{" +
                "\"patientEmailAddress\":" + quote(consultationProfiles.get(0).getPatientEmailAdderss()) + "," +
                "\"HcpEmailAddress\":" + quote(consultationProfiles.get(0).getHcpEmailAdderss()) + "," +
                "\"consultationInfo\": " + consultations +
                "}";
    }

    private static String quote(String value) {
        // String.valueOf turns null into the text "null", which JSONObject.quote then wraps in
        // quotes and escapes, so a missing field is sent as the string "null" rather than JSON
        // null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * retrieve all the consultations made on this patient from the web service
     */
    public static void fetchConsultation(Context context, String emailAddress, ResultReceiver callback) throws NoInternetConnectionException {
        // init params
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getConsultationWsdl();
        String methodName = "GetPatientHCPConsultation";
        String url = WSDL_FILE_URL + "#" + methodName;
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();

        // prepare params
        String jsonData = "{" +
                "\"emailAddress\":" + quote(emailAddress) +
                "}";
        params.add(WebserviceConsumerService.prepareParam("data", jsonData));

        // start call
        WebserviceConsumerService.startSOAPAction(context, callback, NAME_SPACE, WSDL_FILE_URL,
                methodName, url, params);
    }
}
