package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.RatingBar;

import com.jaldavel.neatnews.main.MainActivity;
import com.jaldavel.neatnews.ratings.RatingDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestSupport.host();
    }

    @Test
    public void startShowsToolbarAndTopHeadlinesTab() throws Exception {
        MainActivity activity = TestSupport.launch();

        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.top_headlines), pager.getAdapter().getPageTitle(0));
        assertFalse(TestSupport.rowTitles(TestSupport.shownTab(activity)).isEmpty());
    }

    @Test
    public void ratingShowsAtTheFifthSessionOnceAndAGoodVoteOpensTheStore() throws Exception {
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putInt("session_nb", 3).commit();
        assertNull(TestSupport.launch().getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));

        MainActivity fifth = TestSupport.launch();
        RatingDialogFragment dialog = (RatingDialogFragment) fifth.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        RatingBar bar = (RatingBar) dialog.getView().findViewById(R.id.ratingbar);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        TestSupport.waitFor(() -> fifth.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment") == null);
        assertEquals("market://details?id=com.jaldavel.neatnews", shadowOf(fifth).getNextStartedActivity().getDataString());

        assertNull(TestSupport.launch().getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));
    }

    @Test
    public void darkThemeIsApplied() throws Exception {
        TypedValue light = new TypedValue();
        TestSupport.launch().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertTrue(light.data != 0);

        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putBoolean("dark_theme", true).commit();
        TypedValue dark = new TypedValue();
        TestSupport.launch().getTheme().resolveAttribute(R.attr.isLightTheme, dark, true);
        assertEquals(0, dark.data);
    }
}
