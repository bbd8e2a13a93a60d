package com.jaldavel.neatnews.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.jaldavel.neatnews.data.model.TopicNotification;

import java.util.Calendar;

public class ScheduleService extends Service {
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Default constructor
     */
    public ScheduleService() {
    }

    /**
     * Called when the service is started
     * @param intent the intent provided
     * @param flags flags provided
     * @param startId start id provided
     * @return the response
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ScheduleService", "Received start id " + startId + ": " + intent);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Set the alarm in the system manager for the selected date
     * @param notification The notification to schedule
     */
    public void setAlarm(TopicNotification notification) {
        // Picks the next occurrence of hour:min. At 14:30, a 14:30 notification goes to tomorrow,
        // while a 14:31 one fires today.
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        // If the time has already passed today, schedule it for tomorrow
        if (notification.getHour() < nowHour
                || (notification.getHour() == nowHour && notification.getMin() <= calendar.get(Calendar.MINUTE))) {
            // The day is added before the time fields are set, and Calendar handles month and year
            // rollover.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, notification.getHour());
        calendar.set(Calendar.MINUTE, notification.getMin());
        // Milliseconds keep their current value.
        calendar.set(Calendar.SECOND, 0);

        // Request to start our service when the alarm date is upon us
        AlarmTask task = new AlarmTask(ScheduleService.this, calendar, notification);
        // Called directly on this thread. It only registers the system alarm.
        task.run();
    }



    public class ServiceBinder extends Binder {
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }
}
