/*
 * Tests the app's background parts: KeepSessionService's repeating keepSession call, PushyService
 * registration, PushyJobService rescheduling, and the notification posted for a pushy.me
 * broadcast. setUp starts the stub, grants the needed permissions and seeds Utility with version
 * info and the primary API server, which the services read without MainActivity running. count
 * tallies how often a string occurs in the stub log. scheduled reports whether a task is queued on
 * the main looper, which tells whether the next keepSession repost is pending.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.application.mps.object.VersionInfo;
import com.application.mps.util.KeepSessionService;
import com.application.mps.util.PushyJobService;
import com.application.mps.util.PushyService;
import com.application.mps.util.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Utility.setVersionInfo(new VersionInfo("1.31", "0", "", Collections.singletonList("http://primary.example")));
        Utility.setApiServer(app, "http://primary.example");
    }

    private static int count(String text) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts; pieces
        // minus one gives the number of matches, e.g. "x/keepSession" splits into 2 pieces, a
        // count of 1.
        return Stub.received().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static boolean scheduled() {
        // The shadow looper reports Duration.ZERO when nothing is scheduled.
        return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    @Test
    public void keepSessionRepeatsEveryTenMinutesWhileTheResultIs200() {
        Utility.setMpsSessionId(app, "S1");
        KeepSessionService service = Robolectric.setupService(KeepSessionService.class);
        service.onBind(new Intent());
        // Binding starts the loop: one call with the session cookie, then a repost is queued.
        Stub.idleUntil(() -> count("keepSession cookie=JSESSIONID=S1") == 1 && scheduled());
        // After nine minutes there is still only one call; the tenth minute fires the repost.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals(1, count("/keepSession"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Stub.idleUntil(() -> count("keepSession cookie=JSESSIONID=S1") == 2 && scheduled());

        // without a session the stub answers 1001 (session expired): the loop ends
        Utility.setMpsSessionId(app, "");
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Stub.idleUntil(() -> !service.isKeepSession);
        assertFalse(scheduled());
        assertEquals(3, count("/keepSession"));
    }

    @Test
    public void keepSessionStopsOnAFailedCall() throws Exception {
        // Primary is marked down, so the keepSession call fails.
        Stub.write("down.txt", "primary.example\n");
        Utility.setMpsSessionId(app, "S1");
        KeepSessionService service = Robolectric.setupService(KeepSessionService.class);
        service.keepSession();
        // only the queued call: its answer, posted from another thread, must not be run yet
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The flag is still set after only the queued call has run; it clears once the failed
        // answer is handled.
        assertTrue(service.isKeepSession);
        Stub.idleUntil(() -> !service.isKeepSession);
        assertFalse(scheduled());
    }

    @Test
    public void destroyEndsTheKeepSessionLoop() {
        Utility.setMpsSessionId(app, "S1");
        // Created but not yet bound, so the bind below starts the loop and destroy can be checked
        // while a repost is pending.
        ServiceController<KeepSessionService> controller = Robolectric.buildService(KeepSessionService.class).create();
        controller.get().onBind(new Intent());
        Stub.idleUntil(() -> count("/keepSession") == 1 && scheduled());
        // Destroying the service must remove the pending repost.
        controller.destroy();
        assertFalse(scheduled());
    }

    @Test
    public void pushyServiceReportsTheRegisterFailureAndStartsTheJob() {
        // Registration with api.pushy.me fails with a PushyNetworkException. The service reports
        // that exception and a numeric duration to pushyRegisterFeedback and sets no device token.
        Robolectric.setupService(PushyService.class);
        Stub.idleUntil(() -> count("/pushyRegisterFeedback") == 1);
        String log = Stub.received();
        assertTrue(log, log.contains("\"pushyResponse\":\"me.pushy.sdk.util.exceptions.PushyNetworkException") && log.contains("api.pushy.me"));
        assertTrue(log, log.matches("(?s).*\"duration\":\"[0-9.]+\".*"));
        assertNull(Utility.getDeviceToken());

        List<String> started = new ArrayList<>();
        // Started services are taken from the shadow queue one at a time; the loop collects them
        // until PushyJobService shows up.
        Stub.idleUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                started.add(intent.getComponent().getClassName());
            }
            return started.contains(PushyJobService.class.getName());
        });
    }

    @Test
    public void jobRestartsPushyServiceWhenNotRunningAndReschedules() {
        PushyJobService jobService = Robolectric.setupService(PushyJobService.class);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With no running services, the job starts PushyService and schedules itself again as job
        // 1 after 10000 ms.
        jobService.onStartJob(null);
        assertEquals(PushyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(10000, job.getMinLatencyMillis());
        assertEquals(PushyJobService.class.getName(), job.getService().getClassName());

        // Once PushyService is listed as running, a second run of the job must not start it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        jobService.onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * A null frontPackage means no running tasks; String.valueOf keeps ComponentName from
     * receiving null while the unused task is built. Returns the newly posted notification, or
     * null if the count did not grow.
     */
    private Notification push(String payload, boolean screenOn, String frontPackage) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(String.valueOf(frontPackage), "Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                frontPackage == null ? Collections.emptyList() : Collections.singletonList(task));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(screenOn);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).getAllNotifications().size();
        Intent intent = new Intent("pushy.me");
        if (payload != null) {
            intent.putExtra("message", payload);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    @Test
    public void pushPostsNotificationThatOpensMainActivity() {
        // PushyReceiver's sound is resource 2131558401; from SDK 26 on, NotificationCompat leaves
        // the sound to the notification channel, so the notification itself carries none.
        assertEquals(2131558401, R.raw.alert);
        // The payload sets both message and warnSound.
        String payload = "{\"message\":\"hello\",\"warnSound\":\"1\"}";

        // With the app's own package in front and the screen on, a notification titled Sv is still
        // posted, and tapping it opens MainActivity; the screen-off and other-app cases follow.
        Notification notification = push(payload, true, "com.application.sv");
        assertEquals("Sv", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("hello", push(payload, false, "other.app").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // no task of the app's own: not in front
        assertEquals("hello", push(payload, true, null).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A missing message extra, or JSON without a message field, posts nothing; warnSound on
        // its own is optional, as the last line shows.
        assertNull(push(null, true, "other.app"));
        assertNull(push("{\"text\":\"hello\",\"warnSound\":\"1\"}", true, "other.app"));
        assertEquals("hello", push("{\"message\":\"hello\"}", true, "other.app").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
