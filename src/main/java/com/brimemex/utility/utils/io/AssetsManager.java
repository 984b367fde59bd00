/*
 * Copies bundled assets onto the filesystem: copyfileFromAssets streams a single asset, and
 * copyfilesFromAssets walks an asset tree recursively, using the listing from isDirectory to tell
 * files from folders.
 */
package com.brimemex.utility.utils.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
*   to check for null pointer if no entry in assets
*/
public class AssetsManager {
    Context context;

    public AssetsManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the destination's parent folders and copies in 1024-byte chunks until read returns
     * -1. Both streams are closed in finally, and close failures are logged rather than thrown.
     */
    public void copyfileFromAssets(String sourcefullPath, String destinationfullPath) throws IOException {
        InputStream in = context.getResources().getAssets().open(sourcefullPath);
        FileOutputStream out = null;
        try {
            File file = new File(destinationfullPath);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(destinationfullPath);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
                out.write(buffer, 0, bytesRead);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                LogCatManager.printLog(e);
            }
            try {
                in.close();
            } catch (IOException e) {
                LogCatManager.printLog(e);
            }
        }
    }

    public void copyfilesFromAssets(String sourcefullPath, String fileName, String destinationPath, boolean copyItSelf) throws IOException {

        // A null listing means the path could not be listed and aborts the copy. An empty listing
        // is treated as a file and copied directly, after which the loop below has nothing to
        // visit.
        String[] fileargs = isDirectory(sourcefullPath + "/" + fileName);
        if (fileargs == null) {
            throw new IOException("Cannot list asset path " + sourcefullPath + "/" + fileName);
        }
        if (fileargs.length == 0) {
            copyfileFromAssets(sourcefullPath + "/" + fileName, destinationPath + "/" + fileName);
        }
        String sourceFull = sourcefullPath + "/" + fileName;
        // With copyItSelf, children land under the full source path: source a, fileName b and
        // destination /d put child c at /d/a/b/c instead of /d/b/c. Deeper levels always pass
        // false.
        String destinationFull = !copyItSelf ? destinationPath + "/" + fileName : destinationPath + "/" + sourceFull;
        for (String asset : fileargs) {
            copyfilesFromAssets(sourceFull, asset, destinationFull, false);
        }
    }

    public void copyfilesFromAssets(String sourcefullPath, String[] fileNames, String destinationPath, boolean copyItSelf) throws IOException {
        for (String filename : fileNames) {
            copyfilesFromAssets(sourcefullPath, filename, destinationPath, copyItSelf
            );
        }
    }

    public String[] isDirectory(String path) {
        AssetManager mngr = context.getAssets();
        String[] list = null;
        try {
            list = mngr.list(path);
        } catch (IOException e) {
        }
        return list;
    }


}
