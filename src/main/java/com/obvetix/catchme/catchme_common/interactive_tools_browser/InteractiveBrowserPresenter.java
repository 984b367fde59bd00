/*
 * Presenter bound to the interactive browser fragment, adding nothing to its base class.
 */
package com.obvetix.catchme.catchme_common.interactive_tools_browser;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class InteractiveBrowserPresenter extends Presenter {

    public InteractiveBrowserPresenter() {
        super();
    }
}
