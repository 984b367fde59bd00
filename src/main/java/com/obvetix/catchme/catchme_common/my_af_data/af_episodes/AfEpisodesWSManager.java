/*
 * Sends two SOAP requests to the episodes web service and returns results asynchronously to the
 * given ResultReceiver. save sends one episode, with its five answers, health scale and date, as a
 * JSON string in a single "data" parameter. getAfEpisodes asks for a patient's episodes by email.
 * Each call reads the WSDL address from WebserviceUrlBehavior and builds the action URL as that
 * address plus "#" and the method name.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.network.WebserviceConsumerService;
import com.obvetix.catchme.catchme_common.behavior.WebserviceUrlBehavior;

import java.util.ArrayList;

public class AfEpisodesWSManager
{
    /**
     * Overwritten on every call, so it always holds the address resolved last.
     */
    private static String WSDL_FILE_URL;
    private static final String NAME_SPACE = "urn:MyAFEpisodesRequestHandler";

    /**
     * selectedOptions must hold at least five entries, in the order mobility, selfCare,
     * usualActivityProblem, pain and sadness.
     */
    public static void save (Context context, ResultReceiver wsCallbackReceiver,
                           String emailAddress, @Nullable String ownerEmail,
                             SingleEpisode episodeValues)

            throws NoInternetConnectionException
    {
        WSDL_FILE_URL 	  = WebserviceUrlBehavior.getInstance(context).getAfEpisodesWsdl();
        String actionUrl   = WSDL_FILE_URL + "#SetPatientEpisode";
        ArrayList qParams = new ArrayList<>();


        // emailAddress,mobility, selfCare, usualActivityProblem, pain, sadness, healthScale, episodeDate
        qParams.add(WebserviceConsumerService.prepareParam("data", "{" +
                "\"emailAddress\":\"" + emailAddress + "\"," + (ownerEmail!=null?"\"OwnerHCPEmail\":\"" + ownerEmail + "\",":"")+
                "\"mobility\":\"" + episodeValues.selectedOptions.get(0) + "\"," +
                "\"selfCare\":\"" + episodeValues.selectedOptions.get(1) + "\"," +
                "\"usualActivityProblem\":\"" + episodeValues.selectedOptions.get(2) + "\"," +
                "\"pain\":\"" + episodeValues.selectedOptions.get(3) + "\"," +
                "\"sadness\":\"" + episodeValues.selectedOptions.get(4) + "\"," +
                "\"healthScale\":\"" + episodeValues.healthScale + "\"," +
                "\"episodeDate\":\"" + episodeValues.episodeDate + "\"" +
                "}"));

        // Returns at once; the service response arrives later through wsCallbackReceiver.
        WebserviceConsumerService.startSOAPAction(context, wsCallbackReceiver,
                NAME_SPACE, WSDL_FILE_URL, "SetPatientEpisode",
                actionUrl, qParams);
    }
    public static void getAfEpisodes (Context context, ResultReceiver wsCallbackReceiver,
                             String emailAddress)
            throws NoInternetConnectionException
    {
        WSDL_FILE_URL 	  = WebserviceUrlBehavior.getInstance(context).getAfEpisodesWsdl();
        String actionUrl   = WSDL_FILE_URL + "#GetPatientEpisode";
        ArrayList qParams = new ArrayList<>();

        // The request body holds only the emailAddress field.
        qParams.add(WebserviceConsumerService.prepareParam("data",
                "{\"emailAddress\":\"" + emailAddress + "\"}"));

        WebserviceConsumerService.startSOAPAction(context, wsCallbackReceiver,
                NAME_SPACE, WSDL_FILE_URL, "GetPatientEpisode",
                actionUrl, qParams);
    }
}
