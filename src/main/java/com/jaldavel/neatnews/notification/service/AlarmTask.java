package com.jaldavel.neatnews.notification.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaldavel.neatnews.data.model.TopicNotification;

import java.util.Calendar;

/**
 * Registers a daily repeating alarm that starts NotifyService for one TopicNotification. It is run
 * synchronously, not on a thread.
 */
public class AlarmTask implements Runnable{
    // The date selected for the alarm
    private final Calendar date;
    // The android system alarm manager
    private final AlarmManager am;
    // Your context to retrieve the alarm manager from
    private final Context context;
    private final TopicNotification notification;

    public AlarmTask(Context context, Calendar date, TopicNotification notification) {
        this.context = context;
        this.am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
        this.notification = notification;
    }

    @Override
    public void run() {
        // Request to start our service when the alarm date is upon us
        // We don't start an activity as we just want to pop up a notification into the system bar not a full activity
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        intent.putExtra(NotifyService.INTENT_NOTIFICATION_ID, notification.getId());
        // The request code comes from the notification id, so each notification gets its own
        // PendingIntent, because extras are ignored when PendingIntents are matched.
        // ScheduleClient rebuilds this exact intent to cancel it.
        PendingIntent pendingIntent = PendingIntent.getService(context, notification.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Sets a daily repeating alarm
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
    }

}
