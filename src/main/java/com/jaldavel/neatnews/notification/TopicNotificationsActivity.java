/*
 * Shows every topic with a per-topic notification switch and a link to that topic's reminder list,
 * under a global switch that turns notifications on or off. The global setting lives in shared
 * preferences; when it is off the list is disabled and a disabler view is shown. Topics are loaded
 * once with an async query, copied out of Realm into plain objects for the adapter, and the change
 * listener is then removed, so later database changes don't refresh this list. A per-topic switch
 * flips the flag on that copy and writes it back through the activity's Realm instance.
 */
package com.jaldavel.neatnews.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class TopicNotificationsActivity extends BaseActivity implements TopicNotificationsRecyclerAdapter.TopicNotificationRecyclerListener {

    private TopicNotificationsRecyclerAdapter adapter;
    private RealmResults<Topic> topics;
    private Realm realm;
    private Toolbar toolbar;
    private SwitchCompat notificationsSwitch;
    private View notificationDisabler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_topics);
        adapter = new TopicNotificationsRecyclerAdapter(getApplicationContext(), this);
        notificationDisabler = findViewById(R.id.recyclerview_disabler);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.topics_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        notificationsSwitch = (SwitchCompat) findViewById(R.id.notifications_switch);
        notificationsSwitch.setChecked(ENSharedPreferences.sharedInstance().isNotificationEnabled(getApplicationContext()));
        // Both the switch and the disabler start from the saved preference: enabled hides the
        // disabler (GONE), disabled shows it.
        notificationDisabler.setVisibility(ENSharedPreferences.sharedInstance().isNotificationEnabled(getApplicationContext()) ? View.GONE : View.VISIBLE);
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saved at once; while off, the list is also disabled and the disabler view shown.
                ENSharedPreferences.sharedInstance().setNotificationEnabled(getApplicationContext(), b);
                recyclerView.setEnabled(b);
                notificationDisabler.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });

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
        // Kept in a field so the change callback can call copyFromRealm on the same instance,
        // onSwitchChanged can write through it, and onDestroy can close it.
        realm = Realm.getDefaultInstance();
        topics = realm.where(Topic.class).findAllAsync();
        topics.addChangeListener(new RealmChangeListener<RealmResults<Topic>>() {
            @Override
            public void onChange(RealmResults<Topic> element) {
                // Removing the listener on the first callback, which fires once the async results
                // are ready, makes this a one-time load.
                topics.removeAllChangeListeners();
                // copyFromRealm gives detached objects that can be changed outside a transaction,
                // which onSwitchChanged relies on.
                adapter.setItems(realm.copyFromRealm(topics));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }


    @Override
    public void onSwitchChanged(Topic topic, boolean checked) {
        // The topic is an unmanaged copy, so the setter only changes the object; insertOrUpdate
        // then writes it over the stored topic with the same primary key.
        topic.setNotificationEnabled(checked);
        realm.beginTransaction();
        realm.insertOrUpdate(topic);
        realm.commitTransaction();
    }

    @Override
    public void onCustomizeClick(Topic topic) {
        Intent intent = new Intent(this, NotificationListActivity.class);
        // The Topic is parcelable, so the copy travels in the Intent; NotificationListActivity
        // reads it back under ARG_TOPIC.
        intent.putExtra(NotificationListActivity.ARG_TOPIC, topic);
        startActivity(intent);
    }
}
