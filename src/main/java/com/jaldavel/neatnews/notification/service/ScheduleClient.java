/*
 * Lets a caller schedule and cancel daily alarms through a bound ScheduleService. The caller binds
 * with doBindService, waits for onScheduleClientBinded, then calls setAlarmForNotification; before
 * the connection exists that call is silently ignored. Cancelling needs no bound service because
 * it rebuilds the alarm's PendingIntent directly, and doUnbindService releases the connection.
 */
package com.jaldavel.neatnews.notification.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jaldavel.neatnews.data.model.TopicNotification;

public class ScheduleClient  {
    private ScheduleService mBoundService;
    private Context mContext;
    private ScheduleClientListener mClientListener;
    private boolean mIsBound;

    public ScheduleClient(Context context, ScheduleClientListener listener) {
        this.mContext = context;
        this.mClientListener = listener;
    }

    public void doBindService() {
        this.mContext.bindService(new Intent(this.mContext, ScheduleService.class), this.mConnection, Context.BIND_AUTO_CREATE);
        // doUnbindService relies on this flag to avoid unbinding twice.
        this.mIsBound = true;
    }

    public void setAlarmForNotification(TopicNotification notification) {
        // Ignored until onServiceConnected has stored the service.
        if (notification == null || this.mBoundService == null) return;
        this.mBoundService.setAlarm(notification);
    }

    public void cancelAlarmForNotification(TopicNotification notification) {
        Intent intent = new Intent(mContext, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        intent.putExtra(NotifyService.INTENT_NOTIFICATION_ID, notification.getId());
        // PendingIntent matching ignores extras but uses the component and request code, so the
        // same notification id hash that AlarmTask uses finds and cancels that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, notification.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds because ScheduleService.onBind returns its own ServiceBinder.
            mBoundService = ((ScheduleService.ServiceBinder)binder).getService();
            mClientListener.onScheduleClientBinded();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, setAlarmForNotification becomes a no-op again until the service
            // reconnects.
            mBoundService = null;
        }
    };

    public void doUnbindService() {
        if (this.mIsBound) {
            // Detach our existing connection.
            this.mContext.unbindService(this.mConnection);
            this.mIsBound = false;
        }
    }

    public interface ScheduleClientListener {
        void onScheduleClientBinded();
    }
}
