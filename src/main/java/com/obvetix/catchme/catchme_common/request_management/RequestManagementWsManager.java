/*
 * Starts the request-management SOAP calls: fetching invitations, inviting an HCP, accepting an
 * invitation, removing access, changing the access type, listing a patient's HCPs and referring a
 * patient to another HCP. Each method takes the same steps. It refreshes the WSDL URL from
 * WebserviceUrlBehavior, names the SOAP method and action, wraps a hand-built JSON string as a
 * single data parameter, and passes all of it to WebserviceConsumerService.startSOAPAction.
 * Results come back asynchronously through the supplied ResultReceiver, and the methods return
 * nothing.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

public class RequestManagementWsManager
{
	/**
	 * Response codes, plus access types whose values match InviteProfile's write 1 and read 2.
	 */
	public static final int RESPONSE_INVITATION_PENDING = 300, RESPONSE_HCP_NOT_CONNECTED = 400,
						ACCESS_TYPE_WRITE = 1, ACCESS_TYPE_READ = 2;
	private static final String NAME_SPACE = "urn:RequestManagementRequestHandler";
	/**
	 * Shared static state; each method reassigns it from WebserviceUrlBehavior before using it, so
	 * it holds the URL read by the latest call.
	 */
	private static String WSDL_FILE_URL;

	public static void fetchListOfAllInvites(Context context, String hcpId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "GetListOfAllInvites";
		// The SOAP action is the WSDL URL, a hash and the method name, for example
		// <wsdl>#GetListOfAllInvites.
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		// The id is concatenated straight into the JSON text, so hcpId "h1" gives {"HCPId":"h1"}.
		String paramJson = "{\"HCPId\":\""+hcpId+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);
	}

	/**
	 * Parameters arrive as patientId, accessType, hcpId, which differs from their order in the
	 * JSON body.
	 */
	public static void inviteHcp(Context context, String patientId, int accessType, String hcpId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "InviteHCP";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		// AccessType is sent as a quoted string. For example, patient "p1", HCP "h1" and access 2
		// give {"HCPId":"h1","PatientId":"p1","AccessType": "2"}.
		String paramJson = "{\"HCPId\":\""+hcpId+"\",\"PatientId\":\"" + patientId + "\",\"AccessType\": \""+accessType+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);
	}

	/**
	 * Sends the same HCPId and PatientId pair as acceptPatientInvitation, but to
	 * DeletePatientAccessFromHCP.
	 */
	public static void deletePatientAccess(Context context, String patientId, String hcpId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "DeletePatientAccessFromHCP";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		String paramJson = "{\"HCPId\":\""+hcpId+"\",\"PatientId\":\"" + patientId + "\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);
	}

	/**
	 * The body carries only PatientId; the HCPs come back in the result delivered to
	 * resultReceiver.
	 */
	public static void fetchListOfHcpsAssociatedWithPatient(Context context, String patientId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "ListOfHCPforPatient";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		String paramJson = "{\"PatientId\":\""+patientId+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);
	}

	/**
	 * InvitationPresenter.acceptInvitation calls this and treats result code 1 with a non-null
	 * bundle as success.
	 */
	public static void acceptPatientInvitation(Context context, String hcpId, String patientId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "AcceptInviteHCP";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		String paramJson = "{\"HCPId\":\""+hcpId+"\",\"PatientId\":\""+patientId+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);

	}

	public static void changeHcpAccessType(Context context, String hcpId, String patientId, int newAccessType, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "ChangeAccessType";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		// Like inviteHcp, newAccessType is quoted as a string, for example "AccessType":"1" for
		// write access.
		String paramJson = "{\"HCPId\":\""+hcpId+"\",\"PatientId\":\""+patientId+"\",\"AccessType\":\""+newAccessType+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);

	}

	public static void sendViewingInvitationToAnotherHcp(Context context, String senderHcp, String receiverHcp, String patientId, ResultReceiver resultReceiver) throws NoInternetConnectionException
	{
		WSDL_FILE_URL = WebserviceUrlBehavior.getInstance(context).getRequestManagementWsdl();

		String methodName = "HCPtoHCPReferInvitation";
		String soapAction = WSDL_FILE_URL + "#" + methodName;

		ArrayList params = new ArrayList<>();
		// receiverHcp is sent under ReferHCP and senderHcp under SenderHCP, with the patient
		// between them.
		String paramJson = "{\"SenderHCP\":\""+senderHcp+"\",\"PatientId\":\""+patientId+"\",\"ReferHCP\":\""+receiverHcp+"\"}";
		params.add(WebserviceConsumerService.prepareParam("data", paramJson));

		WebserviceConsumerService.startSOAPAction(context, resultReceiver, NAME_SPACE, WSDL_FILE_URL, methodName, soapAction, params);
	}

}
