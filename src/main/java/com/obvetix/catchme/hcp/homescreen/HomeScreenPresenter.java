package com.obvetix.catchme.hcp.homescreen;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

/**
 * Presenter of the home screen. It adds nothing to the base presenter.
 */
public class HomeScreenPresenter extends Presenter {

    public HomeScreenPresenter() {
        super();
    }
}
