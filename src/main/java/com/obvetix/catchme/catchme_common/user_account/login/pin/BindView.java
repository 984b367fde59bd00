/*
 * Annotation holding one int id; default CLASS retention hides it from reflection.
 */
package com.obvetix.catchme.catchme_common.user_account.login.pin;

public @interface BindView {
    int id();
}
