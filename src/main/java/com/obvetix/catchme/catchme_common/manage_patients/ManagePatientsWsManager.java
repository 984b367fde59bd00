package com.obvetix.catchme.catchme_common.manage_patients;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

/**
 * To make webservice calls for user patient relationship management screen
 */
public class ManagePatientsWsManager
{
    /**
     * This namespace is shared by every call to the manage-patient service.
     */
    private final static String NAME_SPACE = "urn:ManagePatientRequestHandler";

    /**
     * This static value is reassigned at the start of each call, so it holds the URL read for the
     * latest request.
     */
    private static String WSDL_FILE_URL;

    /**
     * Service is used to transfer ownership of a dependent patient from the HCP to the patient
     *
     * @param context
     * @param loginEmailAddress
     * @param patientEmailAddress
     * @param resultReceiver
     * @throws NoInternetConnectionException
     */
    public static void transferOwnership(Context context, String loginEmailAddress,
                                  String patientEmailAddress, ResultReceiver resultReceiver) throws NoInternetConnectionException
    {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getManagePatientWsdl();

        // The SOAP action is the WSDL URL plus "#" and the operation name. The name is sent
        // exactly as spelled here and must match the service.
        String SOAP_ACTION = WSDL_FILE_URL + "#TranferOwnershipToPatient";

        String param = "{\"HCPId\":\"" + loginEmailAddress + "\",\"PatientId\":\"" + patientEmailAddress + "\"}";

        ArrayList propertyInfoArrayList = new ArrayList<>();
        propertyInfoArrayList.add(WebserviceConsumerService.prepareParam("data", param));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, "TranferOwnershipToPatient", SOAP_ACTION, propertyInfoArrayList);
    }

    /**
     * Service is used to change dependent username
     * @param context
     * @param loginEmailAddress
     * @param newEmailAddress
     * @param oldEmailAddress
     * @param resultReceiver
     * @throws NoInternetConnectionException
     */
    public static void changeEmailAddress(Context context, String loginEmailAddress,
                                   String newEmailAddress,String oldEmailAddress, ResultReceiver resultReceiver) throws NoInternetConnectionException
    {
        WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getManagePatientWsdl();

        String SOAP_ACTION = WSDL_FILE_URL + "#ChangeEmailForDependentPatient";

        // This uses the same "data" JSON layout with three keys: HCPId, NewEmail and OldEmail.
        String param = "{\"HCPId\":\"" + loginEmailAddress + "\",\"NewEmail\":\"" + newEmailAddress + "\",\"OldEmail\":\"" + oldEmailAddress + "\"}";

        ArrayList propertyInfoArrayList = new ArrayList<>();
        propertyInfoArrayList.add(WebserviceConsumerService.prepareParam("data", param));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, "ChangeEmailForDependentPatient", SOAP_ACTION, propertyInfoArrayList);
    }
}
