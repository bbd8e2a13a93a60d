/*
 * Binds stored articles to cards in the favorites list, using a picture card when an article has
 * an image URL and a text-only card otherwise. The Realm results come in through the constructor
 * with auto-update on, so the list follows changes to the database. Each bound row gets this
 * adapter as its click listener and carries its holder in the view tag. onClick uses that holder
 * to find the article and pass it to the listener.
 */
package com.jaldavel.neatnews.favorites;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.main.NewsListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class FavoritesRecyclerAdapter extends RealmRecyclerViewAdapter<Article, RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View types returned by getItemViewType and branched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_IMAGELESS = 1;

    private NewsListAdapter.NewsListListener newsListListener;

    public FavoritesRecyclerAdapter(RealmResults<Article> articles, NewsListAdapter.NewsListListener newsListListener) {
        super(articles, true);
        this.newsListListener = newsListListener;
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_IMAGE) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            // Turned off so the card adds no extra inner padding to keep its content clear of the
            // rounded corners.
            v.setPreventCornerOverlap(false);
            return new NewsListAdapter.ViewHolder(v);
        } else {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_imageless, parent, false);
            v.setPreventCornerOverlap(false);
            return new NewsListAdapter.ViewHolderImageless(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Article item = getItem(position);
        if (item == null) {
            return;
        }
        final int itemViewType = getItemViewType(position);
        NewsListAdapter.ViewHolderImageless vh = (NewsListAdapter.ViewHolderImageless) holder;
        // Text and image are set only when the holder last showed a different article object.
        // Position, click listener and tag below are refreshed on every bind.
        if (vh.article != item) {
            vh.textView.setText(Html.fromHtml(item.getTitle()));
            if (item.getSource() != null && item.getSource().getName() != null) {
                // For example, a source named "Daily" gives "Daily - " followed by the publishedAt
                // string; without a source name, only publishedAt shows.
                vh.source.setText(item.getSource().getName() + " - " + item.getPublishedAt());
            } else {
                vh.source.setText(item.getPublishedAt());
            }
            if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                vh.description.setVisibility(View.VISIBLE);
                vh.description.setText(Html.fromHtml(item.getDescription()));
            } else {
                // Hidden and emptied, so a recycled card keeps no description from the article it
                // showed before.
                vh.description.setVisibility(View.GONE);
                vh.description.setText("");
            }
            if (itemViewType == VIEW_TYPE_IMAGE) {
                String coverArtUrl = item.getUrlToImage();
                // Loads the image as a bitmap, cropped to fill the view and fading in over a
                // placeholder, with both the original and the resized copies kept in the disk
                // cache.
                Glide.with(holder.itemView.getContext())
                        .load(coverArtUrl)
                        .asBitmap()
                        .placeholder(R.drawable.transp_divider)
                        .centerCrop()
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((NewsListAdapter.ViewHolder) vh).imageView);
            }
            vh.article = item;
        }
        vh.position = position;
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(holder);

    }

    @Override
    public int getItemViewType(int position) {
        Article article = getItem(position);
        // A null or empty image URL, such as "", gives the text-only card.
        if (article.getUrlToImage() == null || article.getUrlToImage().length() == 0) {
            return VIEW_TYPE_IMAGELESS;
        }
        return VIEW_TYPE_IMAGE;
    }

    @Override
    public void onClick(View v) {
        if (newsListListener != null) {
            // The holder is kept in the view tag. The article is looked up by the holder's adapter
            // position at the moment of the click, as rows shift without a rebind when a favorite
            // above them is removed. A row that is itself gone, or not yet laid out, is ignored.
            NewsListAdapter.ViewHolderImageless vh = (NewsListAdapter.ViewHolderImageless) v.getTag();
            int position = vh.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Article article = getItem(position);
            newsListListener.onItemClick(article, position, vh);
        }
    }
}
