/*
 * Network and JSON code for the article feed; it blocks, so it must run on a background thread.
 * getArticles and getArticlesLight share one path. createURL builds the address, httpConnection
 * does a GET and readFromStream joins the body, then the JSON's response.results array is walked.
 * getArticles also downloads each thumbnail into a Bitmap and saves the newest date through
 * ArticleUtils, while getArticlesLight keeps only title and date. When the request fails, the
 * result is an empty list rather than null.
 */
package com.g84.spacenewstheguardian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtils {

    public static List<Article> getArticles(String url, Context context) {

        List<Article> articleList = new ArrayList<>();

        URL objectURL = createURL(url);

        String jsonResponse = "";
        try {
            // An IOException leaves jsonResponse empty, so the method returns the empty list just
            // below.
            jsonResponse = httpConnection(objectURL);
        } catch (IOException e) {
            Log.e("LOG1", "Error http connection");
        }

        if (jsonResponse.isEmpty()) {
            return articleList;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonResponse);
            JSONObject response = rootObject.getJSONObject("response");
            JSONArray results = response.getJSONArray("results");


            // getString and getJSONObject throw when a key is missing, which ends the loop. The
            // articles parsed before that point are kept and returned, but saveArticleDate is
            // skipped.
            for (int i = 0; i < results.length(); i++) {

                JSONObject currentObject = results.getJSONObject(i);
                String title = currentObject.getString("webTitle");
                String section = currentObject.getString("sectionName");
                String date = currentObject.getString("webPublicationDate");
                String articleUrl = currentObject.getString("webUrl");
                JSONObject fields = currentObject.getJSONObject("fields");
                String text = fields.getString("trailText");
                String thumbnailUrl = fields.getString("thumbnail");

                // One blocking download per article, so a page of 20 results makes 20 extra
                // requests before the list is returned.
                Bitmap image = loadImage(thumbnailUrl);

                articleList.add(new Article(title, text, section, date, articleUrl, image));
            }

            // Also sorts articleList newest first before it is returned.
            ArticleUtils.saveArticleDate(articleList, context);

        } catch (JSONException e) {
            Log.e("LOG1", "Error parsing JSON data");
        }
        return articleList;
    }

    private static Bitmap loadImage(String url) {
        Bitmap bm = null;
        try (InputStream stream = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode. A failed download also leaves
            // null, and the row then shows no image.
            bm = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    private static String httpConnection(URL url) throws IOException {

        String jsonResponse = "";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout is 15 s. Hitting either throws an
            // IOException, which the catch below handles.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();


            // Any status other than 200 leaves the response empty, which callers treat as no
            // articles.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                jsonResponse = readFromStream(inputStream);
            } else {
                Log.e("LOG1", "Error code: " + urlConnection.getResponseCode());
            }
        } catch (IOException e) {
            if (urlConnection != null) {
                Log.e("LOG", "Error getting json data " + urlConnection.getResponseCode());
            }
        } finally {
            // Runs on every path, so the connection and the stream are released whether or not
            // reading succeeded.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return jsonResponse;
    }

    private static String readFromStream(InputStream inputStream) throws IOException {
        StringBuilder output = new StringBuilder();

        if (inputStream != null) {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream, Charset.forName("UTF-8"));

            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line = reader.readLine();

            // Lines are appended with no separator. Newlines between JSON tokens are only
            // whitespace, so parsing is unaffected.
            while (line != null) {
                output.append(line);
                line = reader.readLine();
            }
        }
        return output.toString();
    }

    /**
     * Returns null when the string is not a valid URL.
     */
    private static URL createURL(String urlString) {
        URL objectUrl = null;
        try {
            objectUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            Log.e("LOG1", "Error creating URL");
        }
        return objectUrl;
    }


    public static List<ArticleLight> getArticlesLight(String url) {

        List<ArticleLight> articleList = new ArrayList<>();

        URL objectURL = createURL(url);

        String jsonResponse = "";
        try {
            jsonResponse = httpConnection(objectURL);
        } catch (IOException e) {
            Log.e("LOG1", "Error http connection");
        }

        if (jsonResponse.isEmpty()) {
            return articleList;
        }

        try {

            JSONObject rootObject = new JSONObject(jsonResponse);
            JSONObject response = rootObject.getJSONObject("response");
            JSONArray results = response.getJSONArray("results");


            // Only webTitle and webPublicationDate are read. No images are fetched and no date is
            // saved, so the worker compares against the stored date itself.
            for (int i = 0; i < results.length(); i++) {

                JSONObject currentObject = results.getJSONObject(i);
                String title = currentObject.getString("webTitle");
                String date = currentObject.getString("webPublicationDate");

                articleList.add(new ArticleLight(title, date));
            }
        } catch (JSONException e) {
            Log.e("LOG1", "Error parsing JSON data");
        }
        return articleList;
    }

}
