/*
 * Base fragment that ties a presenter, a view-history record and one shared progress dialog to the
 * fragment lifecycle. A PresenterLifeHandler, built from the presenter class that PresenterFactory
 * maps to the concrete subclass, owns the presenter. Its state is saved under one bundle key,
 * restored in onCreate, resumed in onResume and destroyed in onDestroy. Subclasses must call
 * onCreateView(View) from their own onCreateView, so that init and the background data load start
 * before onViewCreated hands the view to the presenter. The host activity must implement
 * FragmentChangeListener, which is told of every resume.
 */
package com.brimemex.utility.utils.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brimemex.utility.utils.generalisedClasses.InitMethodsInterface;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.presenter.Presenter;
import com.brimemex.utility.utils.mvp.presenter.PresenterFactory;
import com.brimemex.utility.utils.mvp.presenter.PresenterLifeHandler;
import com.brimemex.utility.utils.views.ProgressDialog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class MVPFragment<P extends Presenter> extends Fragment implements InitMethodsInterface, SaveHistoryInterface {
    private static final String PRESENTER_STATE_KEY = "presenter_state";

    /**
     * Static, so one dialog is shared by every MVPFragment instance and reused across fragments
     * while its window is still valid.
     */
    private static ProgressDialog progressDialog;

    /**
     * When true, onPause skips saving history unless HistoryManager reports an in-page link.
     */
    public boolean loadedFromHistory =  false;
    /**
     * When true, onPause never saves history, whatever loadedFromHistory holds.
     */
    public boolean nestedFragment = false;
    /**
     * Resolved from the runtime subclass; a null or empty value makes saveHistory record nothing.
     */
    public String viewId = PresenterFactory.getViewId(this.getClass());
    /**
     * Set only by onCreateView(View); onViewCreated throws if it is still false.
     */
    boolean onCreateCalled = false;
    /**
     * Null until the first onStart, then replaced on each start and cleared on stop, so anything
     * added lives only while the fragment is started.
     */
    protected CompositeDisposable compositeDisposable;
    private PresenterLifeHandler<P> presenterDelegate = new PresenterLifeHandler<>(PresenterFactory.getPresenterClass(this.getClass()));
    private FragmentChangeListener fragmentChangeListener;
    private Disposable initDataDisposable;

    /**
     * Hides the dialog but keeps the reference, so a later showProgress can reuse it.
     */
    protected static void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Static variant for callers that hold a context; unlike the instance variant, a newly built
     * dialog is not made cancelable.
     */
    protected static void showProgress(Context context, String title, String message) {
        if (context == null)
            return;

        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);

            // Showing a dialog whose window has gone throws BadTokenException, so the catch builds
            // a new dialog on the given context.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException bte) {
                // Stale window token: recreate the dialog for the given context
                progressDialog = new ProgressDialog(context, 0, title, message);
                progressDialog.show();
            }
        } else {
            progressDialog = new ProgressDialog(context, 0, title, message);
            progressDialog.show();
        }
    }

    public PresenterFactory<P> getPresenterFactory() {
        return presenterDelegate.getPresenterFactory();
    }

    public void setPresenterFactory(PresenterFactory<P> presenterFactory) {
        presenterDelegate.setPresenterFactory(presenterFactory);
    }

    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state, so on first creation the presenter handler
        // gets nothing to restore.
        if (savedInstanceState != null)
            presenterDelegate.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_STATE_KEY));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // FragmentChangeListener.
        fragmentChangeListener = (FragmentChangeListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Subclasses return this from their onCreateView: it marks the call, runs init synchronously,
     * starts the async initData and returns the same view.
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

    /**
     * initializeData runs on the IO scheduler; only after it completes do setDrawConfig,
     * setInitConfig and setEvents run, in that order, on the main thread. If it throws, the stack
     * trace is printed and all three setup steps are skipped.
     */
    public void initData() {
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

        // Example: loadedFromHistory true and no in-page link skips saving; loadedFromHistory
        // false saves unless nestedFragment is true.
        if(!loadedFromHistory || HistoryManager.getInstance().isInPageLink())
            if (!nestedFragment)
                saveHistory();

        if (getPresenter() != null)
            getPresenter().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment goes to the presenter handler before the host activity is notified.
        presenterDelegate.onResume(this);
        fragmentChangeListener.onFragmentChange();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops the main-thread setup callbacks from running after the view is
        // gone.
        if (initDataDisposable != null)
            initDataDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared dialog is dropped only when the activity finishes or changes configuration,
        // because its window belongs to that activity; otherwise the reference is kept for reuse.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            dismissProgress();
            progressDialog = null;
        }
        // The flag is true only when the activity is not changing configuration.
        presenterDelegate.onDestroy(!getActivity().isChangingConfigurations());
    }

    /**
     * Uses the fragment's own context; a newly built dialog here is cancelable, unlike in the
     * static variant.
     */
    protected void showProgress(String title, String message) {
        if (getContext() == null)
            return;

        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);

            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException bte) {
                // Stale window token: recreate the dialog for the current context
                progressDialog = new ProgressDialog(getContext(), 0, title, message);
                progressDialog.show();
            }
        } else {
            progressDialog = new ProgressDialog(getContext(), 0, title, message);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = null;
        // With no usable view id nothing goes to HistoryManager and null is returned.
        if(viewId != null && !viewId.equals("")) {
            historyPiece = new HistoryPiece<>(viewId);
            HistoryManager.getInstance().save(historyPiece);
        }
        return historyPiece;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh composite on each start pairs with the clear in onStop.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        // clear disposes every subscription added since onStart but leaves the composite usable.
        compositeDisposable.clear();
        super.onStop();
    }
}
