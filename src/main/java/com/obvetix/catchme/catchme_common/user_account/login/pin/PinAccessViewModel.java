/*
 * Tracks the PIN digits typed on a keypad screen and checks them against a login PIN kept in
 * SecuredPreference. Each edit changes the one shared LinkedList and publishes that same list
 * again through pinInputLiveData, so observers redraw the entered digits. doesPinMatches and
 * getEnteredPin join the digits into a string before comparing or returning it. setPin writes a
 * new stored PIN directly and does not use the typed digits.
 */
package com.obvetix.catchme.catchme_common.user_account.login.pin;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.VisibleForTesting;

import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;

import java.util.LinkedList;

public class PinAccessViewModel extends AndroidViewModel {

    /**
     * Created once per view model and never replaced, so pinInputLiveData always holds this same
     * list instance.
     */
    private LinkedList<Integer> pinDigitList;
    private SecuredPreference preference;

    public MutableLiveData<LinkedList<Integer>> pinInputLiveData = new MutableLiveData<>();

    public PinAccessViewModel(Application application) {
        super(application);
        preference = new SecuredPreference(application);
        pinDigitList = new LinkedList<>();
        pinInputLiveData.setValue(pinDigitList);
    }

    @VisibleForTesting
    public PinAccessViewModel(Application application, String testName) {
        super(application);
        preference = new SecuredPreference(application, testName);
        pinDigitList = new LinkedList<>();
        pinInputLiveData.setValue(pinDigitList);
    }

    public void inputNumber(int number) {
        pinDigitList.add(number);
        // LiveData's setValue notifies active observers even when it receives the same instance,
        // so the screen updates after each change. It must be called on the main thread.
        pinInputLiveData.setValue(pinDigitList);
    }

    public void deleteNumber() {
        if (! pinDigitList.isEmpty()) {
            // remove the most recently entered digit
            pinDigitList.removeLast();
        }
        pinInputLiveData.setValue(pinDigitList);
    }

    public void resetNumbers() {
        pinDigitList.clear();
        pinInputLiveData.setValue(pinDigitList);
    }

    public boolean doesPinMatches() {
        // Reads the list through the LiveData value, which is the same object as pinDigitList; for
        // example, digits [1, 2, 3, 4] are compared as "1234".
        return preference.loginPinMatches(listToString(pinInputLiveData.getValue()));
    }

    public void setPin(String newPin) {
        preference.setLoginPin(newPin);
    }

    /**
     * Appends each Integer's decimal text in order, so an empty list gives "".
     */
    private String listToString(LinkedList<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            sb.append(i);
        }
        return sb.toString();
    }

    public String getEnteredPin() {
        return listToString(pinDigitList);
    }

}
