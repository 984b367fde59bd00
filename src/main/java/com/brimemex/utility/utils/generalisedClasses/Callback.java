/*
 * Callbacks that take one or two P arguments and return R; each throws RuntimeException unless a
 * subclass overrides it.
 */
package com.brimemex.utility.utils.generalisedClasses;

public class Callback<R,P> {
	public R callback(P t)
	{
		throw new RuntimeException("No method implementation.");
	}
	public R callback(P t,P t2)
	{
		throw new RuntimeException("No method implementation.");
	}
}
