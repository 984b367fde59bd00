/*
 * Presenter that adds no fields or methods beyond calling the base constructor.
 */
package com.obvetix.catchme.catchme_common.support;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class SupportPresenter extends Presenter {

    public SupportPresenter() {
        super();
    }
}
