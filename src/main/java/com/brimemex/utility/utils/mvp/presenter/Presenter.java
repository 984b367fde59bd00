package com.brimemex.utility.utils.mvp.presenter;

import android.os.Bundle;
import android.view.View;

/**
 * Base of the presenters; PresenterLifeHandler creates one per view and calls these hooks.
 */
public class Presenter {

    /**
     * Called once, when the presenter is created. savedState is what onSave wrote before the view
     * was recreated, or null.
     */
    public void onCreate(Bundle savedState) {
    }

    public void onSave(Bundle state) {
    }

    public void onCreateView(View view) {
    }

    public void onPause() {
    }
}
