/*
 * Holds one article's six fields as read from the feed, and turns its publication timestamp into
 * display text. getDayAgo parses the stored date string itself and counts whole days up to now. It
 * uses java.time on API 26 and later, and SimpleDateFormat with Date below that. getDate instead
 * passes the string to ArticleUtils.getDateFromString and yields a Date, which is what the
 * newest-first sorts compare.
 */
package com.g84.spacenewstheguardian;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Article {
    private String title;
    private Bitmap articleImage;
    private String trailText;
    private String date;
    private String section;
    private String url;


    Article(String title, String trailText, String section, String date, String url, Bitmap articleImage) {
        this.title = title;
        this.trailText = trailText;
        this.section = section;
        this.date = date;
        this.url = url;
        this.articleImage = articleImage;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTrailText() {
        return trailText;
    }

    public String getSection() {
        return section;
    }

    /**
     * Returns "Today", "1 day ago" or "N days ago", or an empty string when the date cannot be
     * parsed.
     */
    public String getDayAgo() {
        String ago = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The 'Z' is quoted, so it is matched as a literal character and the text is read as a
            // LocalDateTime with no zone.
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

            try {
                LocalDateTime dateTime = LocalDateTime.parse(date, format);
                LocalDateTime now = LocalDateTime.now();
                // toDays truncates. 47 hours between publication and now gives 1, so "1 day ago".
                // 23 hours gives 0, so "Today".
                int days = (int) Duration.between(dateTime, now).toDays();

                switch (days) {
                    case 0:
                        ago = "Today";
                        break;
                    case 1:
                        ago = "1 day ago";
                        break;
                    default:
                        ago = days + " days ago";
                        break;
                }
            } catch (DateTimeParseException e) {
                Log.e("LOG1", "Error parsing date");
            }

            return ago;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");


            try {
                Date articleDate = format.parse(date);
                Date currentDate = new Date();
                // If parse gives null, diff stays 0 and the result is "Today".
                long diff = 0;

                if (articleDate != null) {
                    diff = Math.abs(currentDate.getTime() - articleDate.getTime());
                }

                int days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                switch (days) {
                    case 0:
                        ago = "Today";
                        break;
                    case 1:
                        ago = "1 day ago";
                        break;
                    default:
                        ago = days + " days ago";
                        break;
                }
                return ago;
            } catch (ParseException e) {
                Log.e("LOG1", "Error parsing date");
            }
            return ago;
        }
    }

    /**
     * May return null when the string does not match the pattern, since getDateFromString catches
     * the ParseException.
     */
    public Date getDate() {
        return ArticleUtils.getDateFromString(date);
    }

    public Bitmap getArticleImage() {
        return articleImage;
    }
}
