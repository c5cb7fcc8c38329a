/*
 * Registers the device with Pushy off the main thread and stores the token through Utility, or
 * null on failure. In every case it reports the outcome and the elapsed seconds through
 * ApiManager. The result, whether a non-empty token came back, goes to the pushy callback on the
 * main thread.
 */
package com.application.mps.util;

import android.os.AsyncTask;

import com.application.mps.object.PushyInfo;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

public class PushyAsyncTask extends AsyncTask<PushyInfo, Void, Boolean> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set in doInBackground and read in onPostExecute, which runs after it.
     */
    private CustomCallBack mCustomCallBack;

    @Override
    protected Boolean doInBackground(PushyInfo... params) {
        String deviceToken = "";
        String debugMessage = "";
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        try {
            mCustomCallBack = params[0].getCustomCallBack();
            deviceToken = Pushy.register(params[0].getContext());
            debugMessage = "deviceToken:" + deviceToken;
            endTime = System.currentTimeMillis();
            Utility.setDeviceToken(deviceToken);
        } catch (PushyException e) {
            e.printStackTrace();
            debugMessage = e.toString();
            endTime = System.currentTimeMillis();
            Utility.setDeviceToken(null);
        } finally {
            // Converts milliseconds to seconds, e.g. 1500 ms becomes "1.5".
            String elapsedTime = String.valueOf((endTime - startTime) / 1000.0);
            new ApiManager(params[0].getContext(), params[0].getCustomCallBack()).sendRegisterInfo(debugMessage, elapsedTime);
        }
        return !deviceToken.equals("");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCustomCallBack.getPushyCallback().onPushyCallback(result);
    }
}
