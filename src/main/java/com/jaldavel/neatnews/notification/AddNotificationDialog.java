/*
 * Shows a title-less dialog with a 24-hour time picker and a vibrate checkbox, used both to create
 * a reminder for a topic and to edit an existing one. A factory method stores the topic, and
 * optionally the reminder, as parcelable arguments; onCreateView reads them back and either
 * pre-fills the controls or defaults the checkbox to checked. Pressing OK writes the reminder to
 * the default Realm in one transaction, then reports it to the listener with added set to true.
 * Cancel dismisses and reports the reminder as passed in, possibly null, with false. The listener
 * is supplied separately through setListener after construction.
 */
package com.jaldavel.neatnews.notification;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;

import io.realm.Realm;

public class AddNotificationDialog extends DialogFragment implements View.OnClickListener {

    private TimePicker mTimePicker;
    private CheckBox mCheckBox;
    private Button mButtonOk;
    private Button mButtonCancel;
    private Spinner mSpinner;

    private Topic topic;
    /**
     * Null in creation mode; otherwise the reminder being edited, which OK updates in place and
     * writes back under its existing id.
     */
    private TopicNotification notification;

    private AddReminderListener topicListener;

    /**
     * Creation mode: only the topic goes into the arguments, so the "topicNotification" lookup in
     * onCreateView yields null.
     */
    public static AddNotificationDialog newInstance(Topic topic) {
        AddNotificationDialog f = new AddNotificationDialog();
        Bundle topicBundle = new Bundle();
        topicBundle.putParcelable("topic", topic);
        f.setArguments(topicBundle);
        return f;
    }

    public static AddNotificationDialog newInstance(Topic topic, TopicNotification notification) {
        AddNotificationDialog f = new AddNotificationDialog();
        Bundle topicBundle = new Bundle();
        topicBundle.putParcelable("topic", topic);
        topicBundle.putParcelable("topicNotification", notification);
        f.setArguments(topicBundle);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; a window feature has to be requested before content is set, so it
        // is done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_notification, container);
        topic = getArguments().getParcelable("topic");
        notification = getArguments().getParcelable("topicNotification");
        mTimePicker = (TimePicker) view.findViewById(R.id.reminder_timepicker);
        mTimePicker.setIs24HourView(true);
        mCheckBox = (CheckBox) view.findViewById(R.id.add_reminder_cb);
        mButtonOk = (Button) view.findViewById(R.id.buttonOk);
        mButtonCancel = (Button) view.findViewById(R.id.buttonCancel);
        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        // Edit mode copies the saved time and vibrate flag into the controls; for a new reminder
        // the picker keeps its own starting time and vibrate defaults to on.
        if (notification != null) {
            mTimePicker.setCurrentHour(notification.getHour());
            mTimePicker.setCurrentMinute(notification.getMin());
            mCheckBox.setChecked(notification.isVibrate());
        } else {
            mCheckBox.setChecked(true);
        }
        return view;
    }


    public void setListener(AddReminderListener topicListener) {
        this.topicListener = topicListener;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            // Cancel makes no database change; the listener gets the reminder as passed in, or
            // null in creation mode.
            dismiss();
            if (topicListener != null) {
                topicListener.onDismiss(notification, false);
            }
        } else if (v.getId() == R.id.buttonOk) {
            // The older getters work on every API level; from 23 the values are read again with
            // the newer ones, e.g. picking 07:30 gives hour 7 and min 30 either way.
            int hour = mTimePicker.getCurrentHour();
            int min = mTimePicker.getCurrentMinute();
            // getHour/getMinute are available from API 23
            if (Build.VERSION.SDK_INT >= 23) {
                hour = mTimePicker.getHour();
                min = mTimePicker.getMinute();
            }
            // A fresh default Realm instance is opened and closed around this single write,
            // separate from any instance the host holds.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            if (notification == null) {
                // The new reminder is tied to its topic through the topic's primary key, which the
                // list screen filters on as "topicId".
                notification = new TopicNotification(hour, min, mCheckBox.isChecked(), topic.getPrimaryKey());
            } else {
                notification.setHour(hour);
                notification.setMin(min);
                notification.setVibrate(mCheckBox.isChecked());
            }
            realm.insertOrUpdate(notification);
            realm.commitTransaction();
            realm.close();
            // The listener runs before dismiss and receives the object just written, so the host
            // can schedule its alarm.
            if (topicListener != null) {
                topicListener.onDismiss(notification, true);
            }
            dismiss();
        }
    }

    /**
     * Callback to the host; added is true only after OK has saved the reminder.
     */
    public interface AddReminderListener {
        void onDismiss(TopicNotification notification, boolean added);
    }
}
