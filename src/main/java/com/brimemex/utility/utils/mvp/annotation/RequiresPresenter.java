package com.brimemex.utility.utils.mvp.annotation;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the presenter class a view creates and the view id its history entries are saved under.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPresenter {
    Class<? extends Presenter> presenter();

    String viewId();
}
