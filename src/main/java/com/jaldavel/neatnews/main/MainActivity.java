/*
 * The main screen: one pager tab per Topic row in Realm, kept current by a change listener on the
 * live topic results. On first run it seeds a top-headlines topic with its notifications and
 * alarm, and fetches the edition's sources when none are stored. Dialog callbacks add or rename
 * topics through saveTopic, and each commit there fires the listener, which redraws the tabs. It
 * also counts sessions to show the rating dialog, opens articles from notification intents, and
 * logs failed channels to Firebase Analytics.
 */
package com.jaldavel.neatnews.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.article.ArticleActivity;
import com.jaldavel.neatnews.data.DataManager;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.model.Source;
import com.jaldavel.neatnews.data.model.SourceList;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.service.SourceService;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.favorites.FavoriteActivity;
import com.jaldavel.neatnews.notification.TopicNotificationsActivity;
import com.jaldavel.neatnews.ratings.RatingDialogFragment;
import com.jaldavel.neatnews.search.SearchActivity;
import com.jaldavel.neatnews.topics.AddTopicDialogFragment;
import com.jaldavel.neatnews.topics.EditNameTopicDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One tab per stored topic, each a NewsListFragment. The tabs follow the stored topics, so a topic
 * saved elsewhere shows when the user comes back.
 */
public class MainActivity extends BaseActivity implements AddTopicDialogFragment.AddTopicDialogListener,
        EditNameTopicDialogFragment.EditTopicDialogListener, RatingDialogFragment.RatingBarInterface,
        NewsListFragment.NewsListFragmentListener {

    /** The rating popup shows from this session on, once. */
    private static final int RATING_SESSION = 5;

    /**
     * Its current item is the index into topics used by currentTopic.
     */
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private RealmResults<Topic> topics;
    /**
     * This is set only in the session that shows the dialog, and onVote dismisses it.
     */
    private RatingDialogFragment ratingDialog;
    /** Backs the tabs' topics for the screen's life; closed in onDestroy. */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        realm = Realm.getDefaultInstance();
        // An empty topic table means a first run, so a top-headlines topic is created with its
        // notifications and alarm.
        if (realm.where(Topic.class).findFirst() == null) {
            Topic topNews = new Topic(true, Topic.TOP_HEADLINES);
            saveTopic(topNews);
            Topic.saveTopNewsNotifications(topNews.getPrimaryKey());
            Topic.setAlarm(getApplicationContext(), topNews);
        }
        // Sources are fetched only while the table is empty, and the fetch runs in the background.
        if (realm.where(Source.class).findFirst() == null) {
            loadSources();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TopicPagerAdapter();
        // A live result set: after a commit to the topic table it reflects the change, and its
        // listener tells the pager to re-read the count and the titles.
        topics = realm.where(Topic.class).findAll();
        topics.addChangeListener(new RealmChangeListener<RealmResults<Topic>>() {
            @Override
            public void onChange(RealmResults<Topic> results) {
                pagerAdapter.notifyDataSetChanged();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rename is offered for the shown topic only.
                supportInvalidateOptionsMenu();
            }
        });

        // A recreated activity, for example after rotation, carries saved state, so it neither
        // counts a session nor shows the dialog again.
        if (savedInstanceState == null) {
            int sessions = ENSharedPreferences.sharedInstance().addSession(this);
            // With RATING_SESSION at 5, the fifth recorded session shows the dialog, unless
            // isPopupDisplayed already reports it as shown.
            if (sessions >= RATING_SESSION && !ENSharedPreferences.sharedInstance().isPopupDisplayed(this)) {
                ratingDialog = new RatingDialogFragment();
                ratingDialog.setInterface(this);
                ratingDialog.show(getSupportFragmentManager(), "RatingDialogFragment");
            }
        }
        // onNewIntent covers the case where the activity is already running when a notification is
        // tapped.
        openNotifiedArticle(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The topic results and the pager depend on this instance, so it is closed only when the
        // screen is destroyed.
        realm.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotifiedArticle(intent);
    }

    /**
     * A tapped notification carries its article, which opens at once.
     */
    private void openNotifiedArticle(Intent intent) {
        // Both the FROM_NOTIF flag and the article extra are required, so an ordinary launch opens
        // nothing.
        if (intent.getBooleanExtra("FROM_NOTIF", false) && intent.hasExtra("WEBVIEW_ARTICLE")) {
            Intent article = new Intent(this, ArticleActivity.class);
            article.putExtra("WEBVIEW_ARTICLE", (Article) intent.getParcelableExtra("WEBVIEW_ARTICLE"));
            startActivity(article);
        }
    }

    /**
     * Stores the sources of the edition, which the topic dialog lists.
     */
    private void loadSources() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ENSharedPreferences.sharedInstance().getApiUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(SourceService.class)
                .sources(DataManager.sEditionLanguage, DataManager.sEditionCountry)
                .enqueue(new Callback<SourceList>() {
                    @Override
                    public void onResponse(Call<SourceList> call, Response<SourceList> response) {
                        // An empty or unparsable answer is ignored, so the table stays empty and
                        // the next onCreate tries again.
                        if (response.body() == null || response.body().getSources() == null) return;
                        // The callback opens its own Realm instance and closes it when done,
                        // instead of sharing the activity's one, which may already be closed.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        for (Source source : response.body().getSources()) {
                            // The key is derived from id, or from name, before each insert,
                            // because the API sends neither key.
                            source.generatePrimaryKey();
                            realm.insertOrUpdate(source);
                        }
                        realm.commitTransaction();
                        realm.close();
                    }

                    @Override
                    public void onFailure(Call<SourceList> call, Throwable t) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Topic current = currentTopic();
        // The rename entry shows only for an editable current topic, and it is hidden when there
        // are no topics.
        menu.findItem(R.id.action_rename_topic).setVisible(current != null && current.isEditable());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_add_topic:
                new AddTopicDialogFragment().show(getSupportFragmentManager(), "AddTopicDialogFragment");
                return true;
            case R.id.action_rename_topic:
                // copyFromRealm gives the dialog a detached copy it can change outside a
                // transaction; onTopicEdited writes that copy back.
                EditNameTopicDialogFragment.newInstance(realm.copyFromRealm(currentTopic()))
                        .show(getSupportFragmentManager(), "EditNameTopicDialogFragment");
                return true;
            case R.id.action_favorites:
                startActivity(new Intent(this, FavoriteActivity.class));
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, TopicNotificationsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Topic currentTopic() {
        // No topics means no current topic; otherwise the pager index is assumed to lie within
        // topics.
        return topics.isEmpty() ? null : topics.get(viewPager.getCurrentItem());
    }

    @Override
    public void onTopicAdded(Topic topic) {
        saveTopic(topic);
        Topic.setAlarm(getApplicationContext(), topic);
        // The commit in saveTopic has already updated the live results, so the new topic is found
        // by its primaryKey and its tab is selected.
        viewPager.setCurrentItem(topics.indexOf(topics.where().equalTo("primaryKey", topic.getPrimaryKey()).findFirst()));
    }

    @Override
    public void onTopicEdited(Topic topic) {
        saveTopic(topic);
    }

    /**
     * The tabs hear of the commit and redraw.
     */
    private void saveTopic(Topic topic) {
        realm.beginTransaction();
        realm.insertOrUpdate(topic);
        realm.commitTransaction();
    }

    @Override
    public void onVote(float stars) {
        ratingDialog.dismiss();
        // Only ratings of 4 stars or more go to the store page; lower ratings just close the
        // dialog.
        if (stars >= 4) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store on this device
            }
        }
    }

    @Override
    public void onChannelFailed(String topicName) {
        Bundle bundle = new Bundle();
        bundle.putString("topic", topicName);
        // The topic name is logged with the event, so failures can be grouped by topic.
        FirebaseAnalytics.getInstance(this).logEvent("channel_failed", bundle);
    }

    private class TopicPagerAdapter extends FragmentStatePagerAdapter {

        TopicPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab's fragment is built from the topic at the same index, with this activity as
            // its listener.
            return NewsListFragment.newInstance(topics.get(position), MainActivity.this);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Topic topic = topics.get(position);
            // The top-headlines topic takes its title from a string resource; other topics use
            // their own stored title.
            return topic.isTopNews() ? getString(R.string.top_headlines) : topic.getTitle();
        }
    }
}
