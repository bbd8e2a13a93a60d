/*
 * Tests NotifyService as an alarm starts it. fireAlarm takes the next scheduled alarm's saved
 * intent, runs the service with it until the service stops itself, and returns every notification
 * posted so far. remind stores a topic, saves a reminder for it and schedules its alarm. The tests
 * cover the posted text and vibration, the tap path from MainActivity to ArticleActivity, a
 * missing description, both notification switches, and empty or failing requests.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jaldavel.neatnews.article.ArticleActivity;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.main.MainActivity;
import com.jaldavel.neatnews.notification.service.NotifyService;

import io.realm.Realm;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestSupport.host();
    }

    /** Fires the next alarm as Android would and waits for the service to stop itself. */
    private List<Notification> fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm it returns, so a test that fires twice must
        // schedule again in between.
        Intent intent = shadowOf(shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        // startCommand(0, 1) delivers the intent as the first start with no flags; the wait covers
        // work that finishes after startCommand returns.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void remind(Topic topic) {
        TestSupport.store(topic);
        Topic.saveNotification(topic.getPrimaryKey());
        Topic.setAlarm(application, topic);
    }

    @Test
    public void alarmPostsTheNewestArticleWhichOpensFromMainActivity() throws Exception {
        // Launching the main screen schedules the top-headlines reminders, which gives fireAlarm
        // an alarm to take.
        TestSupport.launch();
        List<Notification> posted = fireAlarm();

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Harbor market reopens after renovation", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Traders return to the old harbor market, now with a glass roof.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The vibrate pattern is four steps of 300 ms, as expected for a reminder with vibration
        // on.
        assertArrayEquals(new long[]{300, 300, 300, 300}, notification.vibrate);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The notification reaches the article through MainActivity, which is expected to start
        // ArticleActivity at once from the tap intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("Harbor market reopens after renovation", ((TextView) Robolectric.buildActivity(ArticleActivity.class, article)
                .setup().get().findViewById(R.id.article_title)).getText().toString());
    }

    @Test
    public void anArticleWithoutDescriptionIsPostedWithTheDefaultText() throws Exception {
        remind(new Topic("ferry"));
        List<Notification> posted = fireAlarm();

        assertEquals("Night ferry timetable published", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(application.getString(R.string.notif_text), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingIsPostedWhenNotificationsAreOffGloballyOrForTheTopic() throws Exception {
        Topic topic = new Topic("harbor");
        remind(topic);
        // With the global switch off, the alarm still fires but posts nothing.
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putBoolean("notif_enabled", false).commit();
        assertTrue(fireAlarm().isEmpty());

        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putBoolean("notif_enabled", true).commit();
        topic.setNotificationEnabled(false);
        TestSupport.store(topic);
        // The first fireAlarm consumed the alarm, so it is set again after the topic is stored
        // with its own switch off.
        Topic.setAlarm(application, topic);
        assertTrue(fireAlarm().isEmpty());
    }

    @Test
    public void nothingIsPostedWhenNoArticleComesBackOrTheRequestFails() throws Exception {
        remind(new Topic("zebra"));
        assertTrue(fireAlarm().isEmpty());

        // Points the API at a local port that cannot answer, so this request fails instead of
        // returning an empty list.
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putString("api_url", "http://127.0.0.1:1").commit();
        Topic.setAlarm(application, Realm.getDefaultInstance().where(Topic.class).findFirst());
        assertTrue(fireAlarm().isEmpty());
    }
}
