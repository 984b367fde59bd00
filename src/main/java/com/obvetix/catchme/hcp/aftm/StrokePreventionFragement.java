/*
 * Fragment on the MVP base whose five lifecycle hooks are all empty, so it sets up no views, data,
 * drawing or events of its own.
 */
package com.obvetix.catchme.hcp.aftm;

import android.view.View;

import com.brimemex.utility.utils.mvp.view.MVPFragment;

public class StrokePreventionFragement extends MVPFragment {
    @Override
    public void init(View view) {

    }

    @Override
    public void initializeData() {

    }

    @Override
    public void setDrawConfig() {

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setInitConfig() {

    }
}
