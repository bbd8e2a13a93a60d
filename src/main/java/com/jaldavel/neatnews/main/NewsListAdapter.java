/*
 * A RecyclerView adapter for a channel's articles. Each row's layout is chosen by whether the
 * article has an image url. Both holder types share the text views, since ViewHolder extends
 * ViewHolderImageless, so binding fills the text for every row and loads an image only into the
 * image layout. A tap reaches the listener with the article, the position and the holder that were
 * recorded at bind time.
 */
package com.jaldavel.neatnews.main;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.model.Channel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Lists the articles of a channel, each row drawn as in the favorites: a card with an image when
 * the article has an image url, an imageless card otherwise.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_IMAGELESS = 1;

    private final NewsListListener listener;
    private final RequestManager glide;
    private Channel channel;

    /**
     * Without a RequestManager, Glide's own for the context is used.
     */
    public NewsListAdapter(Context context, NewsListListener listener, Channel channel, RequestManager glide) {
        this.listener = listener;
        this.channel = channel;
        // A passed RequestManager ties image loads to its owner's lifecycle; without one, the
        // loads are tied to the context.
        this.glide = glide != null ? glide : Glide.with(context);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public int getItemCount() {
        // A null channel or null article list shows an empty list rather than failing.
        return channel == null || channel.getArticles() == null ? 0 : channel.getArticles().size();
    }

    @Override
    public int getItemViewType(int position) {
        String urlToImage = channel.getArticles().get(position).getUrlToImage();
        // Both a null url and an empty url choose the imageless card, which has no image view to
        // fill.
        return urlToImage == null || urlToImage.isEmpty() ? VIEW_TYPE_IMAGELESS : VIEW_TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_IMAGE) {
            return new ViewHolder((CardView) inflater.inflate(R.layout.item_news, parent, false));
        }
        return new ViewHolderImageless((CardView) inflater.inflate(R.layout.item_news_imageless, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Article article = channel.getArticles().get(position);
        // Every holder can be cast to the imageless type, because the image holder extends it.
        ViewHolderImageless vh = (ViewHolderImageless) holder;
        vh.article = article;
        // The position is recorded at bind time and is passed to the listener unchanged, even if
        // the list has changed since.
        vh.position = position;
        vh.textView.setText(article.getTitle() == null ? "" : Html.fromHtml(article.getTitle()));
        String date = article.getPublishedAt() == null ? "" : article.getPublishedAt();
        vh.source.setText(article.getSource() != null && article.getSource().getName() != null
                ? article.getSource().getName() + " - " + date : date);
        boolean hasDescription = article.getDescription() != null && !article.getDescription().isEmpty();
        vh.description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        vh.description.setText(hasDescription ? Html.fromHtml(article.getDescription()) : "");
        // Only image rows have an image view, so only they start a Glide load; the placeholder
        // shows until the bitmap arrives, and ALL caches both the source and the transformed image
        // on disk.
        if (holder instanceof ViewHolder) {
            glide.load(article.getUrlToImage())
                    .asBitmap()
                    .placeholder(R.drawable.transp_divider)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((ViewHolder) holder).imageView);
        }
        // The holder is stored as the view's tag, so the single shared click listener can find the
        // row's article.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the article and position from the last bind of this row.
        ViewHolderImageless vh = (ViewHolderImageless) v.getTag();
        listener.onItemClick(vh.article, vh.position, vh);
    }

    public interface NewsListListener {
        void onItemClick(Article article, int position, RecyclerView.ViewHolder viewHolder);
    }

    public static class ViewHolderImageless extends RecyclerView.ViewHolder {
        public final CardView view;
        public final TextView textView;
        public final TextView source;
        public final TextView description;
        public Article article;
        public int position;

        public ViewHolderImageless(CardView view) {
            super(view);
            this.view = view;
            textView = (TextView) view.findViewById(R.id.news_title);
            source = (TextView) view.findViewById(R.id.news_source);
            description = (TextView) view.findViewById(R.id.news_description);
        }
    }

    /**
     * This holder adds the image and its title background to the imageless holder's views, so code
     * written for the base type handles both.
     */
    public static class ViewHolder extends ViewHolderImageless {
        public final ImageView imageView;
        public final View imageViewBg;

        public ViewHolder(CardView view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.news_image);
            imageViewBg = view.findViewById(R.id.news_title_bg);
        }
    }
}
