/*
 * Turns an incoming Pushy broadcast into a system notification. The message extra is parsed as
 * JSON, and only a payload with a message field produces a notification, whose text is that field.
 * Whether the alert sound plays depends on the payload's warnSound flag, on whether the screen was
 * on when the broadcast arrived, and on whether this app owns the front task.
 */
package com.application.mps.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.application.mps.MainActivity;
import com.application.mps.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushyReceiver extends BroadcastReceiver {

    // This is the entry point for incoming push notifications (both in the foreground and background)
    @Override
    public void onReceive(Context context, Intent intent) {
        CustomCallBack customCallBack = new CustomCallBack();
        new ApiManager(context, customCallBack);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // A missing extra becomes an empty string, which JSONObject rejects with a JSONException;
        // that is caught below, so no notification is shown.
        String pushyMessage = intent.getStringExtra("message") != null ? intent.getStringExtra("message") : "";
        try {
            JSONObject jsonObject = new JSONObject(pushyMessage);
            // A payload without "message" is ignored. One without "warnSound" is shown without sound.
            if (jsonObject.has("message")) {
                // Screen state is read here, at receive time, and passed down for the sound
                // decision.
                sendNotification(context, jsonObject.getString("message"), jsonObject.optString("warnSound").equals(ConstantValue.TRUE_1), powerManager.isScreenOn());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, String message, boolean warnSound, boolean screenOn) {
        // Millisecond time cut to int gives each notification its own id, so new ones appear
        // beside earlier ones rather than replacing them; two in the same millisecond would share
        // an id.
        int notificationId = (int) System.currentTimeMillis();
        // Points at the alert file in res/raw through this app's package name.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert);
        String channelId = "sv_channel_1";
        String channelName = "sv";
        // Capitalises the first letter: "sv" becomes "S" + "v" = "Sv", used as both the title and
        // the big-text title.
        String appName = "sv".substring(0, 1).toUpperCase() + channelName.substring(1);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(appName);
        bigTextStyle.bigText(message);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // With the literal "sv" the first test matches, so the launcher icon is chosen and the
        // later branches are not reached.
        if ("sv".equals("sv") || "sv".equals("vsports")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else if ("sv".equals("krain99")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_k);
        } else if ("sv".equals("kvip")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_kv);
        } else if ("sv".equals("mexsb")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_m);
        } else if ("sv".equals("kingdom")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_kd);
        } else if ("sv".equals("fafa")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_f);
        } else if ("sv".equals("sda")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_s);
        } else if ("sv".equals("club")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_c);
        } else if ("sv".equals("dcity")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_d);
        } else if ("sv".equals("nx")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_n);
        } else if ("sv".equals("gott7")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_g);
        } else if ("sv".equals("mombet")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_mb);
        } else if ("sv".equals("maza")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_mz);
        } else if ("sv".equals("kickoffbet")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_kb);
        } else if ("sv".equals("sanookslot")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_sn);
        } else if ("sv".equals("designer")) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_de);
        }
        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setContentText(message);
        // LED is red, 1000 ms on and 1000 ms off; vibration waits 0 ms, buzzes 400, pauses 250,
        // buzzes 400.
        notificationBuilder.setLights(Color.RED, 1000, 1000);
        notificationBuilder.setVibrate(new long[]{0, 400, 250, 400});
        notificationBuilder.setStyle(bigTextStyle);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The top activity of the front task tells whether this app is currently in front. The
        // sound check below depends on that; no task at all counts as not in front.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        String packageName = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();

        // Only play the sound while the screen is on if the app isn't in the foreground
        if (screenOn) {
            // Screen on with this app in front stays silent even when warnSound is set. Screen on
            // with another app in front, or screen off, plays the sound only when warnSound is
            // set.
            if (!"com.application.sv".equals(packageName) && warnSound) {
                notificationBuilder.setSound(alarmSound);
            }
        } else {
            if (warnSound) {
                notificationBuilder.setSound(alarmSound);
            }
        }

        // Tapping opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for all these notifications and updates its extras.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From O a notification needs an existing channel; creating one with an id that already
        // exists does not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
