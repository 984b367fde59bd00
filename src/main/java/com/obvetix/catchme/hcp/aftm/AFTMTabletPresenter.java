/*
 * Presenter that AFTMTabletFragment names in its RequiresPresenter annotation, adding nothing to
 * Presenter.
 */
package com.obvetix.catchme.hcp.aftm;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class AFTMTabletPresenter extends Presenter {
}
