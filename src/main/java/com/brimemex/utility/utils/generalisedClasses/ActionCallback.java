/*
 * Callback with one method that receives a value of type E and returns nothing.
 */
package com.brimemex.utility.utils.generalisedClasses;

public interface ActionCallback<E> {
	void callback(E obj);
}
