/*
 * Static helpers that each send one SOAP request to a patient settings service, with the result
 * delivered to the caller's ResultReceiver. Each method looks up its WSDL URL from
 * WebserviceUrlBehavior and forms the SOAP action as that URL plus "#" and the method name. It
 * then wraps a small JSON document in a single "data" parameter and hands it to
 * WebserviceConsumerService.
 */
package com.obvetix.catchme.catchme_common.user_account;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;

/**
 * all web service call methods for patient setting screen
 */
public class PatientSettingWsManager {
    private static final String NAME_SPACE = "urn:MyFurtherInformationRequestHandler";
    /**
     * Shared by all three methods and overwritten at the start of each call, so it holds only the
     * URL of the most recent request.
     */
    private static String WSDL_FILE_URL;

    /**
     * method to set auto sync
     * @param context
     * @param receiver
     * @param emailAddress
     * @param isAutoSyncRequired
     * @throws NoInternetConnectionException
     */
    public static void setAutoDataSync(Context context, ResultReceiver receiver, String emailAddress, boolean isAutoSyncRequired) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getPatientSettingWsdl();
        String method = "SetAutoDataSyncing";
        // E.g. a WSDL URL W gives the action W#SetAutoDataSyncing.
        String soapAction = WSDL_FILE_URL + "#" + method;
        ArrayList<PropertyInfo> params = new ArrayList<>();
        PropertyInfo info = WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"flagStatus\":\"" + (isAutoSyncRequired ? 1 : 0) + "\"}");
        params.add(info);
        // The reply is delivered to receiver rather than returned.
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, method, soapAction, params);
    }

    /**
     * Allow/Disallow  data use by researcher
     * @param context
     * @param receiver
     * @param emailAddress
     * @param isApprovedForResearch
     * @throws NoInternetConnectionException
     */
    public static void setDataApprovalForResearch(Context context, ResultReceiver receiver, String emailAddress, boolean isApprovedForResearch) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getPatientSettingWsdl();
        String method = "SetResearchDataApproval";
        String soapAction = WSDL_FILE_URL + "#" + method;
        ArrayList<PropertyInfo> params = new ArrayList<>();
        // Same payload shape as the auto sync request, and false gives flagStatus "0".
        PropertyInfo info = WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"flagStatus\":\"" + (isApprovedForResearch ? 1 : 0) + "\"}");
        params.add(info);
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, method, soapAction, params);
    }


    /**
     * Delete users account
     * @param context
     * @param receiver
     * @param emailAddress
     * @throws NoInternetConnectionException
     */
    public static void deleteUserAccount(Context context, ResultReceiver receiver, String emailAddress) throws NoInternetConnectionException {
        // Uses a different WSDL from the settings calls but the same namespace.
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getDeleteUserAccountWsdl();
        String method = "DeleteUserAccount";
        String soapAction = WSDL_FILE_URL + "#" + method;
        ArrayList<PropertyInfo> params = new ArrayList<>();
        PropertyInfo info = WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}");
        params.add(info);
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, method, soapAction, params);
    }
}
