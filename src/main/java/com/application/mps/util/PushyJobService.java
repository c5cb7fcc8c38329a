/*
 * Job that restarts PushyService when it is not running and keeps itself scheduled. On N and later
 * each run schedules a one-shot job with a 10-second minimum delay, which forms a chain; earlier
 * versions use a 10-second periodic job. Every schedule uses the same job id, so it replaces any
 * pending job for this service instead of adding one.
 */
package com.application.mps.util;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PushyJobService extends JobService {

    private int mJobId = 1;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!isServiceRunning(PushyJobService.this, PushyService.class.getName())) {
            Intent pushyService = new Intent(this, PushyService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O a background start needs startForegroundService; PushyService then calls
                // startForeground in its onCreate.
                startForegroundService(pushyService);
            } else {
                startService(pushyService);
            }
        }
        // Pre-N jobs are periodic and repeat on their own, so only the one-shot chain needs
        // rescheduling here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scheduleJob(getJobInfo());
        }
        // All work is done synchronously above, so the job is finished with no retry, and
        // returning false reports that nothing is still running.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        scheduleJob(getJobInfo());
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob(getJobInfo());
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleJob(JobInfo jobInfo) {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    private JobInfo getJobInfo() {
        ComponentName componentName = new ComponentName(this, PushyJobService.class);
        JobInfo jobInfo;
        // A periodic job on N and later cannot repeat more often than every 15 minutes; a one-shot
        // job with a 10-second minimum latency, rescheduled on each run, keeps a shorter cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jobInfo = new JobInfo.Builder(mJobId, componentName)
                    .setMinimumLatency(10 * 1000)
                    .build();
        } else {
            jobInfo = new JobInfo.Builder(mJobId, componentName)
                    .setPeriodic(10 * 1000)
                    .build();
        }
        return jobInfo;
    }

    private boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceName)){
                return true;
            }
        }
        return false;
    }
}
