/*
 * Binds a live Realm query of reminders to a list in which each row shows the time as HH:MM, a
 * delete icon and a vibrate switch. The base adapter is built with auto-update on, so rows are
 * redrawn from the query whenever Realm changes and the write methods here only touch the
 * database, never notify directly. Taps on the time and delete icon, and switch changes, go to the
 * host listener; delete and the switch also write to the default Realm in their own short
 * transactions.
 */
package com.jaldavel.neatnews.notification;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.TopicNotification;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class NotificationsRecyclerAdapter extends RealmRecyclerViewAdapter<TopicNotification, NotificationsRecyclerAdapter.ItemViewHolder> {

    private final NotificationRecyclerListener recyclerListener;

    public NotificationsRecyclerAdapter(RealmResults<TopicNotification> data, NotificationRecyclerListener recyclerListener) {
        // true turns on auto-update; stable ids let the list match rows across those refreshes.
        super(data, true);
        setHasStableIds(true);
        this.recyclerListener = recyclerListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final TopicNotification notification = getItem(position);
        // Each part is zero-padded to two digits, so hour 7 and minute 5 show as 07:05.
        holder.textView.setText(getTimeForInt(notification.getHour()) + ":" + getTimeForInt(notification.getMin()));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerListener.onTimeClicked(notification);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the row may have moved since it was
                // bound.
                deleteItem(holder.getAdapterPosition(), notification);
            }
        });
        // The old listener is removed before setChecked; otherwise setting a recycled row's state
        // would fire the previous row's listener and write onto that row's reminder.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(notification.isVibrate());
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                // notification is a managed object from the results, so its setter has to run
                // inside a transaction.
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        notification.setVibrate(b);
                    }
                });
                realm.close();
                // The host is told only after the transaction has committed.
                recyclerListener.onSwitchChanged(notification, b);
            }
        });
    }

    /**
     * e.g. 9 becomes "09" and 23 stays "23".
     */
    private static String getTimeForInt(int time) {
        return String.format("%02d", time);
    }

    @Override
    public long getItemId(int index) {
        // getHourMin is turned into the long id; its padding keeps distinct times apart. Two rows
        // with the same hour and minute would share an id.
        return Long.valueOf(getItem(index).getHourMin());
    }

    public void deleteItem(int position, TopicNotification notification) {
        // The host is called first so it can cancel the alarm while the object is still readable;
        // after deleteFromRealm the object can no longer be used.
        recyclerListener.onDeleteClicked(notification);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        notification.deleteFromRealm();
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Writes by primary key, so an existing reminder is replaced rather than duplicated; the list
     * refreshes through auto-update.
     */
    public void addItem(TopicNotification notification) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(notification);
        realm.commitTransaction();
        realm.close();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView deleteView;
        public final SwitchCompat switchView;

        public ItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.notification_time);
            deleteView = (ImageView) view.findViewById(R.id.deleteNotif);
            switchView = (SwitchCompat) view.findViewById(R.id.notification_vibrate_switch);
        }
    }


    /**
     * Implemented by the hosting screen; each call receives the row's managed object.
     */
    public interface NotificationRecyclerListener {
        void onSwitchChanged(TopicNotification notification, boolean checked);

        void onDeleteClicked(TopicNotification notification);

        void onTimeClicked(TopicNotification notification);
    }

}
