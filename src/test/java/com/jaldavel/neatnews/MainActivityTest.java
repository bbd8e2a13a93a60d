/*
 * Robolectric tests of the main screen launched through TestSupport: the first start with its
 * toolbar, single top-headlines tab, stored reminders and alarms; the menu's screen links and
 * rename item; the rating prompt driven by the session counter in the "easy_news_pref"
 * preferences; and the dark-theme preference. Each test gets its Application from
 * TestSupport.host() in setUp. The preference writes use commit, so each value is stored before
 * the next launch reads it.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.RatingBar;

import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.favorites.FavoriteActivity;
import com.jaldavel.neatnews.main.MainActivity;
import com.jaldavel.neatnews.notification.TopicNotificationsActivity;
import com.jaldavel.neatnews.ratings.RatingDialogFragment;
import com.jaldavel.neatnews.search.SearchActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application returned by TestSupport.host(), used here for system services and shared
     * preferences.
     */
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestSupport.host();
    }

    @Test
    public void startShowsToolbarAndTopHeadlinesTab() throws Exception {
        MainActivity activity = TestSupport.launch();

        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.top_headlines), pager.getAdapter().getPageTitle(0));
        // The shown tab must already list rows, so the first start loads headlines without any
        // user action.
        assertFalse(TestSupport.rowTitles(TestSupport.shownTab(activity)).isEmpty());
        // A fresh start stores three reminders under the top-headlines topic key and schedules as
        // many alarms, so a change to the default reminder set must update both counts.
        assertEquals(3, Realm.getDefaultInstance().where(TopicNotification.class).equalTo("topicId", "[T:TOP_HEADLINES][S:null]").findAll().size());
        assertEquals(3, shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void menuOpensEachScreenAndOffersRenameForEditableTopicsOnly() throws Exception {
        MainActivity activity = TestSupport.launch();
        TestSupport.store(new Topic("harbor"));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The first tab is top headlines, which is not renamable, so the item starts hidden.
        assertFalse(menu.findItem(R.id.action_rename_topic).isVisible());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper runs the posted page change, so the menu is refreshed before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_rename_topic).isVisible());

        int[] items = {R.id.action_search, R.id.action_favorites, R.id.action_notifications};
        Class<?>[] screens = {SearchActivity.class, FavoriteActivity.class, TopicNotificationsActivity.class};
        // items and screens are paired by index, and getNextStartedActivity consumes each intent,
        // so every pass checks only the activity its own click started.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ratingShowsAtTheFifthSessionOnceAndAGoodVoteOpensTheStore() throws Exception {
        // With the counter preset to 3, the first launch below is expected to show no prompt and
        // the next one, the fifth session, to show it.
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putInt("session_nb", 3).commit();
        assertNull(TestSupport.launch().getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));

        MainActivity fifth = TestSupport.launch();
        RatingDialogFragment dialog = (RatingDialogFragment) fifth.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        RatingBar bar = (RatingBar) dialog.getView().findViewById(R.id.ratingbar);
        // Calls the listener directly with five stars and fromUser true, which is the path a good
        // vote takes.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        // The dialog is removed asynchronously, so the test waits for it before reading the
        // started intent.
        TestSupport.waitFor(() -> fifth.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment") == null);
        assertEquals("market://details?id=com.jaldavel.neatnews", shadowOf(fifth).getNextStartedActivity().getDataString());

        // A further launch shows no prompt again, so the prompt appears only once.
        assertNull(TestSupport.launch().getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));
    }

    @Test
    public void darkThemeIsApplied() throws Exception {
        TypedValue light = new TypedValue();
        TestSupport.launch().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // isLightTheme resolves to nonzero in the default theme and to zero once "dark_theme" is
        // set.
        assertTrue(light.data != 0);

        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putBoolean("dark_theme", true).commit();
        TypedValue dark = new TypedValue();
        TestSupport.launch().getTheme().resolveAttribute(R.attr.isLightTheme, dark, true);
        assertEquals(0, dark.data);
    }
}
