/*
 * Callback the host activity implements; MVPFragment calls it on every resume.
 */
package com.brimemex.utility.utils.mvp.view;

public interface FragmentChangeListener {
    void onFragmentChange();
}
