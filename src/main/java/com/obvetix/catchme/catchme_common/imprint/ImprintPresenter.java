package com.obvetix.catchme.catchme_common.imprint;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

/**
 * Presenter of the imprint and support pages. It adds nothing to the base presenter.
 */
public class ImprintPresenter extends Presenter {

    public ImprintPresenter() {
        super();
    }
}
