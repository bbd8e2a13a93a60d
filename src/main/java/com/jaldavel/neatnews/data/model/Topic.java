/*
 * Represents a news topic that is stored in Realm and passed around as a Parcelable, plus static
 * helpers that schedule its notifications. Each constructor fills the title, keyword, sources or
 * category for one kind of topic, then derives the primary key from them through
 * compoundPrimaryKey. Notification times are stored as TopicNotification rows whose topicId holds
 * that key. saveTopNewsNotifications or saveNotification writes those rows, and setAlarm later
 * reads them back sorted and hands each one to an AlarmTask.
 */
package com.jaldavel.neatnews.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldavel.neatnews.notification.service.AlarmTask;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.List;

public class Topic extends RealmObject implements Parcelable {
    public static final String TOP_HEADLINES = "TOP_HEADLINES";

    @PrimaryKey
    private String primaryKey;
    private String title;
    private String keyword;
    private RealmList<Source> sources;

    //bu topic favori kaynaklardan mı yoksa top_news dan mı olusuyor
    private boolean isTopNews;

    //kullanıcı tarafından editlenebilir mi
    private boolean editable;

    private boolean isNotificationEnabled;

    //kategori
    private String category;

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public RealmList<Source> getSources() {
        return sources;
    }

    public String getCategory() {
        return category;
    }

    public Topic() {

    }

    /**
     * Free-text topic: the title also serves as the keyword, and with no sources or category the
     * key becomes "[T:title][S:null]".
     */
    public Topic(String title) {
        this.title = keyword = title;
        editable = true;
        isTopNews = false;
        isNotificationEnabled = true;
        compoundPrimaryKey();
    }

    /**
     * When isTopNews is false only the notification flag is set, so title, keyword and primaryKey
     * stay null.
     */
    public Topic(boolean isTopNews, String title) {
        if (isTopNews) {
            this.title = keyword = title;
            editable = false;
            this.isTopNews = isTopNews;
            compoundPrimaryKey();
        }
        isNotificationEnabled = true;
    }

    public Topic(String title, String keyword, RealmList<Source> sources) {
        this.title = title;
        this.keyword = keyword;
        this.sources = sources;
        editable = true;
        isTopNews = false;
        isNotificationEnabled = true;
        compoundPrimaryKey();
    }

    /**
     * Told apart from Topic(String) by argument count. The keyword stays null and the category
     * fills the source part of the key, so ("technology", "Tech") gives "[T:Tech][S:technology]".
     */
    public Topic(String category, String title) {
        this.title = title;
        keyword = null;
        editable = false;
        isTopNews = false;
        isNotificationEnabled = true;
        this.category = category;
        compoundPrimaryKey();
    }

    /**
     * Writes rows for 08:00, 12:00 and 18:00 in one transaction. Each row gets a fresh random UUID
     * id, so insertOrUpdate adds new rows on every call rather than replacing earlier ones.
     */
    public static void saveTopNewsNotifications(String topicId) {

        TopicNotification morning = createNotification(8, 0, topicId);
        TopicNotification noon = createNotification(12, 0, topicId);
        TopicNotification afterNoon = createNotification(18, 0, topicId);

        Realm defaultInstance = Realm.getDefaultInstance();
        defaultInstance.beginTransaction();
        defaultInstance.insertOrUpdate(morning);
        defaultInstance.insertOrUpdate(noon);
        defaultInstance.insertOrUpdate(afterNoon);
        defaultInstance.commitTransaction();
        defaultInstance.close();
    }

    /**
     * Stores one notification at the current hour and minute, so a call at 14:25 saves 14:25 for
     * the topic.
     */
    public static void saveNotification(String topicId) {
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        instance.add(Calendar.DAY_OF_YEAR, 1);

        Realm defaultInstance = Realm.getDefaultInstance();
        defaultInstance.beginTransaction();
        defaultInstance.insertOrUpdate(createNotification(hour, minute, topicId));
        defaultInstance.commitTransaction();
        defaultInstance.close();
    }

    private static TopicNotification createNotification(int hour, int min, String topicId) {
        return new TopicNotification(hour, min, true, topicId);
    }

    public static void setAlarm(Context context, Topic topic) {
        Realm realm = Realm.getDefaultInstance();
        // Sorting by hour and then minute sets the alarms in time-of-day order.
        RealmResults<TopicNotification> topicNotifications = realm.where(TopicNotification.class)
                .equalTo("topicId", topic.getPrimaryKey())
                .sort("hour", Sort.ASCENDING, "min", Sort.ASCENDING)
                .findAll();

        for (int i = 0; i < topicNotifications.size(); i++) {
            TopicNotification notification = topicNotifications.get(i);

            // A fresh Calendar for each row keeps one row's day shift from carrying into the next
            // row.
            Calendar instance = Calendar.getInstance();
            int currentHour = instance.get(Calendar.HOUR_OF_DAY);
            int currentMinute = instance.get(Calendar.MINUTE);

            // bildirim saati gecmisse yarina kur
            if (notification.getHour() < currentHour
                    || (notification.getHour() == currentHour && notification.getMin() <= currentMinute)) {
                // A time equal to the current minute counts as already passed. At 12:30, rows for
                // 08:00 and 12:30 move to tomorrow while 18:00 stays today.
                instance.add(Calendar.DAY_OF_YEAR, 1);
            }
            instance.set(Calendar.HOUR_OF_DAY, notification.getHour());
            instance.set(Calendar.MINUTE, notification.getMin());
            // Seconds are zeroed so the alarm lands at the start of its minute.
            instance.set(Calendar.SECOND, 0);

            new AlarmTask(context, instance, notification).run();
        }
        realm.close();
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        isNotificationEnabled = notificationEnabled;
    }

    public void compoundPrimaryKey() {
        // Realm rejects a change to the primary key of a managed object, so the key is only built
        // while the object is unmanaged.
        if (!isManaged()) {
            String titleTemp = title != null ? title : "null";
            String sourceTitles = "null";
            // Sources take precedence over category, and source keys are joined with no separator:
            // title "Tech" with source keys "a" and "b" gives "[T:Tech][S:ab]". A missing title or
            // missing source part appears as the literal "null".
            if (sources != null && sources.size() > 0) {
                sourceTitles = "";
                for (Source source : sources) {
                    sourceTitles += source.getPrimaryKey();
                }
            } else if (category != null) {
                sourceTitles = category;
            }

            primaryKey = String.format("[T:%s][S:%s]", titleTemp, sourceTitles);
        }
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isTopNews() {
        return isTopNews;
    }

    /**
     * Appends each source id followed by a comma, so ids a and b give "a,b,". sources must be
     * non-null, because a for-each over null throws NullPointerException.
     */
    public String getSourcesParam() {
        String res = "";
        for (Source source : sources) {
            res += source.getId() + ",";
        }
        return res;
    }

    /**
     * primaryKey keeps its old value; it changes only if compoundPrimaryKey runs again while the
     * object is unmanaged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly, because values are read back by
        // position.
        dest.writeByte(isTopNews ? (byte) 1 : (byte) 0);
        dest.writeByte(editable ? (byte) 1 : (byte) 0);
        dest.writeString(this.keyword);
        dest.writeString(this.title);
        // A null sources list is written as a null marker, which createTypedArrayList reads back
        // as null.
        dest.writeTypedList(sources);
        dest.writeString(this.primaryKey);
        dest.writeByte(isNotificationEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Topic(Parcel in) {
        this.isTopNews = in.readByte() != 0;
        this.editable = in.readByte() != 0;
        this.keyword = in.readString();
        this.title = in.readString();
        // Top news, category and title-only topics have no sources list, and keep none.
        List<Source> parcelled = in.createTypedArrayList(Source.CREATOR);
        if (parcelled != null) {
            // Parcelled sources are copied into a new, unmanaged RealmList.
            sources = new RealmList<>();
            sources.addAll(parcelled);
        }
        this.primaryKey = in.readString();
        this.isNotificationEnabled = in.readByte() != 0;
        this.category = in.readString();
    }

    /**
     * Android's Parcelable machinery uses this static CREATOR to rebuild Topic instances from a
     * Parcel.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
