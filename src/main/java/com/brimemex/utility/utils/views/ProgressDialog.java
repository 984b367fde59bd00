package com.brimemex.utility.utils.views;

import android.content.Context;

/**
 * Indeterminate progress dialog with a title and a message, not cancelable unless set so.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, int theme, String title, String message) {
        super(context, theme);
        setTitle(title);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }
}
