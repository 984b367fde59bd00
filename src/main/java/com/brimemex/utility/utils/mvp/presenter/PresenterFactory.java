/*
 * Reads a view class's RequiresPresenter annotation to get the presenter class and view id, and
 * builds presenters of that class by reflection through the no-argument constructor.
 * PresenterLifeHandler calls createPresenter when it has no retained presenter.
 */
package com.brimemex.utility.utils.mvp.presenter;

import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;

/**
 * Creates the presenter named by a view class's RequiresPresenter annotation.
 */
public class PresenterFactory<P extends Presenter> {
    private final Class<P> presenterClass;

    public PresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    /**
     * Returns null when the view class has no RequiresPresenter annotation.
     */
    @SuppressWarnings("unchecked")
    public static <P extends Presenter> PresenterFactory<P> getPresenterClass(Class<?> viewClass) {
        RequiresPresenter annotation = viewClass.getAnnotation(RequiresPresenter.class);
        // The cast is unchecked: the annotation only bounds the class to Presenter, so the
        // caller's P is not verified here.
        return annotation == null ? null : new PresenterFactory<>((Class<P>) annotation.presenter());
    }

    public static String getViewId(Class<?> viewClass) {
        RequiresPresenter annotation = viewClass.getAnnotation(RequiresPresenter.class);
        return annotation == null ? null : annotation.viewId();
    }

    public P createPresenter() {
        try {
            // Needs a no-argument constructor that can be called; a missing or inaccessible one,
            // or an abstract class, is rethrown as an unchecked RuntimeException.
            return presenterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
