package com.obvetix.catchme.catchme_common.top_general_view;

import android.content.Context;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;

public class TopGeneralInfoViewPresenter extends AfDataPresenter {

    /**
     * method to get specific patient data status
     * @param context
     * @param patientId
     * @return
     */
    public DataStatusProfile getDataStatusFor(Context context, int patientId){
        return new DataStatusDbManager(context).query(patientId);
    }
}
