/*
 * Helpers that let Robolectric tests run MainActivity as a user would. host() stores the URL
 * returned by NewsApiServer.start() under api_url in the app's preferences, and registers a
 * ScheduleService binder for bindService; the tests call it before launch(). launch() builds the
 * activity, then goes through waitForLoad and waitFor, which idle the main looper until the shown
 * NewsListFragment displays its list or its error view. The other helpers read that fragment's
 * views or the Realm store.
 */
package com.jaldavel.neatnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.main.MainActivity;
import com.jaldavel.neatnews.main.NewsListFragment;
import com.jaldavel.neatnews.notification.service.ScheduleService;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import newsapi.NewsApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host does for the app: the news API stand-in behind api_url, the bound ScheduleService,
 * and the main looper's callbacks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points the app at the local news API, and lets it bind ScheduleService. */
    public static Application host() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is saved before this method returns.
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit()
                .putString("api_url", NewsApiServer.start()).commit();
        // Robolectric answers a bindService call for this component with the binder returned from
        // onBind by a ScheduleService that Robolectric has set up.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ScheduleService.class),
                Robolectric.setupService(ScheduleService.class).onBind(null));
        return application;
    }

    /** Runs the main looper until the condition holds: network answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall clock. The condition is tried after each idle, so one
        // that holds once the queued callbacks have run returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed try, so the last pass before it still
            // counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void store(RealmModel object) {
        // Each object gets its own transaction. insertOrUpdate replaces the values of a stored
        // object that has the same primary key.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(object);
        realm.commitTransaction();
    }

    /** Starts the app and waits for its shown tab to load. */
    public static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad(shownTab(activity));
        return activity;
    }

    public static NewsListFragment shownTab(FragmentActivity activity) {
        // Runs queued main-looper work first, so fragments whose transactions are still queued are
        // attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsListFragment && fragment.getUserVisibleHint()) {
                return (NewsListFragment) fragment;
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** Waits until the tab shows its articles or its error. */
    public static void waitForLoad(final Fragment tab) throws Exception {
        // Either view turning visible ends the wait, so a failed load returns as soon as a
        // successful one. getView() must not be null yet, or the condition throws.
        waitFor(() -> tab.getView().findViewById(R.id.pull_refresh_list).getVisibility() == View.VISIBLE
                || tab.getView().findViewById(R.id.error_textview).getVisibility() == View.VISIBLE);
    }

    public static String errorText(Fragment tab) {
        View error = tab.getView().findViewById(R.id.error_textview);
        // null means the error view is hidden; an error view that is shown but empty gives an
        // empty string.
        return error.getVisibility() == View.VISIBLE ? ((TextView) error).getText().toString() : null;
    }

    /** The titles of every row of the list, each drawn by the list's adapter. */
    public static List<String> rowTitles(Fragment tab) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.pull_refresh_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by calling the adapter directly, so every item is
            // read, not just those laid out: 30 items give 30 titles even if only 5 fit on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    public static Topic storedTopic(String primaryKey) {
        // Gives null when no Topic has that key.
        return Realm.getDefaultInstance().where(Topic.class).equalTo("primaryKey", primaryKey).findFirst();
    }
}
