/*
 * Callback handed the File once a write to storage finishes.
 */
package com.brimemex.utility.utils.io;

import java.io.File;

public interface AfterWriteOnSdCard {
    public void OnWriteComplete(File file);
}
