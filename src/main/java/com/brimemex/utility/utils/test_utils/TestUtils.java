/*
 * Waits up to waitTime milliseconds for a notify on monitor; zero waits without limit, and
 * interrupts only print.
 */
package com.brimemex.utility.utils.test_utils;

public class TestUtils {
    public static void waitFor(long waitTime, Object monitor) {
        synchronized (monitor) {
            try {
                monitor.wait(waitTime);
            } catch (InterruptedException e) {e.printStackTrace();}
        }
    }
}
