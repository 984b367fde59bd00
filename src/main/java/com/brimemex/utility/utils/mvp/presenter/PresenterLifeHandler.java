package com.brimemex.utility.utils.mvp.presenter;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Creates a view's presenter on first use and keeps it across a configuration change: a
 * presenter destroyed without isFinal is held under the id saved in the view's state until the
 * recreated view restores that state.
 */
public class PresenterLifeHandler<P extends Presenter> {
    private static final String PRESENTER_ID_KEY = "presenter_id";
    private static final String PRESENTER_STATE_KEY = "presenter_state";
    private static final HashMap<String, Presenter> retainedPresenters = new HashMap<>();

    private PresenterFactory<P> presenterFactory;
    private P presenter;
    private Bundle savedState;

    public PresenterLifeHandler(PresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    public PresenterFactory<P> getPresenterFactory() {
        return presenterFactory;
    }

    public void setPresenterFactory(PresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    /**
     * Returns null when there is no factory, i.e. the view has no RequiresPresenter annotation.
     * Synchronized: views first ask for it from a background thread while the main thread may too.
     */
    @SuppressWarnings("unchecked")
    public synchronized P getPresenter() {
        if (presenter == null && savedState != null)
            presenter = (P) retainedPresenters.remove(savedState.getString(PRESENTER_ID_KEY));

        if (presenter == null && presenterFactory != null) {
            presenter = presenterFactory.createPresenter();
            presenter.onCreate(savedState == null ? null : savedState.getBundle(PRESENTER_STATE_KEY));
        }
        savedState = null;
        return presenter;
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        if (getPresenter() != null) {
            Bundle presenterState = new Bundle();
            presenter.onSave(presenterState);
            bundle.putBundle(PRESENTER_STATE_KEY, presenterState);
            bundle.putString(PRESENTER_ID_KEY, getPresenterId());
        }
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * The presenter is created here at the latest, so it exists while the view is shown.
     */
    public void onResume(Object view) {
        getPresenter();
    }

    public void onDestroy(boolean isFinal) {
        if (presenter != null && !isFinal)
            retainedPresenters.put(getPresenterId(), presenter);
        presenter = null;
    }

    private String getPresenterId() {
        return presenter.getClass().getName() + "@" + System.identityHashCode(presenter);
    }
}
