/*
 * Checks two rules. The first is Article.getDayAgo's labels: dayAgo builds an Article with
 * placeholder fields and a date from article(). The second is how QueryUtils.getArticles reacts to
 * an error page and to a bad entry.
 */
package com.g84.spacenewstheguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class RulesTest extends AppHost {

    private static String dayAgo(JSONObject article) throws Exception {
        return new Article("t", "x", "s", article.getString("webPublicationDate"), "u", null).getDayAgo();
    }

    @Test
    public void dayAgoCountsWholeDaysAndIsEmptyForBadDate() throws Exception {
        assertEquals("Today", dayAgo(article("a", 0)));
        assertEquals("1 day ago", dayAgo(article("a", 1)));
        assertEquals("5 days ago", dayAgo(article("a", 5)));
        // A date outside the API pattern gives an empty label.
        assertEquals("", new Article("t", "x", "s", "16 Dec 2026", "u", null).getDayAgo());
    }

    @Test
    public void queryErrorsGiveEmptyListOrKeepArticlesBeforeBadOne() throws Exception {
        assertTrue(QueryUtils.getArticles(stub.pageUrl("no/such/section"), app).isEmpty());

        JSONObject noTrail = article("No trail", 1);
        noTrail.remove("trailText");
        // Served newest first, the order is Newest, No trail, After. Reading stops at the entry
        // without trailText, so only Newest is returned.
        writeArticles(noTrail, article("Newest", 0), article("After", 2));
        List<Article> articles = QueryUtils.getArticles(ArticleUtils.articleUrl, app);
        assertEquals(1, articles.size());
        assertEquals("Newest", articles.get(0).getTitle());
        // The stored date stays 0: getArticles alone saves no date.
        assertEquals(0, app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("date", 0));
    }
}
