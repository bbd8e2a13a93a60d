/*
 * Stores one daily notification time for a topic in Realm, linked to the topic by topicId, which
 * holds the Topic primary key. Every constructor assigns a random UUID id, and the two public ones
 * also set a creation time, so each new object becomes its own row. Topic.setAlarm reads hour and
 * min to choose the next trigger time. Instances can travel through a Parcel, as long as
 * writeToParcel and the Parcel constructor keep the same field order.
 */
package com.jaldavel.neatnews.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/***
 * kullanıcı uygulamadan haber bildirimlerini farklı topic ler ile ayarlayabilir.
 */
public class TopicNotification extends RealmObject implements Parcelable {

    @PrimaryKey
    private String id;
    private Date createdAt;

    //saat ve dakika cinsinden bildirim saati ayarlayabiliriz.
    //24 saat formatında
    private int hour;
    private int min;
    private boolean vibrate;

    @Index
    private String topicId;

    /**
     * Public no-argument constructor required by Realm; it still assigns a fresh UUID id and
     * creation time.
     */
    public TopicNotification() {
        id = UUID.randomUUID().toString();
        createdAt = new Date();
    }

    public TopicNotification(int hour, int min, boolean vibrate, String topicId) {
        id = UUID.randomUUID().toString();
        createdAt = new Date();
        this.hour = hour;
        this.min = min;
        this.vibrate = vibrate;
        this.topicId = topicId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getId() {
        return id;
    }

    /**
     * Hour and minute padded to two digits each, so 8:00 gives "0800" and 11:05 gives "1105".
     */
    public String getHourMin() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d%02d", hour, min);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // A null createdAt is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeInt(this.hour);
        dest.writeInt(this.min);
        dest.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        dest.writeString(this.topicId);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected TopicNotification(Parcel in) {
        this.id = in.readString();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.hour = in.readInt();
        this.min = in.readInt();
        this.vibrate = in.readByte() != 0;
        this.topicId = in.readString();
    }

    /**
     * Used by the Parcelable machinery to rebuild TopicNotification instances and arrays from a
     * Parcel.
     */
    public static final Creator<TopicNotification> CREATOR = new Creator<TopicNotification>() {
        @Override
        public TopicNotification createFromParcel(Parcel source) {
            return new TopicNotification(source);
        }

        @Override
        public TopicNotification[] newArray(int size) {
            return new TopicNotification[size];
        }
    };
}
