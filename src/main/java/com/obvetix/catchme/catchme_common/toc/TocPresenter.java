/*
 * Presenter bound to TocFragment through its RequiresPresenter annotation; it adds nothing to
 * Presenter.
 */
package com.obvetix.catchme.catchme_common.toc;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class TocPresenter extends Presenter {
}
