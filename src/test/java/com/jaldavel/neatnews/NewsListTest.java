/*
 * Tests the article lists fed by the newsapi.NewsApiServer test server: top headlines of the
 * selected edition, a category topic, a keyword search, the edition setting reaching requests, the
 * error view with its retry, and HardLimitArrayList's size cap. show stores a topic, launches
 * MainActivity and returns the tab TestSupport reports as shown, whose row titles are then
 * compared.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.util.HardLimitArrayList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newsapi.NewsApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    private Fragment show(Topic topic) throws Exception {
        TestSupport.store(topic);
        return TestSupport.shownTab(TestSupport.launch());
    }

    @Test
    public void topHeadlinesOfTheEditionWithoutTheConsecutiveDuplicate() throws Exception {
        List<String> titles = TestSupport.rowTitles(TestSupport.shownTab(TestSupport.launch()));

        // Fourteen rows with the repeated council headline counted once, and the French title,
        // which belongs to the fr-fr edition, must not appear.
        assertEquals(14, titles.size());
        assertEquals("Harbor market reopens after renovation", titles.get(0));
        assertEquals(1, Collections.frequency(titles, "City council approves new bike lanes"));
        assertTrue(!titles.contains("Le marché du port rouvre"));
    }

    @Test
    public void categoryTopicShowsItsHeadlines() throws Exception {
        assertEquals(Arrays.asList("Telescope spots a comet near Jupiter", "River cleanup finds rare freshwater snail"),
                TestSupport.rowTitles(show(new Topic("science", "Science"))));
    }

    @Test
    public void keywordTopicShowsItsSearchNewestFirst() throws Exception {
        assertEquals(Arrays.asList("Harbor market reopens after renovation", "Harbor Rowers win the autumn regatta"),
                TestSupport.rowTitles(show(new Topic("harbor"))));
    }

    @Test
    public void editionSettingReachesTheRequests() throws Exception {
        // Setting fr-fr before launch is enough for the next request to use it, so the "port"
        // query returns only the French article.
        ENSharedPreferences.sharedInstance().setEdition(RuntimeEnvironment.getApplication(), "fr-fr");

        assertEquals(Arrays.asList("Le marché du port rouvre"), TestSupport.rowTitles(show(new Topic("port"))));
    }

    @Test
    public void emptyAnswerShowsTheTopicErrorAndRetryAsksAgain() throws Exception {
        Fragment tab = show(new Topic("zebra"));
        assertEquals(tab.getString(R.string.error_topic_available), TestSupport.errorText(tab));
        // The failure is also logged as a "channel_failed" analytics event, read from
        // Robolectric's captured log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("channel_failed"));

        // The request count is taken before the click, so get(requests) is the first request that
        // the retry sends.
        int requests = NewsApiServer.requests().size();
        tab.getView().findViewById(R.id.error_button).performClick();
        TestSupport.waitFor(() -> NewsApiServer.requests().size() > requests);
        assertTrue(NewsApiServer.requests().get(requests).contains("q=zebra"));
    }

    @Test
    public void articleListRefusesArticlesBeyondItsLimit() {
        // With a limit of 2, the third add returns false and leaves the list unchanged.
        HardLimitArrayList<String> list = new HardLimitArrayList<>(2);
        assertTrue(list.add("a") && list.add("b"));
        assertFalse(list.add("c"));
        assertEquals(Arrays.asList("a", "b"), list);
    }
}
