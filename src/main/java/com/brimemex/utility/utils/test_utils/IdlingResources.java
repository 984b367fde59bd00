/*
 * Keeps one shared counting idling resource: app code calls increment and decrement around
 * background work, and a test registers getIdlingResource so Espresso waits until the count is
 * back to zero.
 */
package com.brimemex.utility.utils.test_utils;

import androidx.test.espresso.IdlingResource;
import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * One counting idling resource for UI tests: busy while increments outnumber decrements.
 */
public class IdlingResources {
    private static final CountingIdlingResource countingIdlingResource = new CountingIdlingResource("IdlingResources");

    public static void increment() {
        countingIdlingResource.increment();
    }

    public static void decrement() {
        countingIdlingResource.decrement();
    }

    public static IdlingResource getIdlingResource() {
        return countingIdlingResource;
    }
}
