/*
 * Shows one article and lets the user open it or toggle it as a favorite. The article comes either
 * from the in-memory channel that DataManager keeps for ARG_CHANNEL_URL, or as a parcel in
 * WEBVIEW_ARTICLE. A Realm instance opened in onCreate and closed in onDestroy serves every
 * favorite lookup and write. The favorite state is never cached: it is re-read from Realm whenever
 * the button label has to change.
 */
package com.jaldavel.neatnews.article;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.article.webview.WebViewActivity;
import com.jaldavel.neatnews.data.DataManager;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.bumptech.glide.Glide;

import io.realm.Realm;

/**
 * Preview of one article: the article at ARG_POSITION of the channel loaded from ARG_CHANNEL_URL,
 * or the WEBVIEW_ARTICLE extra. Its views carry the transition names of the list rows.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {

    private Article article;
    private Button favoriteButton;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        realm = Realm.getDefaultInstance();

        // With a channel url the article is taken from the cached channel list by index, so that
        // channel must already be in DataManager and ARG_POSITION must be within its list; a
        // missing position falls back to index 0.
        String channelUrl = getIntent().getStringExtra("ARG_CHANNEL_URL");
        if (channelUrl != null) {
            article = DataManager.sharedInstance().getChannel(channelUrl).getArticles()
                    .get(getIntent().getIntExtra("ARG_POSITION", 0));
        } else {
            // Favorites and notifications send the article itself, since they have no cached
            // channel to index into.
            article = getIntent().getParcelableExtra("WEBVIEW_ARTICLE");
        }

        ImageView imageView = (ImageView) findViewById(R.id.article_image);
        // A null or empty image url hides the image view instead of leaving an empty slot.
        if (article.getUrlToImage() != null && !article.getUrlToImage().isEmpty()) {
            Glide.with(this).load(article.getUrlToImage()).centerCrop().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.article_title)).setText(Html.fromHtml(article.getTitle()));
        ((TextView) findViewById(R.id.article_source)).setText(article.getSource() != null && article.getSource().getName() != null
                ? article.getSource().getName() + " - " + article.getPublishedAt() : article.getPublishedAt());
        ((TextView) findViewById(R.id.article_description)).setText(article.getDescription() == null ? ""
                : Html.fromHtml(article.getDescription()));
        findViewById(R.id.article_open).setOnClickListener(this);
        favoriteButton = (Button) findViewById(R.id.article_favorite);
        favoriteButton.setOnClickListener(this);
        showFavorite();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance is closed only after super.onDestroy, and no favorite query may run after
        // this.
        realm.close();
    }

    private Article storedArticle() {
        // Favorites are keyed by url, because generateId copies the url into id before an article
        // is stored, so a fresh parcel of the same article still finds its stored copy.
        return realm.where(Article.class).equalTo("id", article.getUrl()).findFirst();
    }

    private void showFavorite() {
        favoriteButton.setText(storedArticle() != null ? R.string.remove_favorite : R.string.add_favorite);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_open) {
            // The preference picks between the system browser, through an ACTION_VIEW intent on
            // the article url, and the in-app WebViewActivity.
            if (ENSharedPreferences.sharedInstance().openInBrowser(this)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.getUrl())));
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_ARTICLE", article);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.article_favorite) {
            // The stored copy is looked up before the transaction, and its presence decides the
            // toggle: if it exists it is deleted, if not the article is added.
            final Article stored = storedArticle();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (stored != null) {
                        stored.deleteFromRealm();
                    } else {
                        // The id and the source key are set right before the write, because the
                        // API gives neither and Realm needs primary keys to store both objects.
                        article.generateId();
                        realm.insertOrUpdate(article);
                    }
                }
            });
            // The label is re-read from Realm after the commit, so one tap moves add_favorite to
            // remove_favorite and the next tap moves it back.
            showFavorite();
        }
    }
}
