/*
 * Shows the user's saved articles in a list fed live from the local Realm database and opens the
 * one tapped. onCreate builds the toolbar and the list. onPostCreate opens a Realm instance and
 * attaches an adapter over an asynchronous query of all stored articles. onDestroy detaches the
 * adapter and closes that instance, so the Realm lives as long as the screen. Taps come back
 * through onItemClick, which reads the preview, browser and animation preferences to choose where
 * the article opens.
 */
package com.jaldavel.neatnews.favorites;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.article.ArticleActivity;
import com.jaldavel.neatnews.article.webview.WebViewActivity;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.main.NewsListAdapter;

import io.realm.Realm;

public class FavoriteActivity extends BaseActivity implements NewsListAdapter.NewsListListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FavoritesRecyclerAdapter adapter;
    private Realm realm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated, so whatever it sets on the
        // theme is in place for the views created below.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.favorites);

        recyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                manager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transp_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button; any other item is left
            // unhandled.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // findAllAsync returns at once with empty results that fill in later. The adapter, built
        // with auto-update, redraws when they load and whenever a favorite is added or removed.
        realm = Realm.getDefaultInstance();
        adapter = new FavoritesRecyclerAdapter(realm.where(Article.class).findAllAsync(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets it stop listening to the Realm results after the screen is
        // gone; then the Realm instance behind them is closed.
        recyclerView.setAdapter(null);
        realm.close();
    }

    @Override
    public void onItemClick(Article article, int position, RecyclerView.ViewHolder viewHolder) {
        // Both holder kinds are handled as ViewHolderImageless here; only the image holder adds
        // its picture views to the transition.
        NewsListAdapter.ViewHolderImageless vh = (NewsListAdapter.ViewHolderImageless) viewHolder;
        // With previews off, the article opens straight away, either in an external browser or in
        // the in-app WebViewActivity, depending on the open-in-browser setting.
        if (!ENSharedPreferences.sharedInstance().shouldShowPreview(this)) {
            if (ENSharedPreferences.sharedInstance().openInBrowser(this)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(article.getUrl()));
                startActivity(intent);
            } else {
                Intent target = new Intent(this, WebViewActivity.class);
                target.putExtra("WEBVIEW_ARTICLE", article);
                startActivity(target);
            }
        } else {
            // With previews on, ArticleActivity opens with the article and a fixed position of 0.
            Intent intent = new Intent(this, ArticleActivity.class);
            intent.putExtra("WEBVIEW_ARTICLE", article);
            intent.putExtra("ARG_POSITION", 0);
            // Shared-element transitions need Lollipop or later and the animation setting turned
            // on; otherwise the activity starts plainly. Each view is paired with a transition
            // name string that must match the name on the target view for that element to animate
            // across.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ENSharedPreferences.sharedInstance().isAnimationEnabled(this)) {
                if (vh instanceof NewsListAdapter.ViewHolder) {
                    NewsListAdapter.ViewHolder imageVH = (NewsListAdapter.ViewHolder) vh;
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                    Pair.create(imageVH.imageView, getString(R.string.transition_article_image)),
                                    Pair.create(vh.textView, getString(R.string.transition_article_title)),
                                    Pair.create(imageVH.imageViewBg, getString(R.string.transition_article_bg_title)),
                                    Pair.create(vh.source, getString(R.string.transition_article_source)),
                                    Pair.create(vh.description, getString(R.string.transition_article_desc)));
                    startActivity(intent, options.toBundle());
                } else {
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                    Pair.create(vh.textView, getString(R.string.transition_article_title)),
                                    Pair.create(vh.source, getString(R.string.transition_article_source)),
                                    Pair.create(vh.description, getString(R.string.transition_article_desc)));
                    startActivity(intent, options.toBundle());
                }
            } else {
                startActivity(intent);
            }
        }
    }
}
