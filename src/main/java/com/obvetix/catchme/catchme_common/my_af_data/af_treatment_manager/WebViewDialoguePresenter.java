/*
 * Presenter for the web view dialog; it only stores the context the fragment passes to
 * setPresenterContext.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

public class WebViewDialoguePresenter extends AfDataPresenter{
    Context mContext;

    public void setPresenterContext(Context context){
        mContext = context;
    }
}
