/*
 * Fetches titles and dates from the feed in the background, and posts a notification when the
 * newest one is later than the date stored in preferences. Each run then enqueues the next one
 * through ReminderUtil, so the runs continue as a chain.
 */
package com.g84.spacenewstheguardian;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ArticleWorker extends Worker {

    private Context mContext;

    public ArticleWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        List<ArticleLight> articlesList = QueryUtils.getArticlesLight(ArticleUtils.articleUrl);
        Collections.sort(articlesList, (ArticleLight a, ArticleLight b) ->
                b.getDate().compareTo(a.getDate()));

        // Nothing fetched: keep the daily schedule going
        if (articlesList.isEmpty()) {
            ReminderUtil.scheduleWork(mContext);
            return Result.success();
        }

        Date firstArticleDate = articlesList.get(0).getDate();
        String articleTitle = articlesList.get(0).getTitle();
        SharedPreferences pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // This is 0 when nothing has been saved yet, so on a first run any article dated after the
        // epoch counts as new.
        long lastArticleDate = pref.getLong("date", 0);

        if (firstArticleDate.compareTo(new Date(lastArticleDate)) > 0) {
            // Saved before notifying, so the same newest article does not notify again on the next
            // run.
            pref.edit().putLong("date", firstArticleDate.getTime()).apply();
            NotificationUtil.createNotification(mContext, articleTitle);
        }
        ReminderUtil.scheduleWork(mContext);

        return Result.success();
    }
}
