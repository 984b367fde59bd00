package com.brimemex.utility.utils.test_utils;

public class TestUtils {
    public static void waitFor(long waitTime, Object monitor) {
        synchronized (monitor) {
            try {
                monitor.wait(2 * 1000);
            } catch (InterruptedException e) {e.printStackTrace();}
        }
    }
}
