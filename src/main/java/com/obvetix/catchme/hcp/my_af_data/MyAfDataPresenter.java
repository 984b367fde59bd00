/*
 * Runs local lookups for the AF data screen. Each method builds a database manager from the given
 * Context and returns what it finds for an email address or a patient id. The last-update
 * timestamp is turned into a display string before it is returned.
 */
package com.obvetix.catchme.hcp.my_af_data;

import android.content.Context;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.request_management.InvitationDbManager;

public class MyAfDataPresenter extends AfDataPresenter {

    /**
     * Reads the access level stored in the invitation records for this email address.
     */
    public int getAccessLevel(Context context, String emailAddress) {
        InvitationDbManager invitationDbManager = new InvitationDbManager(context);
        return invitationDbManager.getAccessLevel(emailAddress);
    }

    /**
     * Builds a new manager on each call and returns the status profile stored for this patient id.
     */
    public DataStatusProfile getDataStatus(Context context, int uniqueId) {
        DataStatusDbManager dataStatusDbManager = new DataStatusDbManager(context);
        return dataStatusDbManager.query(uniqueId);
    }

    public String getLastUpdateTimeStamp(Context context, int uniqueId) {
        // Formats the raw stored timestamp with the shared date formatter before returning it.
        return MyDateFormatter.getDisplayDateFromLastUpdateTimestamp(PersonalDataBaseManager.getInstance(context)
                .getLastUpdateTimeStamp(uniqueId));
    }
}
