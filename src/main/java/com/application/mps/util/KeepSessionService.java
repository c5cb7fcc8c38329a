/*
 * Bound service that keeps a server session alive by calling ApiManager.keepSession every ten
 * minutes. Binding sends the first handler message, and the handler sets isKeepSession and makes
 * the call. ApiManager reports back through mCustomCallBack to onApiResult, which schedules the
 * next message while the flag and the result allow it. stopKeepSession, also run from onDestroy,
 * clears the flag and any pending messages.
 */
package com.application.mps.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class KeepSessionService extends Service implements CustomCallBack.ApiCallback{
    private final String TAG = getClass().getSimpleName();
    private final int KEEP_SESSION = 0;
    /**
     * 10 * 60 * 1000 = 600000 ms, the pause between a successful call and the next one.
     */
    private final int DELAY_TIME = 10 * 60 * 1000;
    private CustomCallBack mCustomCallBack;
    private ApiManager mApiManager;
    private KeepSessionBinder mKeepSessionBinder;
    public boolean isKeepSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        // mCustomCallBack routes ApiManager results back into onApiResult on this service.
        mApiManager = new ApiManager(KeepSessionService.this, mCustomCallBack);
    }

    /**
     * Created at field initialization, so it runs messages on the looper of the thread that
     * constructs the service.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == KEEP_SESSION) {
                isKeepSession = true;
                mApiManager.keepSession("");
            }
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        keepSession();
        mKeepSessionBinder = new KeepSessionBinder();
        return mKeepSessionBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopKeepSession();
    }

    public void keepSession() {
        mHandler.sendEmptyMessage(KEEP_SESSION);
    }

    public void stopKeepSession() {
        isKeepSession = false;
        // Drops calls still queued in the handler; a call in flight schedules no next one.
        mHandler.removeMessages(KEEP_SESSION);
    }

    public class KeepSessionBinder extends Binder {
        /**
         * Lets a bound client call keepSession and stopKeepSession on this instance directly.
         */
        public KeepSessionService getService() {
            return KeepSessionService.this;
        }
    }

    @Override
    public void onApiResult(boolean success, String apiName, String result) {
        // Results for other API names are ignored.
        if (apiName.equals(ConstantValue.API_KEEP_SESSION)) {
            if (success) {
                // The next call is scheduled only when the result is "200" or "0" and the
                // loop was not stopped meanwhile; any other value, or a failed call, ends the loop.
                if (isKeepSession && (result.equals("200") || result.equals("0"))) {
                    mHandler.sendEmptyMessageDelayed(KEEP_SESSION, DELAY_TIME);
                } else {
                    isKeepSession = false;
                }
            } else {
                isKeepSession = false;
            }
        }
    }
}
