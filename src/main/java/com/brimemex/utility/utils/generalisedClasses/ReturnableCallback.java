/*
 * Callback with one method that takes a P and returns an R.
 */
package com.brimemex.utility.utils.generalisedClasses;

public interface ReturnableCallback<R, P> {
    R callback(P obj);
}
