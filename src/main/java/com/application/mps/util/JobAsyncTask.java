/*
 * Starts PushyJobService from a background thread, using the Context passed as the first execute
 * argument, which must be non-null; completion does nothing.
 */
package com.application.mps.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class JobAsyncTask extends AsyncTask<Context, Void, Void> {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected Void doInBackground(Context... params) {
        Intent pushyJobService = new Intent(params[0], PushyJobService.class);
        params[0].startService(pushyJobService);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
