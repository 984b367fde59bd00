/*
 * Builds SOAP requests to the personal-data service, one to save a patient's data and one to read
 * records for an address. Each call looks up the WSDL address from the URL settings, builds a
 * single "data" parameter as JSON text, and starts the action. Results come back through the given
 * ResultReceiver.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class PersonalDataWSManager {

    private static final String NAME_SPACE = "urn:PersonalDataRequestHandler";

    /**
     * Shared static URL that each call overwrites before it builds its action name.
     */
    private static String WSDL_FILE_URL;

    public static void send(Context context, ResultReceiver resultReceiver, String activePatientEmailAddress, @Nullable String ownerEmailAddress, Patient patientData) throws NoInternetConnectionException {
        WebserviceUrlBehavior behavior = WebserviceUrlBehavior.getInstance(context);
        WSDL_FILE_URL = behavior.getPersonalDataWsdl();
        // The SOAP action is the WSDL address with "#SetStammData" appended.
        String actionName = WSDL_FILE_URL + "#SetStammData";
        ArrayList<PropertyInfo> paramList = new ArrayList<>();
        // The patient is wrapped as JSON. The flag passed is true only when an owner address is
        // given.
        PropertyInfo param1 = WebserviceConsumerService.prepareParam("data", Patient.wrapDataToJson(patientData, ownerEmailAddress, ownerEmailAddress != null));
        paramList.add(param1);
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, "SetStammData", actionName, paramList);
    }

    public static void getPersonalData(Context context, ResultReceiver resultReceiver, String emailAddress) throws NoInternetConnectionException {
        WebserviceUrlBehavior behavior = WebserviceUrlBehavior.getInstance(context);
        WSDL_FILE_URL = behavior.getPersonalDataWsdl();
        // The SOAP action is the WSDL address with "#GetStammData" appended.
        String actionName = WSDL_FILE_URL + "#GetStammData";
        ArrayList<PropertyInfo> paramList = new ArrayList<>();
        // The address is quoted and escaped so it cannot alter the JSON structure
        PropertyInfo param1 = WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}");
        paramList.add(param1);
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, "GetStammData", actionName, paramList);

    }
}
