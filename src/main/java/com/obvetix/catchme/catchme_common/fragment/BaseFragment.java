package com.obvetix.catchme.catchme_common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * BaseFragment class which will be using as base class for fragment classes.
 * Applies the first configured background color to the fragment view once it is created.
 */
public class BaseFragment extends Fragment {
    /**
     * Only the first entry is used. Null or an empty array leaves the background unchanged.
     */
    private int[] bgColor;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied once, when the view is created. Setting bgColor later has no effect until the
        // next onViewCreated.
        if(bgColor != null && bgColor.length >0) {
            view.setBackgroundColor(bgColor[0]);
        }
    }



    public int[] getBgColor() {
        return bgColor;
    }

    public void setBgColor(int[] bgColor) {
        this.bgColor = bgColor;
    }
}
