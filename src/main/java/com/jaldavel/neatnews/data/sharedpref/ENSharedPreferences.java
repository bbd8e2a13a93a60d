/*
 * Reads and writes the app's user settings and counters in one private preferences file, through a
 * lazily created shared instance. Every method opens the file from the given Context. When that
 * Context is null, each method skips the write or returns a fixed value instead of reading.
 * Boolean settings are saved with apply, which writes in the background, while the session counter
 * uses commit, which writes before returning. Changing the edition also pushes the new value to
 * DataManager's shared instance.
 */
package com.jaldavel.neatnews.data.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavel.neatnews.data.DataManager;

/**
 * Handle data stored in shared preference
 */
public class ENSharedPreferences {
    private static ENSharedPreferences sInstance = null;
    private static final String fileName = "easy_news_pref";

    public static ENSharedPreferences sharedInstance() {
        if (sInstance == null) {
            sInstance = new ENSharedPreferences();
        }
        return sInstance;
    }

    /**
     * Increments the stored session count and returns the new value. With nothing stored the count
     * reads 0, so the first call stores and returns 1. A null Context returns 0 and stores
     * nothing.
     */
    public int addSession(Context context) {
        if (context == null) return 0;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int sessionNb = getSessionNumber(context) + 1;
        editor.putInt("session_nb", sessionNb);
        // commit writes synchronously, so a getSessionNumber call made right after sees the new
        // count.
        editor.commit();
        return sessionNb;
    }

    public int getSessionNumber(Context context) {
        if (context == null) return 0;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return getSessionNumber(prefs);
    }

    /**
     * Overload for callers that already hold the preferences; a missing key and a null argument
     * both give 0.
     */
    public int getSessionNumber(SharedPreferences prefs) {
        if (prefs == null) return 0;
        return prefs.getInt("session_nb", 0);
    }

    public boolean isPopupDisplayed(Context context) {
        if (context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("popup_rating_displayed", false);
    }

    /**
     * One-way flag: only true is ever written here, so once set it stays set.
     */
    public void setPopupDisplayed(Context context) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("popup_rating_displayed", true);
        editor.apply();
    }

    public boolean isAnimationEnabled(Context context) {
        if (context == null) return true;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("animation_enabled", true);
    }

    public void setAnimationEnabled(Context context, boolean animationEnabled) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("animation_enabled", animationEnabled);
        editor.apply();
    }

    public boolean shouldShowPreview(Context context) {
        if (context == null) return true;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("show_preview", true);
    }

    public void setShowPreview(Context context, boolean showPreviewEnabled) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_preview", showPreviewEnabled);
        editor.apply();
    }

    /**
     * The stored default is false, yet a null Context gives true.
     */
    public boolean openInBrowser(Context context) {
        if (context == null) return true;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("open_browser", false);
    }

    public void setOpenInBrowser(Context context, boolean openInBrowser) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("open_browser", openInBrowser);
        editor.apply();
    }

    /**
     * Gives an empty string both when nothing is stored and for a null Context. Only the key with
     * the _v2 suffix is read, so values under any other edition key are ignored.
     */
    public String getEdition(Context context) {
        if (context == null) return "";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getString("edition_v2", "");
    }

    /**
     * Saves the edition and then forwards it to DataManager; with a null Context neither happens.
     */
    public void setEdition(Context context, String edition) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("edition_v2", edition);
        editor.apply();

        DataManager.sharedInstance().setEdition(edition);
    }

    public boolean isDarkTheme(Context context) {
        if (context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("dark_theme", false);
    }

    public void setDarkTheme(Context context, boolean darkMode) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dark_theme", darkMode);
        editor.apply();
    }

    /**
     * The news API's base url; a test or a local run points it at another server.
     */
    public String getApiUrl(Context context) {
        // Without a stored override, and for a null Context, requests go to the public news API
        // host.
        if (context == null) return "https://newsapi.org";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getString("api_url", "https://newsapi.org");
    }

    /**
     * Reads true when nothing is stored, but a null Context gives false.
     */
    public boolean isNotificationEnabled(Context context) {
        if (context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean("notif_enabled", true);
    }

    public void setNotificationEnabled(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notif_enabled", enabled);
        editor.apply();
    }
}
