/*
 * Holds a plain list of topics and shows each as a row with its title, a notification switch and a
 * customize icon, passing both controls' events to a listener. The list starts empty and is either
 * replaced wholesale by setItems, which redraws every row, or grown one item at a time with
 * addItem.
 */
package com.jaldavel.neatnews.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicNotificationsRecyclerAdapter extends RecyclerView.Adapter<TopicNotificationsRecyclerAdapter.ItemViewHolder> {

    private final TopicNotificationRecyclerListener topicRecyclerListener;
    private List<Topic> mItems = new ArrayList<>();

    public TopicNotificationsRecyclerAdapter(Context context, TopicNotificationRecyclerListener recyclerListener) {
        this.topicRecyclerListener = recyclerListener;
    }

    public void setItems(List<Topic> data) {
        // The list is stored by reference, not copied, so later changes by the caller only show
        // after another notify call.
        mItems = data;
        notifyDataSetChanged();
    }

    public List<Topic> getItems() {
        return mItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_topic, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Topic topic = mItems.get(position);
        holder.textView.setText(topic.getTitle());
        // Cleared before setChecked so binding a recycled row doesn't report the new topic's
        // stored state as a user change against the previous row's topic.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(topic.isNotificationEnabled());
        holder.customizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicRecyclerListener.onCustomizeClick(topic);
            }
        });
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The topic passed on is the object held in mItems, so changes the listener makes
                // to it are seen by later binds.
                topicRecyclerListener.onSwitchChanged(topic, b);
            }
        });
    }

    public void addItem(Topic topic) {
        mItems.add(topic);
        // The new item is last, so its index is size minus one, e.g. a fourth topic goes in at
        // position 3.
        notifyItemInserted(mItems.size() - 1);
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView customizeView;
        public final SwitchCompat switchView;

        public ItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.topic_title);
            customizeView = (ImageView) view.findViewById(R.id.notification_topic_customize);
            switchView = (SwitchCompat) view.findViewById(R.id.notification_switch);
        }
    }

    /**
     * Implemented by the hosting activity, which saves the switch state and opens the reminder
     * list.
     */
    public interface TopicNotificationRecyclerListener {
        void onSwitchChanged(Topic topic, boolean checked);

        void onCustomizeClick(Topic topic);
    }
}
