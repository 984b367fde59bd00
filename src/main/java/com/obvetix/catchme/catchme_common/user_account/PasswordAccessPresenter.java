/*
 * Holds the callback given by initPresenter and starts a GetPassword download for it on each
 * verify request, so initPresenter must be called first.
 */
package com.obvetix.catchme.catchme_common.user_account;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class PasswordAccessPresenter extends Presenter {

 PasswordAccess passwordAccess;

    public PasswordAccessPresenter() {
        super();
    }


    public void verifyPassword(String pas) {

        GetPassword getPassword = new GetPassword(passwordAccess);
        getPassword.execute("");
    }

    public void initPresenter(PasswordAccess passwordInterface) {

        passwordAccess = passwordInterface;
    }


}
