/*
 * Tests the reminder screens for the top-headlines topic, whose default reminders (08:00, 12:00
 * and 18:00 in the lists) and their alarms setUp stores before every test. openReminders launches
 * NotificationListActivity for that topic and waits for rows, and confirm drives the add and edit
 * dialog. reminder finds a stored reminder by its time, and alarms lists the reminder ids carried
 * by scheduled alarms, so each test checks the database, the list and AlarmManager together. The
 * settings test uses TopicNotificationsActivity for the global and per-topic switches.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.notification.NotificationListActivity;
import com.jaldavel.neatnews.notification.TopicNotificationsActivity;
import com.jaldavel.neatnews.notification.service.NotifyService;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application application;
    private Topic topic;

    @Before
    public void setUp() throws Exception {
        application = TestSupport.host();
        // saveTopNewsNotifications stores the default reminder set and setAlarm schedules alarms
        // for it, so each test starts with three reminders and three alarms.
        topic = new Topic(true, Topic.TOP_HEADLINES);
        TestSupport.store(topic);
        Topic.saveTopNewsNotifications(topic.getPrimaryKey());
        Topic.setAlarm(application, topic);
    }

    /** The ids of the reminders that have an alarm. */
    private List<String> alarms() {
        List<String> ids = new ArrayList<>();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // getScheduledAlarms only reads the schedule, so calling alarms() leaves it intact for
        // later checks.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotifyService.INTENT_NOTIFICATION_ID));
        }
        return ids;
    }

    private TopicNotification reminder(int hour, int min) {
        // Filters in Java after the topic query and returns null when no reminder has that exact
        // hour and minute, which the tests use to show that a time is gone.
        return Realm.getDefaultInstance().where(TopicNotification.class)
                .equalTo("topicId", topic.getPrimaryKey()).findAll().stream()
                .filter(n -> n.getHour() == hour && n.getMin() == min).findFirst().orElse(null);
    }

    private RecyclerView openReminders() throws Exception {
        Intent intent = new Intent(application, NotificationListActivity.class).putExtra(NotificationListActivity.ARG_TOPIC, topic);
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(NotificationListActivity.class, intent).setup().get()
                .findViewById(R.id.topics_recycler_view);
        // Rows bind after the activity is set up, so the wait keeps times from reading an empty
        // list.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static List<String> times(RecyclerView list) {
        List<String> times = new ArrayList<>();
        // Reads the laid-out child views in order, so the result follows the display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_time)).getText().toString());
        }
        return times;
    }

    /** Sets the time in the open dialog and confirms it. */
    private static void confirm(RecyclerView list, int hour, int min, boolean vibrate) {
        // The dialog fragment is added by a posted transaction, so the looper is idled before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) ((NotificationListActivity) list.getContext())
                .getSupportFragmentManager().findFragmentByTag("AddNotificationDialog")).getView();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.reminder_timepicker);
        // setHour takes a 24-hour value, so 9 and 15 give 09:15.
        picker.setHour(hour);
        picker.setMinute(min);
        ((CheckBox) dialog.findViewById(R.id.add_reminder_cb)).setChecked(vibrate);
        dialog.findViewById(R.id.buttonOk).performClick();
        // Idling again lets the dialog's save and the list refresh finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsStoreTheGlobalAndTopicSwitchesAndCustomizeOpensTheTopicReminders() throws Exception {
        TestSupport.store(new Topic("harbor"));
        TopicNotificationsActivity activity = Robolectric.buildActivity(TopicNotificationsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.topics_recycler_view);
        // Two rows appear: the top-headlines topic first, then "harbor".
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        activity.findViewById(R.id.notifications_switch).performClick();
        assertFalse(ENSharedPreferences.sharedInstance().isNotificationEnabled(application));
        // With the global switch off, an overlay view is shown over the topic list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerview_disabler).getVisibility());

        list.getChildAt(1).findViewById(R.id.notification_switch).performClick();
        assertFalse(TestSupport.storedTopic("[T:harbor][S:null]").isNotificationEnabled());
        // Only the clicked row's topic changes, and the other topic keeps its switch on.
        assertTrue(TestSupport.storedTopic(topic.getPrimaryKey()).isNotificationEnabled());

        list.getChildAt(0).findViewById(R.id.notification_topic_customize).performClick();
        Intent customize = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), customize.getComponent().getClassName());
        // The topic travels as a parcelable extra, so only its key is compared.
        assertEquals(topic.getPrimaryKey(), ((Topic) customize.getParcelableExtra(NotificationListActivity.ARG_TOPIC)).getPrimaryKey());
    }

    @Test
    public void remindersAreListedByTimeEachWithItsOwnId() throws Exception {
        // The reminders are stored out of order to show that the list sorts by time rather than by
        // insertion.
        TestSupport.store(new TopicNotification(11, 5, true, topic.getPrimaryKey()));
        TestSupport.store(new TopicNotification(1, 15, true, topic.getPrimaryKey()));
        RecyclerView list = openReminders();

        assertEquals(Arrays.asList("01:15", "08:00", "11:05", "12:00", "18:00"), times(list));
        // Different rows report different item ids, so each reminder has its own id.
        assertNotEquals(list.getAdapter().getItemId(0), list.getAdapter().getItemId(2));
    }

    @Test
    public void addedReminderIsStoredListedAndGetsItsAlarm() throws Exception {
        RecyclerView list = openReminders();
        list.getRootView().findViewById(R.id.fab).performClick();
        confirm(list, 7, 30, false);

        TopicNotification added = reminder(7, 30);
        assertFalse(added.isVibrate());
        assertEquals(Arrays.asList("07:30", "08:00", "12:00", "18:00"), times(list));
        assertTrue(alarms().contains(added.getId()));
    }

    @Test
    public void editedReminderKeepsItsIdAndAlarm() throws Exception {
        RecyclerView list = openReminders();
        String id = reminder(12, 0).getId();
        // Row 1 is 12:00 in the sorted list, and clicking its time opens the same dialog used for
        // adding.
        list.getChildAt(1).findViewById(R.id.notification_time).performClick();
        confirm(list, 9, 15, true);

        // Editing changes the time of the same stored reminder, so the id and its alarm stay.
        assertEquals(id, reminder(9, 15).getId());
        assertNull(reminder(12, 0));
        assertEquals(Arrays.asList("08:00", "09:15", "18:00"), times(list));
        assertTrue(alarms().contains(id));
    }

    @Test
    public void deletedReminderLosesItsAlarm() throws Exception {
        RecyclerView list = openReminders();
        String id = reminder(12, 0).getId();
        list.getChildAt(1).findViewById(R.id.deleteNotif).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(reminder(12, 0));
        assertEquals(Arrays.asList("08:00", "18:00"), times(list));
        assertFalse(alarms().contains(id));
        // Two of the three alarms are left, which shows that only the deleted reminder's alarm was
        // removed.
        assertEquals(2, alarms().size());
    }

    @Test
    public void vibrateSwitchIsStored() throws Exception {
        RecyclerView list = openReminders();
        list.getChildAt(0).findViewById(R.id.notification_vibrate_switch).performClick();

        // Default reminders vibrate, so one click on the 08:00 row's switch stores false.
        assertFalse(reminder(8, 0).isVibrate());
    }
}
