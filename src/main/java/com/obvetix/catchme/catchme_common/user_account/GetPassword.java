/*
 * Background task that downloads the text at the app password URL and hands it to a PasswordAccess
 * callback on the main thread. doInBackground does the network read and onPostExecute passes the
 * result on.
 */
package com.obvetix.catchme.catchme_common.user_account;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.obvetix.catchme.catchme_common.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetPassword extends AsyncTask<String, String, String> {

    HttpURLConnection urlConnection;
    PasswordAccess passwordAccess;

    public GetPassword(PasswordAccess passwordAccess) {
        this.passwordAccess = passwordAccess;
    }

    @Override
    protected String doInBackground(String... args) {

        StringBuilder result = new StringBuilder();

        try {
            // The callback must be a Fragment because the URL comes from its string resources; any
            // other implementation throws ClassCastException, which the catch below absorbs.
            URL url = new URL(((Fragment) passwordAccess).getString(R.string.appPasswordUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // Lines are joined with no separator, e.g. "{" and "}" become "{}".
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        passwordAccess.getResult(result);
    }
}
