package com.g84.spacenewstheguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ArticleWorkerTest extends AppHost {

    /**
     * getWorkInfosByTag returns a future, and get blocks until the query answers.
     */
    private List<WorkInfo> tagged(WorkInfo.State state) throws Exception {
        List<WorkInfo> found = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("article_work").get()) {
            if (info.getState() == state) {
                found.add(info);
            }
        }
        return found;
    }

    /** Fires the enqueued check as its scheduler would, and waits until it has finished. */
    private void runEnqueuedCheck() throws Exception {
        // Callers make sure one check is enqueued first. Starting it by id means the test need not
        // wait for its initial delay.
        String id = tagged(WorkInfo.State.ENQUEUED).get(0).getId().toString();
        WorkManagerImpl.getInstance(app).startWork(id);
        // BooleanSupplier cannot throw checked exceptions, so a failed lookup is rethrown
        // unchecked and does not end up as a timeout.
        await(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(UUID.fromString(id))
                        .get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void scheduleReminderEnqueuesOneNetworkCheckForNextEightOClock() throws Exception {
        assertTrue(tagged(WorkInfo.State.ENQUEUED).isEmpty());
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        eight.set(Calendar.SECOND, 0);
        long delay = eight.getTimeInMillis() - System.currentTimeMillis();
        // The test expects a run no sooner than 16 minutes away, else tomorrow's eight o'clock. At
        // 7:50 the delay is 10 minutes, so it becomes 24 h 10 min. At 7:40 it stays 20 minutes. At
        // 9:00 it is −1 h, so 23 h.
        if (delay <= 16 * 60 * 1000) {
            delay += 24 * 60 * 60 * 1000;
        }
        ReminderUtil.scheduleReminder(app);
        // A finished check that is listed after the enqueued one (the listing follows the ids).
        String enqueuedId = tagged(WorkInfo.State.ENQUEUED).get(0).getId().toString();
        OneTimeWorkRequest finished;
        // UUIDs are random, so new requests are built until one's id sorts at or after the
        // enqueued one; this takes two tries on average.
        do {
            finished = new OneTimeWorkRequest.Builder(ArticleWorker.class).addTag("article_work").build();
        } while (finished.getId().toString().compareTo(enqueuedId) < 0);
        WorkManager.getInstance(app).enqueue(finished);
        // Cancelling leaves a tagged but no longer enqueued entry. The following scheduleReminder
        // call must still not add a second check.
        WorkManager.getInstance(app).cancelWorkById(finished.getId()).getResult().get();
        ReminderUtil.scheduleReminder(app);

        List<WorkInfo> enqueued = tagged(WorkInfo.State.ENQUEUED);
        assertEquals(1, enqueued.size());
        // Room refuses the main thread.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(enqueued.get(0).getId().toString())).get();
        assertEquals(ArticleWorker.class.getName(), spec.workerClassName);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // The 5-second tolerance covers the time between computing the expected delay and the
        // scheduling call.
        assertEquals(delay, spec.initialDelay, 5000);
    }

    @Test
    public void checkNotifiesOnlyForNewerArticleAndEnqueuesNextRun() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.createNotificationChannel(app);
        JSONObject old = article("Old news", 2);
        JSONObject fresh = article("Fresh landing", 0);
        // The stored date is the old article's time, so only the fresh one counts as newer. commit
        // writes at once, before the worker reads it.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putLong("date",
                ArticleUtils.getDateFromString(old.getString("webPublicationDate")).getTime()).commit();
        writeArticles(old, fresh);
        ReminderUtil.scheduleReminder(app);
        runEnqueuedCheck();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("article_channel", notification.getChannelId());
        assertEquals("Fresh news from space!", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fresh landing", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After the run, the stored date has moved to the fresh article's time.
        assertEquals(ArticleUtils.getDateFromString(fresh.getString("webPublicationDate")).getTime(),
                app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("date", 0));
        // The run enqueued the next one, and a start of the app then adds none.
        ReminderUtil.scheduleReminder(app);
        assertEquals(1, tagged(WorkInfo.State.ENQUEUED).size());

        // Nothing newer, then a failed fetch: no notification, and each run enqueues the next.
        notifications.cancelAll();
        // This run finds the fresh article again, which is no newer than the stored date.
        runEnqueuedCheck();
        ArticleUtils.articleUrl = stub.pageUrl("unreachable");
        runEnqueuedCheck();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Exactly one check is still waiting after both runs.
        assertEquals(1, tagged(WorkInfo.State.ENQUEUED).size());
    }
}
