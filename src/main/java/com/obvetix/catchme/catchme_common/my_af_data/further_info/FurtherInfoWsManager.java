/*
 * Sends further-information requests to a SOAP web service whose WSDL address comes from
 * WebserviceUrlBehavior. save posts a profile serialized by FurtherInfoProfile.wrapDataToJson to
 * SetPatientFurtherInfo, and fetch posts a patient email to GetPatientFurtherInfo. Both pass a
 * single "data" parameter and hand the result receiver to
 * WebserviceConsumerService.startSOAPAction.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class FurtherInfoWsManager {
    private static final String NAME_SPACE = "urn:MyFurtherInformationRequestHandler";
    /**
     * Shared static field that each call reassigns before using it, so it always holds the address
     * from the most recent call's context.
     */
    private static String WSDL_FILE_URL ;

    public static void save(Context context, ResultReceiver resultReceiver, String email, @Nullable String hcpEmail, FurtherInfoProfile furtherInfoProfile) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getFurtherInfoWsdl();
        // The SOAP action is the WSDL address followed by "#" and the method name.
        String SOAP_ACTION = WSDL_FILE_URL + "#SetPatientFurtherInfo";
        String METHOD_NAME = "SetPatientFurtherInfo";
        ArrayList<PropertyInfo> requestParams = new ArrayList<>();

        // A non-null hcpEmail marks the sender as an HCP; null sends as the patient.
        String requestBody = FurtherInfoProfile.wrapDataToJson(furtherInfoProfile, hcpEmail, hcpEmail != null);

        requestParams.add(WebserviceConsumerService.prepareParam("data", requestBody));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, METHOD_NAME, SOAP_ACTION, requestParams);
    }

    public static void fetch(Context context, ResultReceiver resultReceiver, String patientEmailAddress) throws NoInternetConnectionException {

        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getFurtherInfoWsdl();
        String SOAP_ACTION = WSDL_FILE_URL + "#GetPatientFurtherInfo";
        String METHOD_NAME = "GetPatientFurtherInfo";
        ArrayList<PropertyInfo> requestParams = new ArrayList<>();

        // The body carries only the email, inserted between quotes as given.
        String requestBody = "{\"emailAddress\":\"" + patientEmailAddress + "\"}";
        Log.i("WSJ", requestBody);
        requestParams.add(WebserviceConsumerService.prepareParam("data", requestBody));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, METHOD_NAME, SOAP_ACTION, requestParams);
    }
}
