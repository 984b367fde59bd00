/*
 * Presenter for the user-guide view; it adds nothing to the base Presenter.
 */
package com.obvetix.catchme.catchme_common.user_guide;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class UserGuidePresenter extends Presenter
{
}
