package com.jaldavel.neatnews.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A news source as the API gives it.
 */
public class Source extends RealmObject implements Parcelable {

    /** The id, or the name where the API gives no id. */
    @PrimaryKey
    private String primaryKey;
    private String id;
    private String name;
    private String description;
    private String url;
    private String category;
    private String language;
    private String country;

    /** Set while the source is picked for a topic; never stored. */
    @Ignore
    private boolean checked;

    public Source() {
    }

    /**
     * The API leaves the key out, so it is built before the source is stored.
     */
    public void generatePrimaryKey() {
        primaryKey = id != null ? id : name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryKey);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(category);
        dest.writeString(language);
        dest.writeString(country);
    }

    protected Source(Parcel in) {
        primaryKey = in.readString();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        url = in.readString();
        category = in.readString();
        language = in.readString();
        country = in.readString();
    }

    public static final Creator<Source> CREATOR = new Creator<Source>() {
        @Override
        public Source createFromParcel(Parcel source) {
            return new Source(source);
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };
}
