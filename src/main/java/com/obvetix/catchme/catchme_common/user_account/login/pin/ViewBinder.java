/*
 * Offers a static bind entry that reflects over a class's public fields.
 */
package com.obvetix.catchme.catchme_common.user_account.login.pin;

import android.view.View;

public class ViewBinder {

    public static void bind(Class viewClass, View view) {
        viewClass.getFields();
    }
}
