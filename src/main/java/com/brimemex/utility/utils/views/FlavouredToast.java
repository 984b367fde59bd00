/*
 * Shows text in a popup anchored to the bottom of the activity's window. A later show only swaps
 * the text, and the popup remains until dismiss is called.
 */
package com.brimemex.utility.utils.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Toast-like text strip at the bottom of the activity that stays until dismissed.
 */
public class FlavouredToast {
    private final Activity activity;
    private final TextView textView;
    private final PopupWindow popupWindow;

    public FlavouredToast(Activity activity) {
        this.activity = activity;
        textView = new TextView(activity);
        textView.setBackgroundColor(Color.argb(230, 50, 50, 50));
        textView.setTextColor(Color.WHITE);
        // Converts 12 dp to pixels: a density of 2 gives 24 px on each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(String text) {
        textView.setText(text);
        // Skipping showAtLocation while the popup is already showing keeps repeated calls from
        // opening it twice; the new text appears in place.
        if (!popupWindow.isShowing())
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
    }
}
