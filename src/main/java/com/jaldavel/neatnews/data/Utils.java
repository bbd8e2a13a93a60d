/*
 * Static helpers that wrap Android system services: one checks network connectivity, and two show
 * or hide the soft keyboard for a given view.
 */
package com.jaldavel.neatnews.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, just like a network that exists
        // but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline the
        // request.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void dismissKeyboard(Context context, View view) {
        // A null view has no window token to hide the keyboard from, so nothing is done.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
