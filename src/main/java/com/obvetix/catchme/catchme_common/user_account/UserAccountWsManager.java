package com.obvetix.catchme.catchme_common.user_account;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class will be used to manage all the webService response codes and their corresponding methods
 * to start the service.
 *
 */
public class UserAccountWsManager {

    /**
     * key is searched form the DB and sent to the email address
     */
    public static final int KEY_SENT = 200;

    /**
     * key searched is not found in the DB
     */
    public static final int KEY_USER_NOT_FOUND = 404;

    /**
     * key condition if the key searched in the DB and is not valid
     */
    public static final int KEY_INVALID_USER_NAME = 400;

    /**
     * namespace of the server
     */
    private static final String NAME_SPACE = "urn:UserAccountRequestHandler";

    /**
     * HCP already exists
     */
    public static final int EXISTENCE_ALREADY_EXISTS = 200;

    /**
     * HCP doesn't exist
     */
    public static final int EXISTENCE_NOT_FOUND = 404;

    /**
     * HCP registration is a success
     */
    public static final int REGISTRATION_SUCCESS = 200;

    /**
     * error for email address invalid
     */
    public static final int REGISTRATION_INVALID_EMAIL_ADDRESS = 400;

    /**
     * error for user already exist
     */
    public static final int REGISTRATION_USER_ALREADY_EXIST = 600;

    /**
     * error for user account already exist but is not active
     */
    public static final int REGISTRATION_USER_INACTIVE = 604;

    /**
     * status when the user is already active
     */
    public static final int ACTIVATION_STATUS_ACTIVE = 600;

    /**
     * status when the user account is not active
     */
    public static final int ACTIVATION_STATUS_INACTIVE = 604;



    /**
     * action code for no data found
     */
    public static final int QUESTIONS_DATA_NOT_FOUND = 404;

    /**
     * action code for data found successfully
     */
    public static final int QUESTIONS_DATA_FOUND = 200;

    /**
     * status for the activation question answer validation
     */
    public static final int ACTIVATION_QUESTION_SUCCESS = 200;

    /**
     * status for the activation code submission when user account doesn't exists
     */
    public static final int ACTIVATION_QUESTION_USER_NOT_EXIST = 404;

    /**
     * status for the activation code submission when activation code is wrong
     */
    public static final int ACTIVATION_QUESTION_INVALID_KEY = 400;

    /**
     * status for when user is already active and trying to submit the activation code
     */
    public static final int ACTIVATION_QUESTION_USER_ALREADY_ACTIVE = 600;

    /**
     * status for when the answer is already saved and trying to resubmit it again
     */
    public static final int ACTIVATION_QUESTION_ANSWER_ALREADY_SAVED = 302;

    /**
     * status when exception occurred at the web service
     */
    public static final int STATUS_EXCEPTION = 700;

    /**
     * status when server error occurred at the web services
     */
    public static final int STATUS_SERVER_ERROR = 500;

    /**
     * This method will be used to call the CheckUserExistence service
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @throws NoInternetConnectionException
     */
    public static void checkUserExistence(Context context, ResultReceiver resultReceiver, String emailAddress) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#CheckUserExistence";
        String METHOD_NAME = "CheckUserExistence";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));

        //Start the service
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will be used to call the RegisterUserAccount service
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @param password
     * @param userType
     * @param ownerId
     * @throws NoInternetConnectionException
     */
    public static void registerUserAccount(Context context, ResultReceiver resultReceiver,
                                           String emailAddress, String password, int userType, String ownerId) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#RegisterUserAccount";
        String METHOD_NAME = "RegisterUserAccount";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"Password\": " + JSONObject.quote(password) + ",\"userTypeId\": \"" + userType + "\",\"ownerId\":" + JSONObject.quote(String.valueOf(ownerId)) + "}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    public static void validateTransferKey(Context context, ResultReceiver resultReceiver,
                                           String patientId, String password, String validationKey, boolean flagStatus) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getManagePatientWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#ValidateTransferAccountKey";
        String METHOD_NAME = "ValidateTransferAccountKey";

        String strParamName = "data";
        String strParamValue = "{\"PatientId\":" + JSONObject.quote(patientId) + ",\"Password\": " + JSONObject.quote(password) + ",\"ValidationKey\": " + JSONObject.quote(validationKey) + ",\"flagStatus\":\"" + (flagStatus ? 1 : 0) + "\"}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will be used to call the AccountActivationStatus service
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @throws NoInternetConnectionException
     */
    public static void checkUserActivationStatus(Context context, ResultReceiver resultReceiver, String emailAddress) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#AccountActivationStatus";
        String METHOD_NAME = "AccountActivationStatus";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will be used to send the activation code to the email address.
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @throws NoInternetConnectionException
     */
    public static void sendActivationCode(Context context, ResultReceiver resultReceiver,
                                          String emailAddress) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#SendActivationKeyEmail";
        String METHOD_NAME = "SendActivationKeyEmail";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will be used to get the security questions from the server.
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @throws NoInternetConnectionException
     */
    public static void fetchSecurityQuestions(Context context, ResultReceiver resultReceiver,
                                              String emailAddress) throws NoInternetConnectionException {
        String SERVICE_URL = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URL + "#GetAllSecurityQuestions";
        String METHOD_NAME = "GetAllSecurityQuestions";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + "}";

        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URL, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will call the verifyActivationCode WebMethod. It is user to verify the email activation code.
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @param activationKey
     * @param questionId
     * @param answer
     * @throws NoInternetConnectionException
     */
    public static void verifyActivationCodeSaveQuestions(Context context,
                                                         ResultReceiver resultReceiver, String emailAddress, String activationKey, String questionId, String answer) throws NoInternetConnectionException {
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URl + "#VerifyActivationCodeAndSaveSecurityQuestion";
        String METHOD_NAME = "VerifyActivationCodeAndSaveSecurityQuestion";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"activationKey\": " + JSONObject.quote(activationKey)
                + ",\"questionId\": " + JSONObject.quote(String.valueOf(questionId)) + ",\"answer\":" + JSONObject.quote(answer) + "}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }

    /**
     * This method will call the login service and return the user details if the password matches.
     *
     * @param context
     * @param resultReceiver
     * @param emailAddress
     * @param password
     * @throws NoInternetConnectionException
     */
    public static void doLogin(Context context, ResultReceiver resultReceiver,
                               String emailAddress, String password, int userType) throws NoInternetConnectionException {
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URl + "#VerifyLoginDetails";
        String METHOD_NAME = "VerifyLoginDetails";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"Password\": " + JSONObject.quote(password) + ",\"appType\": \"" + userType + "\"}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }

    public static void changePassword(Context context, ResultReceiver resultReceiver,
                                      String emailAddress, String newPassword, String oldPassword, String questionId, String answer) throws NoInternetConnectionException {
        AppInfo appInfo = new AppInfo(context);
        int appType = appInfo.getAppType();
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URl + "#ChangePassword";
        String METHOD_NAME = "ChangePassword";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"newPassword\": " + JSONObject.quote(newPassword) + ",\"oldPassword\": " + JSONObject.quote(oldPassword) + ",\"questionId\": " + JSONObject.quote(String.valueOf(questionId)) + ",\"answer\": " + JSONObject.quote(answer) + ",\"appType\": \"" + appType + "\"}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }

    public static void sendResetPasswordKey(Context context, ResultReceiver resultReceiver,
                                            String emailAddress) throws NoInternetConnectionException {
        AppInfo appInfo = new AppInfo(context);
        int appType = appInfo.getAppType();
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URl + "#SendResetPasswordKey";
        String METHOD_NAME = "SendResetPasswordKey";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"appType\":\"" + appType + "\"}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }

    public static void resetPassword(Context context, ResultReceiver resultReceiver,
                                     String emailAddress, String newPassword, String validationKey) throws NoInternetConnectionException {
        AppInfo appInfo = new AppInfo(context);
        int appType = appInfo.getAppType();
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        //Add method name with the url( "#" symbol) and call the service
        String SOAP_ACTION = SERVICE_URl + "#ResetMyPassword";
        String METHOD_NAME = "ResetMyPassword";

        String strParamName = "data";
        String strParamValue = "{\"emailAddress\":" + JSONObject.quote(emailAddress) + ",\"newPassword\": " + JSONObject.quote(newPassword) + ",\"validationKey\": " + JSONObject.quote(validationKey) + ",\"appType\": \"" + appType + "\"}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));

        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }

    public static void registerDependentPatient(Context context, ResultReceiver resultReceiver,
                                                String hcpEmailId, Patient dependentPatient) throws NoInternetConnectionException {
        String SERVICE_URl = WebserviceUrlBehavior.getInstance(context).getUserAccountWsdl();
        String SOAP_ACTION = SERVICE_URl + "#RegisterPatientFromHCP";
        String METHOD_NAME = "RegisterPatientFromHCP";

        String strParamName = "data";
        String strParamValue = "{\"HCP_EMAIL_ID\":" + JSONObject.quote(String.valueOf(hcpEmailId)) + ",\"emailAddress\":" + JSONObject.quote(String.valueOf(dependentPatient.emailAddress))
                + ",\"firstName\":" + JSONObject.quote(String.valueOf(dependentPatient.firstName)) + ",\"middleName\":\"\"," + "\"lastName\":" + JSONObject.quote(String.valueOf(dependentPatient.getLastName()))
                + ",\"gender\":" + JSONObject.quote(String.valueOf(dependentPatient.getGender())) + ",\"dob\":\"" + dependentPatient.getDateOfBirth().toString()
                + "\",\"photo\":\"\",\"contact\":\"\",\"height\":\"" + String.valueOf(dependentPatient.getHeightInCenti())
                + "\",\"weight\":\"" + String.valueOf(dependentPatient.getWeight()) + "\",\"mainDiagnosis\":" + JSONObject.quote(String.valueOf(dependentPatient.getMainDiagnosis()))
                + ",\"imperialMetric\":" + JSONObject.quote(String.valueOf(dependentPatient.getSavedUnitSystem())) + "}";
        ArrayList<PropertyInfo> param = new ArrayList<>();
        param.add(WebserviceConsumerService.prepareParam(strParamName, strParamValue));
        WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, SERVICE_URl, METHOD_NAME, SOAP_ACTION, param);
    }
}
