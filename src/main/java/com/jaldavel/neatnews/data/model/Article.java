/*
 * One news article, in three roles: Gson fills it from the API, Android passes it between screens
 * as a Parcelable, and Realm stores it as a favorite. Realm needs a primary key, but the API gives
 * none, so generateId must run before the article is inserted. The parcel methods write and read
 * every field in one fixed order, so a field added to one of them must be added to the other in
 * the same place.
 */
package com.jaldavel.neatnews.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An article as the API gives it. It is stored only as a favorite, with its url as id.
 */
public class Article extends RealmObject implements Parcelable {

    /**
     * This is null for articles straight from the API until generateId copies the url into it.
     */
    @PrimaryKey
    private String id;
    private Source source;
    @Index
    private String author;
    @Index
    private String title;
    private String description;
    private String url;
    private String urlToImage;
    private String publishedAt;
    private Date compareDate;

    public Article() {
    }

    /**
     * True when there is no previous article or the titles differ.
     */
    public static boolean isDifferent(Article previous, Article article) {
        // TextUtils.equals counts two null titles as equal, so two untitled articles are not
        // different. The second article must not be null.
        return previous == null || !TextUtils.equals(previous.getTitle(), article.getTitle());
    }

    /**
     * Parses an ISO-8601 time such as 2026-12-17T08:30:00Z into compareDate; another text leaves
     * it unset.
     */
    public void generateDates(String publishedAt) {
        if (publishedAt == null) return;
        // The pattern stops at the seconds, so in 2026-12-17T08:30:00Z the trailing Z is left
        // unread. Because the zone is set to UTC, that time is read as 08:30 UTC, whatever the
        // device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            compareDate = format.parse(publishedAt);
        } catch (ParseException e) {
            compareDate = null;
        }
    }

    /**
     * The id is the url; the source gets its key too, since both are stored.
     */
    public void generateId() {
        // Favorites are looked up by id equal to url, so the two must be the same value before the
        // insert.
        id = url;
        if (source != null) {
            source.generatePrimaryKey();
        }
    }

    public String getId() {
        return id;
    }

    public Source getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read constructor below consumes the values in exactly this order.
        dest.writeString(id);
        dest.writeParcelable(source, flags);
        dest.writeString(author);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(urlToImage);
        dest.writeString(publishedAt);
        // A missing compareDate is written as -1, since a parcel long cannot hold null.
        dest.writeLong(compareDate != null ? compareDate.getTime() : -1);
    }

    protected Article(Parcel in) {
        id = in.readString();
        source = in.readParcelable(Source.class.getClassLoader());
        author = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        urlToImage = in.readString();
        publishedAt = in.readString();
        long time = in.readLong();
        // The -1 sentinel is mapped back to null, matching what writeToParcel wrote.
        compareDate = time == -1 ? null : new Date(time);
    }

    /**
     * Android calls this when it rebuilds the article from an intent extra, such as
     * WEBVIEW_ARTICLE.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
