/*
 * Connects the manage-patients screen to the web-service layer and the local patient store. Both
 * network methods follow the same pattern. Without a connection, the callback gets a failed
 * WsResponse and the method returns. Otherwise a web-service call starts, and its ResultReceiver
 * turns the reply bundle into a WsResponse for the same callback. The dependent-patient filter
 * reads loginUser from AfDataPresenter, so the user info must be loaded before it runs.
 */
package com.obvetix.catchme.catchme_common.manage_patients;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;

import java.util.ArrayList;

public class ManagePatientsPresenter extends AfDataPresenter
{
    /**
     * used to trasfer ownership of a dependent patient from the hcp to the patient.
     * @param context
     * @param loginEmailAddress
     * @param patientEmailAddress
     * @param callback
     * @throws NoInternetConnectionException
     */
    public void transferOwnership(final Context context, final String loginEmailAddress, final String patientEmailAddress,
                                  final Callback<Void, WsResponse> callback) throws NoInternetConnectionException
    {


        // Without a connection, the callback runs at once with result false, code -1 and the
        // localized message, and no request is sent.
        if (!ConstantsMethods.checkForInternetConnection(context))
        {
            callback.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
            return;
        }
        // The Handler binds to the calling thread's Looper, so onReceiveResult, and with it the
        // callback, runs on that thread; when called from the UI, that is the main thread.
        ManagePatientsWsManager.transferOwnership(context, loginEmailAddress, patientEmailAddress, new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // Only result code 1 with a non-null bundle counts as a reply. Its JSON text is
                // read from the bundle key and parsed by WsResponse.init; anything else is passed
                // to WsResponse.initOnFailed.
                if (resultCode == 1 && resultData != null)
                {
                    String response=null;

                    response = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(response));
                }
                else
                {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        });
    }

    /**
     * used to delete patient connection for the given user
     * @param context
     * @param loginEmailAddress
     * @param patientEmailAddress
     * @param callback
     * @throws NoInternetConnectionException
     */
    public void deletePatientConnection(final Context context, final String loginEmailAddress, final String patientEmailAddress,
                                  final Callback<Void, WsResponse> callback) throws NoInternetConnectionException
    {


        if (!ConstantsMethods.checkForInternetConnection(context))
        {
            callback.callback(new WsResponse(false, -1, context.getString(R.string.noInternetConnection)));
            return;
        }
        // deletePatientAccess takes the patient email before the login email, the reverse of this
        // method's parameter order.
        RequestManagementWsManager.deletePatientAccess(context, patientEmailAddress, loginEmailAddress, new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                if (resultCode == 1 && resultData != null)
                {
                    String response=null;

                    response = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(response));
                }
                else
                {
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        });
    }

    /**
     * Returns new Patient copies rather than the originals. A patient is kept only if its email
     * matches the app's email pattern, its owner is the logged-in user, and its accessLevel is 1.
     * A null input gives an empty list, and each emailAddress must be non-null for matches to run.
     */
    public ArrayList<Patient> getListOfDependentPatientWithValidEmailId(ArrayList<Patient> patientList)
    {
        ArrayList<Patient> listOfDependentPatientWithValidEmailId=new ArrayList<>();

        if (patientList!=null)
        {
            for (Patient patient:patientList)
            {
                Patient patient1 = new Patient(patient);
                if (patient1.emailAddress.matches(PersonalDataFragment.emailRegularExpression) &&
                        patient1.ownerEmailAddress != null && patient1.ownerEmailAddress.equals(loginUser.emailAddress)
                        && patient1.accessLevel == 1)
                {
                    listOfDependentPatientWithValidEmailId.add(patient1);
                }
            }
        }

        return listOfDependentPatientWithValidEmailId;
    }

    public void deletePatientRecord(Context context,String emailAddress)
    {
        // Removes the locally stored record keyed by email; the fragment calls this only after the
        // server confirms the deletion.
        PersonalDataBaseManager.getInstance(context).deletePatientRecord(context, emailAddress);
    }
}
