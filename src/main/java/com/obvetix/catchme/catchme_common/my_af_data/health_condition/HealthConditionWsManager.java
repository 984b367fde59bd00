/*
 * Sends SOAP requests to the health-condition web service: send and sendToApprove store a
 * patient's HealthConditionProfile through SetPatientHealthCondition, and fetch reads it back
 * through GetPatientHealthCondition. Each public method looks up the WSDL URL from
 * WebserviceUrlBehavior and forms the SOAP action as that URL plus "#" plus the function name. It
 * then wraps JSON text in a single parameter named data and passes everything, with the caller's
 * ResultReceiver, to WebserviceConsumerService.startSOAPAction.
 */
package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class HealthConditionWsManager {

    /**
     * Shared by all calls and reassigned at the start of each public method, so it holds the most
     * recent lookup. No method reads it before setting it.
     */
    private static String WSDL_FILE_URL;
    private static final String NAME_SPACE = "urn:MyHealthConditionRequestHandler";


    public static void send(Context context, ResultReceiver resultReceiver, String patientEmailAddress,
                            @Nullable String hcpEmail, HealthConditionProfile healthConditionProfile) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getHealthConditionWsdl();
        String function_name = "SetPatientHealthCondition";
        String soap_action = WSDL_FILE_URL + "#" + function_name;
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(
                "data", createParameter(patientEmailAddress, hcpEmail,
                        healthConditionProfile)));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL,
                function_name, soap_action, param);
    }

    /**
     * Writes patientEmailAddress into the caller's profile object before serialising, so the
     * caller sees that change afterwards. The approval fragment is requested exactly when hcpEmail
     * is non-null.
     */
    private static String createParameter(String patientEmailAddress,
                                          String hcpEmail, HealthConditionProfile healthConditionProfile) {
        healthConditionProfile.setPatientEmailAddress(patientEmailAddress);
        return HealthConditionProfile.wrapDataToJson(
                healthConditionProfile, hcpEmail, hcpEmail != null);
    }


    /**
     * Makes the same SetPatientHealthCondition call as send, with the same data building. Whether
     * approval is requested depends only on whether hcpEmail is null.
     */
    public static void sendToApprove(Context context, ResultReceiver resultReceiver,
                                     String patientEmailAddress, String hcpEmail,
                                     HealthConditionProfile healthConditionProfile) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getHealthConditionWsdl();
        String function_name = "SetPatientHealthCondition";
        String soap_action = WSDL_FILE_URL + "#" + function_name;
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(
                "data", createParameter(
                        patientEmailAddress, hcpEmail, healthConditionProfile)));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver,
                NAME_SPACE, WSDL_FILE_URL, function_name, soap_action, param);
    }

    public static void fetch(Context context, ResultReceiver resultReceiver,
                             String emailAddress) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getHealthConditionWsdl();
        String function_name = "GetPatientHealthCondition";
        String soap_action = WSDL_FILE_URL + "#" + function_name;
        ArrayList<PropertyInfo> param = new ArrayList<PropertyInfo>();
        // The request body is {"emailAddress":"..."} with the address inserted exactly as given.
        param.add(WebserviceConsumerService.prepareParam("data",
                "{\"emailAddress\":\"" + emailAddress + "\"}"));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL,
                function_name, soap_action, param);
    }
}
