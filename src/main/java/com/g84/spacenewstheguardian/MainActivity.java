/*
 * Shows the article list, a loading spinner, and a no-connection message with a refresh button.
 * onCreate sets up the notification channel and the daily reminder, and connects the RecyclerView
 * to a list the activity owns. It then observes the ViewModel's article list and loading flag.
 * updateUi must run before the progress observer is attached, because updateUi is what assigns
 * viewModel. Clicking a row opens the article's web URL in whatever app handles ACTION_VIEW.
 */
package com.g84.spacenewstheguardian;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ItemClickListener {

    private TextView statusTextView;
    private ImageButton buttonRefresh;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private List<Article> mArticleList;

    private ArticleViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On API 26 and later, notifications from ArticleWorker only appear on an existing
        // channel, so the channel is created on every launch. Creating it again with the same id
        // does not add a second one.
        NotificationUtil.createNotificationChannel(this);
        // Enqueues the worker only when none is running or enqueued, so repeated launches do not
        // start parallel chains.
        ReminderUtil.scheduleReminder(this);

        // This same list instance goes to the adapter. updateUi refills it in place.
        mArticleList = new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerView_articles);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // The position indexes mArticleList, which matches the adapter's rows because both use the
        // same list instance.
        adapter = new ArticleRecyclerView(mArticleList, (int itemPosition, int id) -> {
            Uri articleUri = Uri.parse(mArticleList.get(itemPosition).getUrl());

            Intent webIntent = new Intent(Intent.ACTION_VIEW, articleUri);
            startActivity(webIntent);
        });

        recyclerView.setAdapter(adapter);


        statusTextView = findViewById(R.id.status_textView);
        buttonRefresh = findViewById(R.id.button_refresh);
        progressBar = findViewById(R.id.progressbar);

        updateUi();


        // A false value only hides the spinner. The refresh button and status text are set by the
        // list observer instead.
        viewModel.getProgress().observe(this, (Boolean isLoading) -> {
            if (isLoading) {
                buttonRefresh.setVisibility(View.GONE);
                statusTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });

        buttonRefresh.setOnClickListener((View v) -> {

            // setProgress posts its value, so the spinner appears on a later main-thread pass
            // while the load is already running.
            viewModel.loadArticles(ArticleUtils.articleUrl);
            viewModel.setProgress(true);
        });

        // The rate dialog is shown only once the install-day, launch-count and reminder thresholds
        // given here are met.
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void updateUi() {

        // ViewModelProviders returns the same ViewModel after a configuration change, so a
        // rotation reuses the loaded list instead of fetching again.
        viewModel = ViewModelProviders.of(this).get(ArticleViewModel.class);
        viewModel.getArticleList(ArticleUtils.articleUrl).observe(this, (List<Article> data) -> {

            // Connectivity is checked each time a list arrives. After a load that failed with no
            // network, the empty list therefore comes with the message and the refresh button.
            if (!isConnected()) {
                statusTextView.setVisibility(View.VISIBLE);
                buttonRefresh.setVisibility(View.VISIBLE);
                statusTextView.setText("NO INTERNET CONNECTION");
            } else {
                statusTextView.setVisibility(View.GONE);
                buttonRefresh.setVisibility(View.GONE);
            }
            if (data != null) {
                // Each load posts the full list, so it replaces the shown one.
                mArticleList.clear();
                mArticleList.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Boolean isConnected() {

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        // isConnectedOrConnecting also counts a network that is still being set up.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void OnItemClick(int itemPosition, int id) {
    }
}
