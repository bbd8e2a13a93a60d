/*
 * Robolectric tests of the article flow, driven through the real screens. A row tap on the main
 * list starts either the preview, the browser or the web view, and the tests check each. The
 * favorite test stores two articles from the preview, checks Realm and the favorites list, removes
 * one from a preview opened from that list, and checks that the remaining row still opens the
 * right article. The rows are expected to be a harbor article with an image at position 0 and a
 * bakery article without one at position 1.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldavel.neatnews.article.ArticleActivity;
import com.jaldavel.neatnews.article.webview.WebViewActivity;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.favorites.FavoriteActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private static final String HARBOR_URL = "https://daily-planet.example/news/1";
    private static final String BAKERY_URL = "https://daily-planet.example/news/2";

    private Application application;

    @Before
    public void setUp() throws Exception {
        // TestSupport.host supplies the application that the preference edits below write to.
        application = TestSupport.host();
    }

    /** Clicks a row of the first tab and gives the intent the app started. */
    private static Intent clickRow(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.pull_refresh_list);
        // The row is reached by child index, so the list must already be laid out with that row on
        // screen.
        list.getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private ArticleActivity openArticle(int position) throws Exception {
        Intent intent = clickRow(TestSupport.launch(), position);
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so the views are filled and
        // can be read.
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    @Test
    public void previewShowsTheClickedArticle() throws Exception {
        ArticleActivity article = openArticle(1);

        assertEquals("Bakery cooperative doubles its members", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
        // The line joins the source name and publishedAt with a dash.
        assertEquals("Daily Planet - 2026-12-17T21:00:00Z", ((TextView) article.findViewById(R.id.article_source)).getText().toString());
    }

    @Test
    public void withoutPreviewTheArticleOpensInTheBrowserOrTheWebView() throws Exception {
        // With the preview turned off, a tap skips ArticleActivity, and open_browser picks the
        // target: true gives an ACTION_VIEW intent on the article url.
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("show_preview", false).putBoolean("open_browser", true).commit();
        Intent browser = clickRow(TestSupport.launch(), 0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HARBOR_URL, browser.getDataString());

        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit().putBoolean("open_browser", false).commit();
        // Turning open_browser off makes the same tap start WebViewActivity instead.
        Intent webView = clickRow(TestSupport.launch(), 0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, webView).setup().get();
        // WebViewActivity sets the WebView itself as its content, so it is the first child of the
        // content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(HARBOR_URL, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void favoritesAreStoredListedOpenedAndRemoved() throws Exception {
        // This favorites the harbor article at position 0, so the favorites list will hold two
        // rows.
        openArticle(0).findViewById(R.id.article_favorite).performClick();
        ArticleActivity bakery = openArticle(1);
        bakery.findViewById(R.id.article_favorite).performClick();
        assertEquals(bakery.getString(R.string.remove_favorite), ((TextView) bakery.findViewById(R.id.article_favorite)).getText().toString());
        assertEquals("Bakery cooperative doubles its members",
                Realm.getDefaultInstance().where(Article.class).equalTo("id", BAKERY_URL).findFirst().getTitle());

        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity favorites = screen.get();
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.favorites_recycler_view);
        // The favorites list fills in the background, so the test waits until both rows are laid
        // out.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        RecyclerView.ViewHolder withImage = list.findViewHolderForAdapterPosition(0);
        assertEquals("Harbor market reopens after renovation", ((TextView) withImage.itemView.findViewById(R.id.news_title)).getText().toString());
        // The second favorite has no image, so its row uses the imageless card, which has no
        // news_image view.
        assertEquals(null, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_image));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        // The favorites screen is stopped while the preview is in front, as it would be in the
        // app, so it can be restarted later.
        screen.pause().stop();
        ArticleActivity fromFavorites = Robolectric.buildActivity(ArticleActivity.class, opened).setup().get();
        assertEquals("Harbor market reopens after renovation", ((TextView) fromFavorites.findViewById(R.id.article_title)).getText().toString());
        fromFavorites.findViewById(R.id.article_favorite).performClick();
        // Tapping the button in a preview opened from favorites deletes the stored row, which the
        // url lookup confirms.
        assertNull(Realm.getDefaultInstance().where(Article.class).equalTo("id", HARBOR_URL).findFirst());

        // Back on the list the bakery row moves up; a tap on it, even before the list is redrawn,
        // opens no other article.
        screen.restart().resume();
        list.getChildAt(1).performClick();
        Intent tapped = shadowOf(favorites).getNextStartedActivity();
        // The tap may start nothing if the list has already changed, so the url is checked only
        // when an intent was started.
        if (tapped != null) {
            assertEquals(BAKERY_URL, ((Article) tapped.getParcelableExtra("WEBVIEW_ARTICLE")).getUrl());
        }
        // After the removal the test waits for a one-row list with row 0 bound before it taps
        // again, and that tap must open the bakery article.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(BAKERY_URL, ((Article) shadowOf(favorites).getNextStartedActivity().getParcelableExtra("WEBVIEW_ARTICLE")).getUrl());
    }
}
