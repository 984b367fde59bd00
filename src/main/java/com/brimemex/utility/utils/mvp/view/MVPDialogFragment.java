/*
 * Ties a DialogFragment to a presenter through PresenterLifeHandler, storing the handler's state
 * under one key of the fragment's saved state and handing it back in onCreate, so a presenter kept
 * across a configuration change is found again. Subclasses pass their inflated view to
 * onCreateView(View), which runs init and then initData; onViewCreated checks that this happened
 * before giving the view to the presenter. Pause, resume and destroy are forwarded to the
 * presenter and the handler.
 */
package com.brimemex.utility.utils.mvp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.brimemex.utility.utils.generalisedClasses.InitMethodsInterface;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.mvp.presenter.PresenterFactory;
import com.brimemex.utility.utils.mvp.presenter.PresenterLifeHandler;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * DialogFragment counterpart of MVPFragment: the presenter named by RequiresPresenter, the same
 * init sequence and the progress dialog shared with MVPFragment. Dialogs save no history.
 */
public abstract class MVPDialogFragment<P extends Presenter> extends DialogFragment implements InitMethodsInterface {
    private static final String PRESENTER_STATE_KEY = "presenter_state";

    /**
     * Set by onCreateView(View); onViewCreated throws while it is still false.
     */
    boolean onCreateCalled = false;
    /**
     * Built by the field initialiser, before onCreate; the factory is null, and so is every
     * presenter, when the subclass lacks RequiresPresenter.
     */
    private PresenterLifeHandler<P> presenterDelegate = new PresenterLifeHandler<>(PresenterFactory.getPresenterClass(this.getClass()));
    private Disposable initDataDisposable;

    protected static void dismissProgress() {
        MVPFragment.dismissProgress();
    }

    protected void showProgress(String title, String message) {
        MVPFragment.showProgress(getContext(), title, message);
    }

    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            presenterDelegate.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_STATE_KEY));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    /**
     * Subclasses must call this from their onCreateView override after inflating.
     */
    public View onCreateView(View view) {
        onCreateCalled = true;
        init(view);
        initData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onCreateCalled) {
            if (getPresenter() != null)
                getPresenter().onCreateView(view);
        } else
            throw new RuntimeException("super.onCreateView(View) must be called in onCreteView(LayoutInflater,ViewGroup,Bundle) method.");
    }

    public void initData() {
        // initializeData runs on an io thread, and the three setup steps wait for it and run on
        // the main thread; if it throws, the error is only printed and the setup steps are
        // skipped.
        initDataDisposable = Completable.create(e -> {
            initializeData();
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            setDrawConfig();
            setInitConfig();
            setEvents();
        }, throwable -> throwable.printStackTrace());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPresenter() != null)
            getPresenter().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterDelegate.onResume(this);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending initialisation so its setup steps do not run after the view is gone.
        if (initDataDisposable != null)
            initDataDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinal is false during a configuration change, so the handler keeps the presenter for
        // the recreated fragment; otherwise the presenter is dropped.
        presenterDelegate.onDestroy(!getActivity().isChangingConfigurations());
    }
}
