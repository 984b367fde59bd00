/*
 * Callback reporting progress as an amount done out of a total.
 */
package com.brimemex.utility.utils.network;

public interface ProgressListener {
    void onProgress(long progress, long total);
}
