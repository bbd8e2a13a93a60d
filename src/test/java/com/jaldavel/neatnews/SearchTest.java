/*
 * Tests SearchActivity: a query submitted in the toolbar's SearchView fills the results fragment.
 * The save button stores the query as a topic with one reminder at the current time and its alarm,
 * then shows a toast. Saving with no query does nothing, and the query survives a recreation whose
 * state went through a Parcel. The controller field holds the activity under test and is replaced
 * in the recreation test.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.notification.service.NotifyService;
import com.jaldavel.neatnews.search.SearchActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Stored key of the "harbor" topic that saving creates.
     */
    private static final String HARBOR = "[T:harbor][S:null]";

    private ActivityController<SearchActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
    }

    private void submit(String query) {
        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment results() throws Exception {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.search_frame_layout);
        // Waits for the fragment to load, so its rows are present before their titles are read.
        TestSupport.waitForLoad(fragment);
        return fragment;
    }

    @Test
    public void queryShowsResultsAndSaveStoresItWithAReminderNow() throws Exception {
        submit("harbor");
        assertEquals(Arrays.asList("Harbor market reopens after renovation", "Harbor Rowers win the autumn regatta"),
                TestSupport.rowTitles(results()));

        // Captured before the click, so the reminder time can be compared with the moment of
        // saving.
        Calendar now = Calendar.getInstance();
        controller.get().findViewById(R.id.fab).performClick();

        assertEquals("harbor", TestSupport.storedTopic(HARBOR).getTitle());
        RealmResults<TopicNotification> reminders = Realm.getDefaultInstance().where(TopicNotification.class).equalTo("topicId", HARBOR).findAll();
        assertEquals(1, reminders.size());
        int minutes = reminders.get(0).getHour() * 60 + reminders.get(0).getMin();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Adding 1440 and taking the remainder handles midnight: at 23:59 now is 1439, a 00:00
        // reminder is 0, and (0 - 1439 + 1440) % 1440 = 1, which passes.
        assertTrue((minutes - nowMinutes + 1440) % 1440 <= 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm reads the alarm without removing it, and the alarm carries the
        // new reminder's id.
        assertEquals(reminders.get(0).getId(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra(NotifyService.INTENT_NOTIFICATION_ID));
        assertEquals("\"harbor\" is saved as a topic", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutAQueryDoesNothing() {
        controller.get().findViewById(R.id.fab).performClick();

        // No reminder and no toast show that saving an empty query stores nothing.
        assertNull(Realm.getDefaultInstance().where(TopicNotification.class).findFirst());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void queryIsKeptWhenTheScreenIsRecreated() throws Exception {
        submit("harbor");
        // Restored as after the process was stopped in the background: the state went through a parcel.
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the restored Bundle read the app's classes, such as parcelables
        // inside the saved state.
        restored.setClassLoader(SearchActivity.class.getClassLoader());
        controller = Robolectric.buildActivity(SearchActivity.class).setup(restored);

        // The restored screen shows the same two results and still saves the query, so the query
        // itself was kept.
        assertEquals(2, TestSupport.rowTitles(results()).size());
        controller.get().findViewById(R.id.fab).performClick();
        assertEquals("harbor", TestSupport.storedTopic(HARBOR).getTitle());
    }
}
