/*
 * Shared article helpers: the feed URL used by both the activity and the worker, saving the newest
 * article's time to preferences, and parsing the feed's timestamp format into a Date.
 */
package com.g84.spacenewstheguardian;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ArticleUtils {
    public static String articleUrl = "https://content.guardianapis.com/science/space?api-key=YOUR_API_KEY&show-fields=thumbnail,trailText&page-size=20";

    public static void saveArticleDate(List<Article> data, Context context) {
        if (data.isEmpty()) {
            return;
        }
        // Sorts the caller's list in place, newest first, so element 0 is the newest. The list
        // that getArticles returns is therefore already in this order.
        Collections.sort(data, (Article a, Article b) -> b.getDate().compareTo(a.getDate()));
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        long articleDate = data.get(0).getDate().getTime();
        // Stored under "date" in "MyPref", the same entry ArticleWorker compares against. Articles
        // already loaded in the app then do not trigger a notification.
        editor.putLong("date", articleDate).apply();
    }

    public static Date getDateFromString(String dateString){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        Date date = null;
        try {
            // Returns null when the string does not match the pattern.
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
