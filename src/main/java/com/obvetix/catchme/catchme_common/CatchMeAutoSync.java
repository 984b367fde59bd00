/*
 * Holds download counters and a progress dialog for a cloud sync started by syncWithCloud, which
 * delegates to syncFurtherInfo. An inner AsyncTask subclass sends its progress values to
 * updateProgress on the UI thread and logs the counters when it finishes.
 */
package com.obvetix.catchme.catchme_common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brimemex.utility.utils.views.ProgressDialog;

public class CatchMeAutoSync {
    private Context context;
    private int completedDownload = 0;
    private int currentDownload = 0;
    private int inCompleteDownload = 0;
    private int totalDownload;
    private ProgressDialog progressDialog;
    private String emailAddress;

    public CatchMeAutoSync(Context context, String email) {
        this.context = context;
        this.emailAddress = email;
    }

    public void syncWithCloud() {
        syncFurtherInfo();
    }

    private void updateProgress(int length) {
        // Multiplies before dividing so integer division keeps the percentage, e.g. length 3 with
        // totalDownload 8 gives 300 / 8 = 37, shown as "Completed 37%". totalDownload must be
        // nonzero, or the division throws ArithmeticException.
        progressDialog.setMessage("Completed " + length * 100 / totalDownload + "%");
    }

    private void syncFurtherInfo() {
    }

    /**
     * Generic background task whose progress updates reach updateProgress and whose completion
     * logs total, complete and incomplete counts.
     */
    private class AsyncDataSave<E> extends AsyncTask<E, Integer,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.i("CatchMeAutoSync", "total: " + totalDownload + ", complete: "
                    + completedDownload + ", inComplete:" + inCompleteDownload);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first published value is used, as the count passed to updateProgress.
            updateProgress(values[0]);
        }

        @Override
        protected Boolean doInBackground(E... data) {
            return null;
        }
    }

}
