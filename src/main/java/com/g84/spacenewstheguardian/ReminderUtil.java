/*
 * Schedules ArticleWorker as a tagged one-time job that needs a network connection and runs at the
 * next 08:00. Each ArticleWorker run calls scheduleWork again, so these single jobs form a daily
 * chain. scheduleReminder starts the chain only when no tagged job is running or enqueued.
 */
package com.g84.spacenewstheguardian;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ReminderUtil {
    private static final String ARTICLE_WORK_TAG = "article_work";
    /**
     * 16 minutes in milliseconds. When the next 08:00 is this close or closer, it is pushed to the
     * following day.
     */
    private static final int minDelay = 1000 * 60 * 16;
    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int dayInMill = 1000 * 60 * 60 * 24;

    public static void scheduleReminder(Context context) {
        if (!isWorkScheduled(context)) {
            scheduleWork(context);
        }
    }

    public static void scheduleWork(Context context) {
        OneTimeWorkRequest articleWork = new OneTimeWorkRequest.Builder(ArticleWorker.class)
                .setInitialDelay(calculateDelay(), TimeUnit.MILLISECONDS)
                .addTag(ARTICLE_WORK_TAG)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();

        // Every call enqueues another request. The check for an existing job lives only in
        // scheduleReminder.
        WorkManager.getInstance(context).enqueue(articleWork);
    }


    private static boolean isWorkScheduled(Context context) {
        ListenableFuture<List<WorkInfo>> statuses =
                WorkManager.getInstance(context).getWorkInfosByTag(ARTICLE_WORK_TAG);
        boolean running = false;

        try {
            // get() blocks the calling thread until WorkManager answers. On failure the exception
            // is logged and the method reports nothing scheduled.
            List<WorkInfo> workInfoList = statuses.get();

            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running |= state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return running;
    }

    // Delay until the next 08:00; if that is too close, the one a day later
    private static long calculateDelay() {

        Calendar presentTime = Calendar.getInstance();
        Calendar futureTime = Calendar.getInstance();

        // Moves the time to 08:00:00 on today's date. Milliseconds are left as they were.
        futureTime.set(Calendar.HOUR_OF_DAY, 8);
        futureTime.set(Calendar.MINUTE, 0);
        futureTime.set(Calendar.SECOND, 0);
        long delay = futureTime.getTimeInMillis() - presentTime.getTimeInMillis();

        SimpleDateFormat simpleDate = new SimpleDateFormat("d.M.yyyy H:mm");
        Log.i("myTAG", "now: " + simpleDate.format(presentTime.getTime()) + "future: " + simpleDate.format(futureTime.getTime()));

        // At 06:00 the delay is 2 h and is used as is. At 07:50 it is 10 min, which is not over 16
        // min, so a day is added. At 10:00 it is -2 h, and adding a day gives 22 h.
        if (delay > minDelay) {
            return delay;
        }
        return delay + dayInMill;
    }
}
