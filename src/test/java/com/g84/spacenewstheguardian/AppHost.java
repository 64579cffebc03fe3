package com.g84.spacenewstheguardian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import contentapi.ContentApiStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: a fresh WorkManager for each test's application (WorkManager keeps
 * a static instance, and Robolectric starts no provider), and the content API stand-in serving a
 * data file that each test writes, with ArticleUtils.articleUrl pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * TemporaryFolder makes a new directory before each test and deletes it after, so no data file
     * outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected Path data;
    protected ContentApiStub stub;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder().build();
        // The new instance is set as the delegate so that WorkManager lookups by the app and by
        // the tests reach one built on this test's application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        data = folder.getRoot().toPath().resolve("articles.json");
        writeArticles();
        // Port 0 lets the server take any free port, and pageUrl reads the real one back.
        stub = new ContentApiStub(data, 0);
        ArticleUtils.articleUrl = stub.pageUrl("science/space");
    }

    @After
    public void stopHost() {
        stub.stop();
    }

    /** A space article published the given days ago, in the API's date format. */
    static JSONObject article(String title, int daysAgo) throws Exception {
        return new JSONObject().put("tag", "science/space").put("sectionName", "Science")
                .put("webTitle", title).put("trailText", "About " + title)
                .put("webUrl", "http://127.0.0.1/" + title.replace(' ', '-'))
                .put("webPublicationDate", LocalDateTime.now().minusDays(daysAgo).minusMinutes(5)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")))
                .put("colour", "#1565c0");
    }

    void writeArticles(JSONObject... articles) throws Exception {
        Files.write(data, new JSONArray(articles).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with 20 ms sleeps give the condition about ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // idle runs what background threads have posted to the main thread so far, and the
            // sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Each laid-out row: section | day label | title | trail text | thumbnail shown. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_articles);
        // An exact 20000-pixel height lets the RecyclerView lay out every row of the tests' short
        // lists, since only laid-out children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The last column is true when the thumbnail ImageView holds a BitmapDrawable whose
            // bitmap is non-null.
            rows.add(text(row, R.id.section_textView) + " | " + text(row, R.id.day_ago_textView)
                    + " | " + text(row, R.id.title_textView) + " | " + text(row, R.id.trail_text)
                    + " | " + (((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail_imageView))
                    .getDrawable()).getBitmap() != null));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
