package com.g84.spacenewstheguardian;

import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkManagerInitializer;

import contentapi.ContentApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start, not a test: launches MainActivity in its host, Robolectric, against the content API
 * stand-in, and prints what the screen shows. Settings: -Dstub.data (the articles file, by default
 * stubs/articles.json) and -Dstub.port (by default 8089).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ContentApiStub stub = new ContentApiStub(Paths.get(System.getProperty("stub.data", "stubs/articles.json")),
                Integer.getInteger("stub.port", 8089));
        ArticleUtils.articleUrl = stub.pageUrl("science/space");
        // The host's part: Android installs the providers that the manifest declares.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.g84.spacenewstheguardian.workmanager-init");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.await(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);

        TextView status = activity.findViewById(R.id.status_textView);
        if (status.getVisibility() == View.VISIBLE) {
            System.out.println(status.getText());
        }
        System.out.println("section | day | title | trail text | thumbnail");
        for (String row : AppHost.rows(activity)) {
            System.out.println(row);
        }
        stub.stop();
    }
}
