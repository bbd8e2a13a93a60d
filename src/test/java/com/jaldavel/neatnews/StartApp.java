package com.jaldavel.neatnews;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jaldavel.neatnews.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity activity = TestSupport.launch();
        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("[" + pager.getAdapter().getPageTitle(i) + "]");
        }
        Fragment tab = TestSupport.shownTab(activity);
        if (TestSupport.errorText(tab) != null) {
            System.out.println(TestSupport.errorText(tab));
        }
        for (String title : TestSupport.rowTitles(tab)) {
            System.out.println("- " + title);
        }
    }
}
