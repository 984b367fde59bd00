/*
 * Callback that receives the raw text from a finished password download.
 */
package com.obvetix.catchme.catchme_common.user_account;

public interface PasswordAccess {
    public void getResult(String result);
}
