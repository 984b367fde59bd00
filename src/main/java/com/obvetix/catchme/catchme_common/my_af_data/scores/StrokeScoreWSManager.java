/*
 * Builds SOAP requests for the stroke-risk score service: one stores a patient's score, and one
 * asks for a patient's scores by email. Each call reads the WSDL address fresh from
 * WebserviceUrlBehavior, forms the SOAP action as that address plus # plus the method name, and
 * passes one data parameter holding JSON text to WebserviceConsumerService, which reports back
 * through the given ResultReceiver.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class StrokeScoreWSManager {

    private static final String NAME_SPACE = "urn:MyStrokeRiskScoreRequestHandler";
    /**
     * Static, and overwritten by each call before use.
     */
    private static String WSDL_FILE_URL = "";

    public static void saveStrokeScore(Context context,
                                          ResultReceiver resultReceiver,
                                          String patientEmail,
                                          @Nullable String ownerHcpEmail,
                                          Score score) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getStrokeRiskScoreWsdl();
        String sMethod = "SetPatientStrokeRiskScore";
        String sSoapAction = WSDL_FILE_URL + "#" + sMethod;
        // scoreJson is pasted without surrounding quotes, so it must already be a complete JSON
        // value, such as the quoted string the sync methods store.
        String scoreJsonString  = score.scoreJson;

        ArrayList<PropertyInfo> params = new ArrayList<>();

        String data  = "{\"patientEmailAddress\":\""+patientEmail+"\",";

        // Unlike the symptom service, the second argument here is always true, whether or not
        // ownerHcpEmail is null.
        data  += ConstantsMethods.appendOwenerHcpEmail(ownerHcpEmail, true);

        // The owner fragment must be empty or end in a comma, because hcpEmailAddress follows it
        // directly. With an empty fragment the result is
        // {"patientEmailAddress":"p","hcpEmailAddress":"","scoreHtmlId":"SCR2","jsonData":"x","scoreDate":"d"}.
        data  += "\"hcpEmailAddress\":\"\","+
                "\"scoreHtmlId\":\"SCR2\","+
                "\"jsonData\":"+scoreJsonString+","+
                "\"scoreDate\":\""+score.scoreDate+"\""+
                "}";

        params.add(WebserviceConsumerService.prepareParam("data", data));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, sMethod, sSoapAction, params);

    }

    public static void getStrokeRiskScore(Context context,
                                          ResultReceiver resultReceiver,
                                          String patientEmail) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getStrokeRiskScoreWsdl();

        String sMethod = "GetPatientStrokeRiskScore";
        String sSoapAction = WSDL_FILE_URL + "#" + sMethod;

        ArrayList<PropertyInfo> params = new ArrayList<>();

        // The request carries only the patient's email, under the key emailAddress.
        String data = "{\"emailAddress\":\""+patientEmail+"\"}";

        params.add(WebserviceConsumerService.prepareParam("data", data));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, sMethod, sSoapAction, params);
    }
}
