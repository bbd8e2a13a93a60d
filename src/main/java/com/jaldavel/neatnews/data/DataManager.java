package com.jaldavel.neatnews.data;

import android.content.Context;

import com.jaldavel.neatnews.data.model.Channel;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the edition and, for this process, the last channel loaded for each topic.
 */
public class DataManager {
    private static DataManager sInstance = null;

    public static String sEditionLanguage;
    public static String sEditionCountry;

    /** The url last requested for each topic id. */
    private final Map<String, String> urls = new HashMap<>();
    /** The channel loaded from each url. */
    private final Map<String, Channel> channels = new HashMap<>();

    public static DataManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * An edition such as "en-us" gives the language "en" and the country "us".
     */
    public void setEdition(String edition) {
        String[] parts = edition.split("-");
        sEditionLanguage = parts[0];
        sEditionCountry = parts.length > 1 ? parts[1] : null;
    }

    /**
     * The stored edition, or the device locale's when none is stored.
     */
    public void loadEdition(Context context) {
        String edition = ENSharedPreferences.sharedInstance().getEdition(context);
        if (edition.isEmpty()) {
            Locale locale = Locale.getDefault();
            edition = locale.getLanguage() + "-" + locale.getCountry().toLowerCase(Locale.US);
        }
        setEdition(edition);
    }

    public void addUrl(String topicId, String url) {
        urls.put(topicId, url);
    }

    public String getUrl(String topicId) {
        return urls.get(topicId);
    }

    public void addChannel(String url, Channel channel) {
        channels.put(url, channel);
    }

    public Channel getChannel(String url) {
        return channels.get(url);
    }

    public Channel getChannelWithTopicId(String topicId) {
        String url = getUrl(topicId);
        return url == null ? null : getChannel(url);
    }
}
