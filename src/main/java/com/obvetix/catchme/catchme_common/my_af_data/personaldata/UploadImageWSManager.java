/*
 * Sends the SOAP calls that store and fetch a user's photo. Each method first reloads the WSDL
 * address into the shared static field and builds the action as that address plus "#" and the
 * operation name. It then packs one JSON string into a single "data" parameter and passes it all
 * to WebserviceConsumerService.startSOAPAction, whose outcome goes to the given ResultReceiver.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.Base64;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadImageWSManager {
    private final static String NAME_SPACE = "urn:UploadImageRequestHandler";
    /**
     * Static and overwritten at the start of every call, so it holds whatever address the latest
     * call loaded.
     */
    private static String WSDL_FILE_URL;

    public static void uploadImage(Context context, ResultReceiver receiver, String currentUserName, Patient patient) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getUploadImageWsdl();
        String soapAction = WSDL_FILE_URL + "#SetImage";

        ArrayList params = new ArrayList<>();
        // JSONObject.quote escapes the email, and String.valueOf turns a null name into "null".
        // The photo needs no escaping because Base64 output uses only letters, digits, "+", "/"
        // and "=", and NO_WRAP keeps line breaks out of the string.
        String jsonParamString = "{\"emailAddress\":" + JSONObject.quote(String.valueOf(currentUserName)) + "," + "\"photo\":\"" + Base64.encodeToString(patient.patientImage, Base64.NO_WRAP) + "\"" + "}";
        params.add(WebserviceConsumerService.prepareParam("data", jsonParamString));
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, "SetImage", soapAction, params);
    }

    public static void getImage(Context context, ResultReceiver receiver, String currentUserName) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getUploadImageWsdl();
        String soapAction = WSDL_FILE_URL + "#GetImage";

        ArrayList params = new ArrayList<>();
        String jsonParamString = "{\"emailAddress\":" + JSONObject.quote(String.valueOf(currentUserName)) + "}";
        params.add(WebserviceConsumerService.prepareParam("data", jsonParamString));
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, "GetImage", soapAction, params);
    }
}
