package com.jaldavel.neatnews;

import android.support.v7.app.AppCompatActivity;

import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;

public class BaseActivity extends AppCompatActivity {

    /**
     * Must run before super.onCreate, while no view has been inflated yet.
     */
    protected void applyTheme() {
        if (ENSharedPreferences.sharedInstance().isDarkTheme(this)) {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        } else {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        }
    }
}
