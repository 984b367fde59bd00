/*
 * An abstract fragment base that owns its own LifecycleRegistry, runs a fixed view-setup sequence,
 * and manages one progress dialog shared statically by every instance. A subclass passes its
 * inflated view to onCreateView(View), which calls init and then resetViews. resetViews runs
 * setInitConfig and setEvents on the calling thread, runs initializeData on a new thread, and then
 * runs setDrawConfig back on the main thread. The subscription is cleared in onDestroyView, and
 * the shared dialog is dropped in onDestroy when the activity finishes or changes configuration.
 */
package com.brimemex.utility.utils.arch_componets;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.brimemex.utility.utils.generalisedClasses.InitialiseMethodsInterface;
import com.brimemex.utility.utils.views.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public abstract class LifecycleFragment extends Fragment implements LifecycleRegistryOwner, InitialiseMethodsInterface
{
    /**
     * Static, so one dialog is shared by every LifecycleFragment. The showProgress overloads reuse
     * it, and onDestroy sets it to null.
     */
    private static ProgressDialog progressDialog;
    private LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * Holds the data-loading subscriptions added by resetViews.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public LifecycleRegistry getLifecycle()
    {
        return registry;
    }

    @Override
    public void onDestroyView()
    {
        // clear disposes pending loads so setDrawConfig does not run after the view is gone.
        // Unlike dispose, it leaves the container usable when the view is recreated.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The dialog is dropped only when the activity is finishing or being recreated. The next
        // showProgress then builds a new dialog on a live context.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations()))
        {
            dismissProgress();
            progressDialog = null;
        }
    }

    /**
     * This method should be called inside the fragment onCreateView method
     *
     * @param fragmentView, the view associated with this fragment.
     */
    public View onCreateView(View fragmentView)
    {
        init(fragmentView);
        resetViews();
        return fragmentView;
    }

    /**
     * Can be called again to rerun setup. Each call adds another subscription to disposables.
     */
    public void resetViews()
    {
        setInitConfig();
        setEvents();
        // initializeData runs on a fresh thread. Its single true emission triggers setDrawConfig
        // on the main thread, and the empty error handler keeps a failure from crashing the app
        // after it is printed.
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            initializeData();
            e.onNext(true);
            e.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aBoolean -> setDrawConfig())
                .doOnError(Throwable::printStackTrace)
                .subscribe(aBoolean -> { }, throwable -> { }));

    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    protected static void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the dialog built in the else branch is made cancelable. The one rebuilt after
     * BadTokenException is not.
     */
    protected void showProgress(String title, String msg)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        if (progressDialog != null)
        {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);

            try
            {
                // Showing a reused dialog whose window token is no longer valid throws
                // BadTokenException. A new dialog on the current context then replaces it.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e)
            {
                progressDialog = new ProgressDialog(getContext(), 0, title, msg);
                progressDialog.show();
            }
        } else
        {
            progressDialog = new ProgressDialog(getContext(), 0, title, msg);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * A static variant for callers that have only a Context. It uses the same reuse-and-retry
     * logic and never calls setCancelable.
     */
    protected static void showProgress(Context context, String title, String msg)
    {
        if (context == null)
        {
            return;
        }

        if (progressDialog != null)
        {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);

            try
            {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e)
            {
                progressDialog = new ProgressDialog(context, 0, title, msg);
                progressDialog.show();
            }
        } else
        {
            progressDialog = new ProgressDialog(context, 0, title, msg);
            progressDialog.show();
        }
    }
}
