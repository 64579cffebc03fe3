package com.g84.spacenewstheguardian;

import java.util.Date;

/**
 * The title and raw API date of one story, all that the background check needs.
 */
public class ArticleLight {
    private String title;
    private String date;

    ArticleLight(String title, String date) {
        this.title = title;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when the string does not match the pattern.
     */
    public Date getDate() {
        return ArticleUtils.getDateFromString(date);
    }
}
