package com.jaldavel.neatnews;

import android.support.v4.view.PagerTabStrip;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaldavel.neatnews.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, against the local news API, and prints what the screen shows.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.host();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pull_refresh_list);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE || activity.findViewById(R.id.error_textview).getVisibility() == View.VISIBLE);
        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        PagerTabStrip tabs = (PagerTabStrip) activity.findViewById(R.id.pager_tab_strip);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof TextView) {
                System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
            }
        }
        System.out.println(((TextView) activity.findViewById(R.id.error_textview)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("- " + ((TextView) row.findViewById(R.id.news_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.news_source)).getText());
        }
    }
}
