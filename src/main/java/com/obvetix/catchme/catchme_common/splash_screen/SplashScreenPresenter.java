/*
 * Empty presenter that the splash screen fragment requests through its RequiresPresenter
 * annotation.
 */
package com.obvetix.catchme.catchme_common.splash_screen;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class SplashScreenPresenter extends Presenter {

    public SplashScreenPresenter() {
        super();
    }
}
