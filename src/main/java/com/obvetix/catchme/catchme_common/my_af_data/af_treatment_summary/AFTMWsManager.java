/*
 * Sends a patient's AF treatment summary to a SOAP web service as one JSON string, passed in a
 * parameter named "data". send builds that JSON from the summary note, its date, the two email
 * addresses and two medication lists, then calls the SetAFTreatment method. The reply goes to the
 * caller's ResultReceiver. The WSDL address is held in a static field that each call reloads from
 * WebserviceUrlBehavior before building the SOAP action.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Webservice manager class for managing aftm related tasks
 */
public class AFTMWsManager {
    private static final String NAME_SPACE="urn:AFTreatmentManagerRequestHandler";

    private static String WSDL_FILE_URL;

    public static void send(Context context, ResultReceiver resultReceiver, String patientEmailAddress, @Nullable String hcpEmailAddress, ArrayList<PatientMedication> patientMedications, AFSummary afSummary) throws NoInternetConnectionException {
        WSDL_FILE_URL= WebserviceUrlBehavior.getInstance(context).getAfTreatmentWsdl();
        String methodName="SetAFTreatment";
        // The SOAP action is the WSDL address followed by "#" and the method name.
        String SOAP_ACTION = WSDL_FILE_URL +"#"+methodName;
        String param_patientEmailAddressKey="data";
        String param_patientEmailAddressValue=createParameter(patientMedications,afSummary,hcpEmailAddress,patientEmailAddress);//preparing parameter from above data
        ArrayList<PropertyInfo> listPropertyInfo = new ArrayList<>();
        PropertyInfo param = WebserviceConsumerService.prepareParam(param_patientEmailAddressKey,param_patientEmailAddressValue);
        listPropertyInfo.add(param);
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, SOAP_ACTION, listPropertyInfo);
    }

    private static String createParameter(ArrayList<PatientMedication> patientMedications,AFSummary afSummary,String hcpEmailAddress,String patientEmailAddress){
        String medicationsJsons = "";
        // One counter spans both loops, so commas go between every pair of entries, including
        // where the AF list ends and the others begin. For example, two AF entries and one other
        // give count 0, 1, 2, which produces {AF},{AF},{OTH}.
        int count = 0;

        for (PatientMedication pmed : afSummary.afPatientMedicationList) {//AF medication checked
            if (count++ > 0) medicationsJsons += ",";
            medicationsJsons += wrapSingleMed(pmed,"AF");
        }
        // Only the list passed in is tagged OTH; AF entries come from the summary itself.
        for (PatientMedication patientMedication : patientMedications) {//other medications which are newly added
            if (count++ > 0) medicationsJsons += ",";
            medicationsJsons += wrapSingleMed(patientMedication,"OTH");
        }

        //the free-text note is quoted and escaped so it cannot break the JSON
        return "{\"patientEmailAddress\": "+JSONObject.quote(String.valueOf(patientEmailAddress))+",    \"hcpEmailAddress\": "+JSONObject.quote(String.valueOf(hcpEmailAddress))+",    \"nextSteps\": "+JSONObject.quote(String.valueOf(afSummary.summaryNote))+",    \"timestamp\": "+JSONObject.quote(String.valueOf(MyDateFormatter.getDdMmYyyyFromYyyyMmDd(afSummary.createdDate)))+",    \"MedicationList\": [ " + medicationsJsons + " ]"+
                "}";

    }


    /**
     * String.valueOf turns a null object into the text "null", and JSONObject.quote then quotes
     * and escapes each value. The section number is sent as a quoted string under
     * medicationSubType.
     */
    private static String wrapSingleMed(PatientMedication pmed,String type){
        //medicationType is AF for af medications ,and OTH for others
        return "{        \"medicationId\": "+JSONObject.quote(String.valueOf(pmed.getMedId()))+",        \"dose\": "+JSONObject.quote(String.valueOf(pmed.getDose()))+",        \"frequency\": "+JSONObject.quote(String.valueOf(pmed.getWhen()))+",        \"since\": "+JSONObject.quote(String.valueOf(pmed.getSince()))+",        \"medicationType\": "+JSONObject.quote(String.valueOf(type))+",        \"medicationSubType\": "+JSONObject.quote(String.valueOf(pmed.getSection()))+"    }";
    }

    //to send only patient email address attribute
    public void fetch(Context context, ResultReceiver from, String patientEmailAddress) throws NoInternetConnectionException {

        WSDL_FILE_URL=WebserviceUrlBehavior.getInstance(context).getAfTreatmentWsdl();
        String methodName="SetAFTreatment";

        String SOAP_ACTION = WSDL_FILE_URL+"#"+methodName;

        String param_patientEmailAddressKey="data";
        // Calls the same SetAFTreatment method, but sends JSON that holds only the patient email.
        String param_patientEmailAddressValue="{\"patientEmailAddress\": "+JSONObject.quote(String.valueOf(patientEmailAddress))+"}";//todo implement this

        ArrayList<PropertyInfo> listPropertyInfo = new ArrayList<>();
        PropertyInfo param = WebserviceConsumerService.prepareParam(param_patientEmailAddressKey,param_patientEmailAddressValue);
        listPropertyInfo.add(param);

        WebserviceConsumerService.startSOAPAction(context, from, NAME_SPACE, WSDL_FILE_URL, methodName, SOAP_ACTION, listPropertyInfo);
    }

    public void extract(JSONObject object) {

    }

    public void extractDataObject(JSONObject data) {

    }
}
