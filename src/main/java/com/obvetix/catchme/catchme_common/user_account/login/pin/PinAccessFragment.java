/*
 * A four-digit PIN pad shown over the host activity's top view layer, in one of two modes. In
 * login mode the entered PIN is checked against the stored one and the fragment removes itself on
 * a match. In setup mode the PIN is entered twice and stored when both entries agree. Digits live
 * in PinAccessViewModel's pinInputLiveData; its observer lights the indicators and starts the
 * check once four digits are in. "Forgot" in login mode uploads patient data, logs out, clears the
 * PIN and asks the host to load the login view.
 */
package com.obvetix.catchme.catchme_common.user_account.login.pin;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.utility.utils.arch_componets.LifecycleFragment;
import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.test_utils.IdlingResources;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsPresenter;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.user_account.UserAccountDataBaseHandler;
import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;
import com.obvetix.catchme.catchme_common.user_account.my_account.MyAccountPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PinAccessFragment extends LifecycleFragment {
    /**
     * Argument key holding the mode; newInstance writes it and setInitConfig reads it back.
     */
    public static final String PIN_MODE = "PIN_MODE";
    public static final int PIN_MODE_LOGIN = 1;
    public static final int PIN_MODE_SETUP = 2;
    private PinAccessBehavior behavior;
    private PinAccessViewModel model;
    /**
     * One indicator per PIN digit; indicator i is selected while more than i digits are entered.
     */
    private ImageView[] viewDigit = new ImageView[4];
    /**
     * Indexed by the digit each button enters, so buttonNumPad[7] is the 7 key.
     */
    private Button[] buttonNumPad = new Button[10];
    private Button buttonForgotPin;
    private Button buttonDelete;
    private LinearLayout linearLayoutPinViews;
    private TextView textViewPinMessage;
    private Toolbar toolbar;
    /**
     * First PIN entered in setup mode; later entries are compared against it.
     */
    private String previousPin = "";
    /**
     * Counts PIN entries in setup mode: 1 is the first entry, and anything higher is a
     * confirmation.
     */
    private int passwordAttempCount;
    /**
     * Host activity cast in onAttach; header item clicks and the logout route are forwarded
     * through it.
     */
    private TabletViewEventInterface eventInterface;
    /**
     * Stays PIN_MODE_LOGIN until setInitConfig reads the arguments, so setDrawConfig only shows
     * the right texts if it runs after that.
     */
    private int mode = PIN_MODE_LOGIN;

    public PinAccessFragment() {
    }

    public static PinAccessFragment newInstance(int mode) {
        PinAccessFragment fragment = new PinAccessFragment();

        Bundle arg = new Bundle();
        arg.putInt(PIN_MODE, mode);
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Does nothing unless the user is logged in. It picks setup mode when no login PIN is stored
     * yet, otherwise login mode. The replace flag is not read.
     */
    public static void show(AppCompatActivity activity, boolean replace) {
        boolean isPinSet = new SecuredPreference(activity).isLoginPinSet();
        boolean isLoggedIn = new UserAccountDataBaseHandler(activity).isLoggedIn();
        if (isLoggedIn) {
            if (!isPinSet) {
                FragmentLoader.loadFragment(activity, R.id.frameLayoutTopViewLayer, PinAccessFragment.newInstance(PinAccessFragment.PIN_MODE_SETUP));
            } else {
                FragmentLoader.loadFragment(activity, R.id.frameLayoutTopViewLayer, PinAccessFragment.newInstance(PinAccessFragment.PIN_MODE_LOGIN));
            }
        }
    }

    /**
     * A null activity, for example after detaching before a delayed removal fires, makes this a
     * no-op.
     */
    public static void remove(AppCompatActivity activity, Fragment fragment) {
        if (activity != null)
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_access, container, false);
        super.onCreateView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init(View view) {
        buttonNumPad[0] = view.findViewById(R.id.buttonNumPad_0);
        buttonNumPad[1] = view.findViewById(R.id.buttonNumPad_1);
        buttonNumPad[2] = view.findViewById(R.id.buttonNumPad_2);
        buttonNumPad[3] = view.findViewById(R.id.buttonNumPad_3);
        buttonNumPad[4] = view.findViewById(R.id.buttonNumPad_4);
        buttonNumPad[5] = view.findViewById(R.id.buttonNumPad_5);
        buttonNumPad[6] = view.findViewById(R.id.buttonNumPad_6);
        buttonNumPad[7] = view.findViewById(R.id.buttonNumPad_7);
        buttonNumPad[8] = view.findViewById(R.id.buttonNumPad_8);
        buttonNumPad[9] = view.findViewById(R.id.buttonNumPad_9);

        buttonForgotPin = view.findViewById(R.id.buttonForgetPin);
        buttonDelete = view.findViewById(R.id.buttonDelete);
        viewDigit[0] = view.findViewById(R.id.viewDigit1);
        viewDigit[1] = view.findViewById(R.id.viewDigit2);
        viewDigit[2] = view.findViewById(R.id.viewDigit3);
        viewDigit[3] = view.findViewById(R.id.viewDigit4);
        linearLayoutPinViews = view.findViewById(R.id.linearLayoutPinViews);
        textViewPinMessage = view.findViewById(R.id.textViewPinMessage);
        toolbar = view.findViewById(R.id.main_toolbar);
    }

    @Override
    public void initializeData() {
        // Shared behavior instance; it is null if its file failed to load, which setDrawConfig
        // does not guard against.
        behavior = PinAccessBehavior.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig() {
        // Header items come from the behavior file, and their clicks are passed to the host as
        // view targets.
        TopHeaderBar headerBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        headerBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });

        if (mode == PIN_MODE_LOGIN) {
            buttonForgotPin.setText(R.string.forgot);
            textViewPinMessage.setText(R.string.enterYourAppPin);
        } else {
            buttonForgotPin.setText(R.string.reset);
            // INVISIBLE keeps the button's layout space. The button is shown once the first setup
            // entry is stored, so a reset is only offered during confirmation.
            buttonForgotPin.setVisibility(View.INVISIBLE);
            textViewPinMessage.setText(R.string.setYourAppPin);
        }
    }

    @Override
    public void setInitConfig() {
        // Without arguments the mode keeps its login default.
        if (getArguments() != null) {
            mode = getArguments().getInt(PIN_MODE);
        }

        previousPin = "";
        passwordAttempCount = 0;
        // The view model is scoped to this fragment, so entered digits survive configuration
        // changes while the counters above restart at zero.
        model = ViewModelProviders.of(this).get(PinAccessViewModel.class);
        model.pinInputLiveData.observe(this, stringBuffer -> {
            if (stringBuffer != null) {
                // Example: with 2 digits entered, indicators 0 and 1 are selected and indicators 2
                // and 3 are cleared.
                for (int i = 0; i < 4; i++) {
                    if (stringBuffer.size() > i)
                        viewDigit[i].setSelected(true);
                    else
                        viewDigit[i].setSelected(false);
                }

                // A fourth digit triggers the check. The click listener blocks further digits
                // until the model is reset, so each PIN is checked once.
                if (stringBuffer.size() > 3) {
                    if (mode == PIN_MODE_LOGIN) {
                        authorizeAccess();
                    } else {
                        setUpPin();
                    }
                }
            }
        });
    }

    /**
     * Handles a full four-digit entry in setup mode. The first entry is remembered, and any later
     * entry must equal it before the PIN is saved.
     */
    private void setUpPin() {
        passwordAttempCount++;
        if (passwordAttempCount > 1) {
            // On a mismatch the count is not reset, so every later entry is still compared with
            // the first one.
            if (previousPin.equals(model.getEnteredPin())) {

                // Stores the PIN before the delay, so it is saved even if the fragment is removed
                // without waiting.
                model.setPin(previousPin);

                // The 500 ms delay keeps the fourth indicator visible. IdlingResources is
                // incremented on subscribe and decremented when the delay ends, so tests that
                // watch it wait for the removal.
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .doOnSubscribe(disposable -> IdlingResources.increment())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            model.resetNumbers();
                            remove((AppCompatActivity) getActivity(), this);
                            IdlingResources.decrement();
                        }).subscribe();
            } else {
                // The shake's end listener clears the entered digits for another try.
                linearLayoutPinViews.startAnimation(prepareShakeAnimation());
            }

        } else {
            // Example: entering 1234 stores "1234" after 500 ms, changes the prompt to confirm,
            // and clears the pad for the second entry.
            String enteredPin = model.getEnteredPin();
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .doOnSubscribe(disposable -> IdlingResources.increment())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        // Read before the delay, so a delete during it cannot shorten the stored
                        // entry.
                        previousPin = enteredPin;
                        textViewPinMessage.setText(R.string.confirmYourAppPin);
                        model.resetNumbers();
                        // Shows the reset button, which was hidden in setup mode until a first PIN
                        // exists.
                        buttonForgotPin.setVisibility(View.VISIBLE);
                        IdlingResources.decrement();
                    }).subscribe();
        }
    }

    /**
     * Checks the entered PIN on the io scheduler and reacts on the main thread. A match removes
     * the fragment; a mismatch shakes the indicators and clears them when the shake ends.
     */
    private void authorizeAccess() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean doesPinMatches = model.doesPinMatches();
            if (doesPinMatches) {
                // Only a match waits 500 ms, so the filled indicators show briefly before the
                // fragment goes, while a wrong PIN shakes at once.
                Thread.sleep(500);
            }
            emitter.onNext(doesPinMatches);
            emitter.onComplete();
        }).doOnSubscribe(disposable -> IdlingResources.increment())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            remove((AppCompatActivity) getActivity(), PinAccessFragment.this);
                        } else {
                            linearLayoutPinViews.startAnimation(prepareShakeAnimation());
                        }
                        // Balances the increment made on subscribe on both branches.
                        IdlingResources.decrement();
                    }
                }).subscribe();
    }

    /**
     * Each call loads a fresh animation, whose end listener clears the entered digits.
     */
    private Animation prepareShakeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_wrong_pin);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                model.resetNumbers();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }

    @Override
    public void setEvents() {
        // Every keypad button, plus forgot/reset and delete, shares the one listener below.
        for (int i = 0; i < buttonNumPad.length; i++) {
            buttonNumPad[i].setOnClickListener(clickListener);
        }
        buttonForgotPin.setOnClickListener(clickListener);
        buttonDelete.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = view -> {
        int id = view.getId();

        // Once four digits are in and a check or delay is pending, only delete is accepted.
        if (model.pinInputLiveData.getValue().size() > 3 && id != R.id.buttonDelete) {
            return;
        }

        if (id == R.id.buttonNumPad_0) {
            model.inputNumber(0);
        } else if (id == R.id.buttonNumPad_1) {
            model.inputNumber(1);
        } else if (id == R.id.buttonNumPad_2) {
            model.inputNumber(2);
        } else if (id == R.id.buttonNumPad_3) {
            model.inputNumber(3);
        } else if (id == R.id.buttonNumPad_4) {
            model.inputNumber(4);
        } else if (id == R.id.buttonNumPad_5) {
            model.inputNumber(5);
        } else if (id == R.id.buttonNumPad_6) {
            model.inputNumber(6);
        } else if (id == R.id.buttonNumPad_7) {
            model.inputNumber(7);
        } else if (id == R.id.buttonNumPad_8) {
            model.inputNumber(8);
        } else if (id == R.id.buttonNumPad_9) {
            model.inputNumber(9);
        } else if (id == R.id.buttonForgetPin) {

            // In login mode, continuing the dialog uploads patient data first. Logout only starts
            // if the upload completes, because the callback runs only on completion. Cancel passes
            // a null callback.
            if (mode == PIN_MODE_LOGIN) {
                ConstantsMethods.showOkCancelButtonDialog(getContext(), getString(R.string.forgetPinConfirmMsg), getString(R.string.continueBtn), new Callback<Void, DialogInterface>() {
                    @Override
                    public Void callback(DialogInterface dialogInterface) {

                        sendAllPatientDataToServer(new Callback<Void, Boolean>() {
                            @Override
                            public Void callback(Boolean isAllDataSubmitted) {
                                if (isAllDataSubmitted) {

                                    showProgress("Please Wait...", "Logging out...");

                                    new MyAccountPresenter().getLogoutObservable(PinAccessFragment.this)
                                            .subscribeOn(Schedulers.io())
                                            .map(aBoolean -> {
                                                // Clears the stored PIN off the main thread, after
                                                // logout succeeds and before the UI reacts.
                                                model.setPin("");
                                                return aBoolean;
                                            }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnNext(aBoolean -> {
                                                dismissProgress();
                                                // Asks the host to load the login view, then drops
                                                // this overlay.
                                                eventInterface.onViewLoad(new Target("USER_LOGIN", ""));
                                                remove((AppCompatActivity) getActivity(), PinAccessFragment.this);
                                            }).doOnError(throwable -> {
                                                dismissProgress();
                                                throwable.printStackTrace();
                                            }).subscribe(aBoolean -> { }, throwable -> { });
                                }
                                return null;
                            }
                        });

                        // Dismisses the dialog right away; the upload and logout continue
                        // asynchronously.
                        dialogInterface.dismiss();
                        return null;
                    }
                }, getString(R.string.cancel), null);
            } else {
                // In setup mode this button is labeled reset and only clears the entered digits
                // and views.
                model.resetNumbers();
                resetViews();
            }
        } else if (id == R.id.buttonDelete) {
            // Delete is allowed even with four digits entered, as the guard above lets it through.
            model.deleteNumber();
        }
    };

    /**
     * Sends all patient data for the logged-in user's email address. Progress is dismissed on
     * completion, and the callback gets true; on error the exception is handled.
     */
    private void sendAllPatientDataToServer(Callback<Void, Boolean> allDatacallback) {
        // An upload error is passed to handleException and the callback is never invoked.
        showProgress(getString(R.string.pleaseWait), getString(R.string.savingDataOnServer));
        AfPatientsPresenter afPatientsPresenter = new AfPatientsPresenter();
        afPatientsPresenter.initializeUserInfo(getContext());
        afPatientsPresenter.sendAllPatientData(getContext(), afPatientsPresenter.loginUser.emailAddress)
                .doOnSubscribe(disposable -> showProgress(getString(R.string.pleaseWait), getString(R.string.savingDataOnServer)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> dismissProgress())
                .doOnError(throwable -> {
                    ConstantsMethods.handleException(throwable, getContext());
                    dismissProgress();
                }).subscribe(response -> { }, throwable -> { }, () -> allDatacallback.callback(true));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }
}
