package com.g84.spacenewstheguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hotchemi.android.rate.AppRate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppHost {
    // Holds the app's AsyncTask loads until the test lets them run.
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdLoads() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private void finishLoad(MainActivity activity) throws Exception {
        // runAll runs the held tasks on the test thread. What they post to the main thread is then
        // run by await.
        background.runAll();
        await(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private MainActivity launch() throws Exception {
        // Each call builds a new activity instance, which counts as a new launch of the app.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishLoad(activity);
        return activity;
    }

    @Test
    public void listsArticlesNewestFirstAndSavesNewestDate() throws Exception {
        JSONObject today = article("Today", 0);
        writeArticles(article("Three days", 3), today, article("One day", 1));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The load is still held here, so the progress bar shows.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressbar).getVisibility());
        finishLoad(controller.get());

        assertEquals(Arrays.asList("Science | Today | Today | About Today | true",
                "Science | 1 day ago | One day | About One day | true",
                "Science | 3 days ago | Three days | About Three days | true"), rows(controller.get()));
        // The saved date is the newest article's publication time.
        assertEquals(ArticleUtils.getDateFromString(today.getString("webPublicationDate")).getTime(),
                app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("date", 0));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("article_channel"));

        // A rotation keeps the list without fetching it again.
        controller.recreate();
        // The recreated activity queued no load, yet still shows all three rows.
        assertFalse(background.hasQueuedTasks());
        assertEquals(3, rows(controller.get()).size());
    }

    @Test
    public void tappingRowOpensArticleInBrowser() throws Exception {
        writeArticles(article("Older", 2), article("Newest", 0));
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView_articles);
        // Rows are laid out first so that children exist. Newest first, child 1 is "Older".
        rows(activity);
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/Older", intent.getDataString());
    }

    @Test
    public void offlineShowsStatusThenRefreshLoadsEachArticleOnce() throws Exception {
        writeArticles(article("Back online", 0), article("Before", 1));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the test can go online again later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network and an unreachable URL make both the connectivity check and the fetch
        // fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticleUtils.articleUrl = stub.pageUrl("unreachable");
        MainActivity activity = launch();
        TextView status = activity.findViewById(R.id.status_textView);
        View refresh = activity.findViewById(R.id.button_refresh);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("NO INTERNET CONNECTION", status.getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertTrue(rows(activity).isEmpty());

        // Still offline: the articles come and the button stays; a second tap brings them again.
        ArticleUtils.articleUrl = stub.pageUrl("science/space");
        refresh.performClick();
        finishLoad(activity);
        // The button stays because connectivity is still reported as absent, even though the fetch
        // worked.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        refresh.performClick();
        // idle runs the click's main-thread work, so the progress bar shows while the load is
        // still held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        finishLoad(activity);

        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        // Two rows, not four: a refresh replaces the list instead of adding to it.
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void rateDialogShowsFromThirdLaunchTenDaysAfterInstall() throws Exception {
        // AppRate keeps a static singleton, and clearing it makes this test's launch count start
        // from zero.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        launch();
        // The install date is backdated after the first launch. The second launch is then ten days
        // past install but shows no dialog; the third shows it.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit().putLong("android_rate_install_date",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
