/*
 * Lists the reminders of one topic, passed in the starting Intent, sorted by hour then minute, and
 * keeps their alarms in step with edits. The floating button opens the add dialog, tapping a time
 * opens it in edit mode, and either dialog reports back through onDismiss, which asks the schedule
 * client to set an alarm. Deleting a row first cancels its alarm through the same client, then the
 * adapter removes it from the database. The client is bound once the view is built and unbound on
 * destroy, and a Realm instance held here backs the live query for the screen's life.
 */
package com.jaldavel.neatnews.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.notification.service.ScheduleClient;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class NotificationListActivity extends BaseActivity implements NotificationsRecyclerAdapter.NotificationRecyclerListener,
        AddNotificationDialog.AddReminderListener, ScheduleClient.ScheduleClientListener {

    public static final String ARG_TOPIC = "ARG_TOPIC";
    private Topic topic;
    private NotificationsRecyclerAdapter adapter;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private RealmResults<TopicNotification> topicNotifications;

    private ScheduleClient scheduleClient;
    private Realm realm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect before the layout is
        // inflated.
        applyTheme();
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_notifications);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);
        recyclerView = (RecyclerView) findViewById(R.id.topics_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNotificationDialog notificationDialog = AddNotificationDialog.newInstance(topic);
                notificationDialog.setListener(NotificationListActivity.this);
                notificationDialog.show(getSupportFragmentManager(), "AddNotificationDialog");
            }
        });

        // The topic must be present: onPostCreate dereferences it to build the query, and both
        // dialogs receive it.
        topic = getIntent().getParcelableExtra(ARG_TOPIC);
        // The activity itself receives the client's bind callback.
        scheduleClient = new ScheduleClient(getApplicationContext(),this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scheduleClient.doBindService();
        realm = Realm.getDefaultInstance();
        // findAllAsync returns at once with results that fill in later; the adapter's auto-update
        // redraws when they load and after each later write, such as the dialog's insertOrUpdate
        // or a delete.
        adapter = new NotificationsRecyclerAdapter(realm.where(TopicNotification.class)
                .equalTo("topicId", topic.getPrimaryKey()).sort("hour", Sort.ASCENDING, "min", Sort.ASCENDING).findAllAsync(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter has already saved the vibrate change; no alarm is rescheduled here.
     */
    @Override
    public void onSwitchChanged(TopicNotification notification, boolean checked) {

    }

    @Override
    public void onDeleteClicked(TopicNotification notification) {
        // Called by the adapter before it deletes the row, while the object can still be read.
        scheduleClient.cancelAlarmForNotification(notification);
    }

    @Override
    public void onTimeClicked(TopicNotification notification) {
        // The dialog edits an unmanaged copy and writes it back under the same id.
        AddNotificationDialog notificationDialog = AddNotificationDialog.newInstance(topic,
                realm.copyFromRealm(notification));
        notificationDialog.setListener(this);
        notificationDialog.show(getSupportFragmentManager(), "AddNotificationDialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduleClient.doUnbindService();
        // Detaching the adapter before closing Realm keeps the list from reading query results of
        // a closed instance.
        recyclerView.setAdapter(null);
        realm.close();
    }

    @Override
    public void onDismiss(TopicNotification notification, boolean added) {
        // Null only comes from cancelling the add dialog; a cancelled edit still passes its
        // reminder, so the alarm is set again with unchanged values.
        if (notification != null) {
            scheduleClient.setAlarmForNotification(notification);
        }
    }

    @Override
    public void onScheduleClientBinded() {
        // Only logs; nothing here waits on the connection.
        Log.d("onScheduleClientBinded", "onScheduleClientBinded");
    }
}
