/*
 * Sends save, fetch and delete requests for a patient's medication plan as SOAP calls. Each call
 * looks up the medications WSDL URL, stores it in the static WSDL_FILE_URL, and forms the SOAP
 * action as URL + "#" + method name. The JSON text it builds goes in a single "data" parameter.
 * WebserviceConsumerService.startSOAPAction then runs the call, and the outcome comes back through
 * the given ResultReceiver. All three methods declare NoInternetConnectionException.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatientMedicationWSManager {
    private static final String NAME_SPACE = "urn:MyMedicationPlanRequestHandler";
    /**
     * Every call overwrites this field, so it always holds the URL from the most recent request.
     */
    private static String WSDL_FILE_URL;

    /**
     * Every item's OwnerHCPEmail is the hcpEmail argument, not the medication's own hcpEmail. Only
     * dose is escaped; the other values go in as plain text. The request looks like
     * {"patientEmailAddress":...,"hcpEmailAddress":...,"MedicationList":[...]}.
     */
    public static void save(Context context, ResultReceiver resultReceiver, String hcpEmail, String patientEmail, ArrayList<PatientMedication> medications) throws NoInternetConnectionException {
        WebserviceUrlBehavior urls = WebserviceUrlBehavior.getInstance(context);
        WSDL_FILE_URL = urls.getMedicationsWsdl();

        String methodName = "SetPatientMedicationPlan";
        String SOAP_ACTION = WSDL_FILE_URL + "#" + methodName;

        ArrayList param = new ArrayList<>();

        StringBuilder jsonData = new StringBuilder();
        jsonData.append("\"MedicationList\":[");
        int pos = 0;
        for (PatientMedication medication : medications) {
            // pos++ > 0 is false only for the first item, so commas go between items.
            if (pos++ > 0)
                jsonData.append(",");
            jsonData.append("{\"doseUnit\":\"\",");
            jsonData.append("\"frequency\":\"" + medication.getWhen() + "\",");
            jsonData.append("\"frequencyUnit\":\"\",");
            jsonData.append("\"OwnerHCPEmail\":\"" + hcpEmail + "\",");
            jsonData.append("\"medicationId\":\"" + medication.medId + "\",");
            jsonData.append("\"dose\":" + JSONObject.quote(String.valueOf(medication.getDose())) + ",");
            jsonData.append("\"since\":\"" + medication.getSince() + "\",");
            jsonData.append("\"till\":\"\",");
            // section 1 = AF medication, 2 = other medication
            jsonData.append("\"MEDICATION_TYPE\":\"" + (medication.getSection() == 1 ? "AF" : (medication.getSection() == 2 ? "OTH" : "")) + "\"}");
        }
        jsonData.append("]");

        String requestData = "{" +
                "\"patientEmailAddress\":\"" + patientEmail + "\",\"hcpEmailAddress\":\"" + hcpEmail + "\"," +
                jsonData.toString() +
                "}";
        param.add(WebserviceConsumerService.prepareParam("data", requestData));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, SOAP_ACTION, param);

    }


    /**
     * Sends only the patient's email; the plan comes back through resultReceiver.
     */
    public static void fetch(Context context, ResultReceiver resultReceiver, String patientEmail) throws NoInternetConnectionException {
        WebserviceUrlBehavior urls = WebserviceUrlBehavior.getInstance(context);
        WSDL_FILE_URL = urls.getMedicationsWsdl();

        String methodName = "GetPatientMedicationPlan";
        String SOAP_ACTION = WSDL_FILE_URL + "#" + methodName;

        ArrayList param = new ArrayList<>();

        param.add(WebserviceConsumerService.prepareParam("data", "{" +
                "\"emailAddress\":\"" + patientEmail + "\"}"));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, SOAP_ACTION, param);

    }


    /**
     * Only "1" and "2" are mapped. Any other medType, such as "AF", is sent as it is.
     */
    public static void deleteMedication(Context context, ResultReceiver resultReceiver, String patientEmail, String medId, String medType) throws NoInternetConnectionException {
        // section "1" = AF medication, "2" = other medication
        if (medType.equals("1"))
            medType = "AF";
        else if (medType.equals("2"))
            medType = "OTH";

        WebserviceUrlBehavior urls = WebserviceUrlBehavior.getInstance(context);
        WSDL_FILE_URL = urls.getMedicationsWsdl();

        String methodName = "DeletePatientMedicationPlan";
        String SOAP_ACTION = WSDL_FILE_URL + "#" + methodName;

        ArrayList param = new ArrayList<>();

        param.add(WebserviceConsumerService.prepareParam("data", "{" +
                "\"emailAddress\":\"" + patientEmail + "\"," +
                "\"medicationId\":\"" + medId + "\"," +
                "\"medicationType\":\"" + medType + "\"}"));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, SOAP_ACTION, param);

    }

}
