/*
 * Background task whose work method returns null without doing any work.
 */
package com.calsalia.ecloud.ec.brower;

import android.os.AsyncTask;

public class DownloaderFileByH5Task extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
