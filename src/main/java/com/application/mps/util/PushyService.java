/*
 * Long-running service that keeps Pushy listening. On creation it enters the foreground from O on,
 * starts device registration in a PushyAsyncTask with itself as the result callback, and calls
 * Pushy.listen. From Lollipop on it also passes itself to a JobAsyncTask. The registration result
 * reaches onPushyCallback, which does nothing with it.
 */
package com.application.mps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.application.mps.object.PushyInfo;

import me.pushy.sdk.Pushy;

public class PushyService extends Service implements CustomCallBack.PushyCallback {

    private CustomCallBack mCustomCallBack;

    private static int NOTIFICATION_ID = 1;
    private static String CHANNEL_ID = "pushy_channel";
    private static String NOTIFICATION_NAME = "pushy_service";

    @Override
    public void onCreate() {
        super.onCreate();

        // From O_MR1 the channel is created before startForeground; on O the notification is built
        // for the same channel id without creating the channel here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
            startForeground(NOTIFICATION_ID, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // The callback must be set before the task starts, because onPostExecute calls
        // getPushyCallback on it.
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setPushyCallback(this);
        PushyInfo pushyInfo = new PushyInfo(getApplicationContext(), mCustomCallBack);
        new PushyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushyInfo);
        Pushy.listen(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new JobAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PushyService.this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    @Override
    public void onPushyCallback(boolean status) {
    }
}
