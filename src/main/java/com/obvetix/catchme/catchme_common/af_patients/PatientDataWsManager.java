/*
 * Starts the SOAP calls for patient data through WebserviceConsumerService: download one patient,
 * download all of an HCP's patients, and upload one patient's unsynced sections. Each call first
 * reads its WSDL URL from WebserviceUrlBehavior, then builds the SOAP action as that URL plus "#"
 * plus the operation name. It passes a single "data" parameter holding JSON text, and results are
 * delivered through the given ResultReceiver.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class PatientDataWsManager {


    private static final String NAME_SPACE = "urn:DownloadPatientDataRequestHandler";
    /**
     * Static and overwritten at the start of every call, so it holds only the URL of the most
     * recent request.
     */
    private static String WSDL_FILE_URL;

    public static void getSinglePatientData(Context context, ResultReceiver receiver, String patientId, String hcpEmail) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getPatientDataWsdl();
        String soap_action = WSDL_FILE_URL + "#DownloadSinglePatientData";
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();
        PropertyInfo pi = WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":\"" + patientId + "\",\"HCPId\":\"" + hcpEmail + "\"}");
        params.add(pi);
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, "DownloadSinglePatientData", soap_action, params);
    }

    public static void getAllPatientsData(Context context, ResultReceiver receiver, String hcpId) throws NoInternetConnectionException {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getPatientDataWsdl();
        String soap_action = WSDL_FILE_URL + "#DownloadAllPatientData";
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();
        PropertyInfo pi = WebserviceConsumerService.prepareParam("data",
                "{\"HCPId\":\"" + hcpId + "\"}");
        params.add(pi);
        WebserviceConsumerService.startSOAPAction(context, receiver, NAME_SPACE, WSDL_FILE_URL, "DownloadAllPatientData", soap_action, params);
    }

    public static void sendPatientData(Context context, ResultReceiver receiver,String hcpEmailAddress, PatientDataProfile patientDataProfile, boolean forceEdit)throws NoInternetConnectionException {
        // The upload uses a different WSDL getter and namespace from the two downloads.
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getAllCategoryDataWsdl();
        String soap_action = WSDL_FILE_URL + "#SetSinglePatientData";
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();
        // A non-null hcpEmailAddress selects the HCP request, which includes consultations. Null
        // selects the patient-app request, which sends an empty HCP field and omits consultations.
        PropertyInfo pi = WebserviceConsumerService.prepareParam("data", (hcpEmailAddress != null)?patientDataProfile.generateSavePatientRequest(context, hcpEmailAddress, forceEdit):patientDataProfile.generateSavePatientRequestForPatientApp(context, null, forceEdit));
        params.add(pi);
        WebserviceConsumerService.startSOAPAction(context, receiver, "urn:AllCategoryDataRequestHandler", WSDL_FILE_URL,"SetSinglePatientData", soap_action, params);
    }
}
