/*
 * Keeps the article list and a loading flag in LiveData that outlives the activity, and loads
 * articles on an AsyncTask. getArticleList creates the list holder and starts the first load only
 * on its first call; later calls return the same LiveData and ignore the url. onPostExecute writes
 * both progress and articleList, so both getters must have run before a load finishes.
 * MainActivity calls both in onCreate.
 */
package com.g84.spacenewstheguardian;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class ArticleViewModel extends AndroidViewModel {

    private Context context;
    private MutableLiveData<List<Article>> articleList;
    private MutableLiveData<Boolean> progress;


    public ArticleViewModel(@NonNull Application application) {
        super(application);

        this.context = application;
    }

    LiveData<List<Article>> getArticleList(String url) {

        if (articleList == null) {
            articleList = new MutableLiveData<>();
            loadArticles(url);
        }
        return articleList;
    }

     LiveData<Boolean> getProgress() {
        if (progress == null) {
            progress = new MutableLiveData<>();
            // Starts as true because the first load is already running when the activity begins
            // observing.
            progress.setValue(true);
        }
        return progress;
    }


    public void loadArticles(String url) {

        new MyAsyncTask().execute(url);
    }

    public void setProgress(Boolean isProgress) {
        // Needs getProgress to have created progress first. postValue applies the value later on
        // the main thread.
        progress.postValue(isProgress);
    }


    private class MyAsyncTask extends AsyncTask<String, Void, List<Article>> {

        @Override
        protected List<Article> doInBackground(String... strings) {

            // An empty or missing url yields null, which onPostExecute ignores, so progress stays
            // true.
            if (strings.length >= 1 && !strings[0].isEmpty()) {
                return QueryUtils.getArticles(strings[0], context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Article> articles) {
            // getArticles returns an empty list, not null, on network or parse failure. In that
            // case progress is still cleared and the empty list is posted.
            if (articles != null) {
                progress.setValue(false);
                articleList.postValue(articles);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progress.setValue(true);
        }
    }
}
