/*
 * Shows one topic's article list. On view creation it either reuses a channel already held by
 * DataManager or sends one of four Retrofit requests chosen from the topic's fields, then parses
 * the JSON "articles" array into a Channel, caches it under the request URL and hands it to
 * NewsListAdapter. Three visibility helpers (showLoader, showData, showError) move the screen
 * between full-screen progress, the list and an error panel with a retry button. Pull-to-refresh
 * and retry both go through onRefresh, which skips the cache. Tapping an item opens the article in
 * a browser, a WebView activity or ArticleActivity, depending on stored preferences.
 */
package com.jaldavel.neatnews.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.article.ArticleActivity;
import com.jaldavel.neatnews.article.webview.WebViewActivity;
import com.jaldavel.neatnews.data.DataManager;
import com.jaldavel.neatnews.data.model.Article;
import com.jaldavel.neatnews.data.model.Channel;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.service.ArticleService;
import com.jaldavel.neatnews.data.sharedpref.ENSharedPreferences;
import com.jaldavel.neatnews.util.HardLimitArrayList;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as its own refresh listener, adapter item listener and click listener for the retry
 * button.
 */
public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsListAdapter.NewsListListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout errorLayout;
    private ProgressBar progressBar;
    private Button retryButton;
    private TextView errorView;
    private NewsListAdapter newsListAdapter;
    /**
     * Set only by newInstance rather than stored in the arguments bundle, so an instance recreated
     * by the framework has no listener; showError checks for null before calling it.
     */
    public NewsListFragmentListener listener;
    private Retrofit retrofit;
    private Topic topic;
    /**
     * Key that identifies this fragment's cached channel: seeded from DataManager in launchThread,
     * replaced by the URL of the request actually sent after each response, and passed to
     * ArticleActivity so it can look up the same channel.
     */
    private String requestURL;
    /**
     * Sent as the result count on every request, and also used as the capacity of the
     * HardLimitArrayList and the bound of the parsing loop.
     */
    private int articleLimit = 100;

    public static final String ARG_TOPIC = "ARG_TOPIC";

    public static NewsListFragment newInstance(Topic topic, NewsListFragmentListener listener) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TOPIC, topic);
        NewsListFragment newsListFragment = new NewsListFragment();
        newsListFragment.listener = listener;
        newsListFragment.setArguments(args);
        return newsListFragment;
    }

    /**
     * Interface Definition for a callback when the channel of this fragment failed to load
     */
    public interface NewsListFragmentListener {
        void onChannelFailed(String topicName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic must come from the arguments set by newInstance; a null topic makes
        // launchThread return without loading anything.
        topic = getArguments().getParcelable(ARG_TOPIC);
        // The base URL is read from preferences once per fragment instance, so a changed API URL
        // only applies to fragments created afterwards.
        retrofit = new Retrofit.Builder()
                .baseUrl(ENSharedPreferences.sharedInstance().getApiUrl(getActivity()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.pull_refresh_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // The adapter starts with no channel; displayData supplies one later through setChannel.
        newsListAdapter = new NewsListAdapter(getActivity().getApplicationContext(), this, null, null);
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        retryButton = (Button) view.findViewById(R.id.error_button);
        errorView = (TextView) view.findViewById(R.id.error_textview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        retryButton.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transp_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(newsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load passes userAction false, so a cached channel is shown without a network
        // call.
        launchThread(false, false);
    }

    /**
     * Shows the cached channel of the topic, or requests its articles asynchronously
     */
    private void launchThread(boolean userAction, boolean forceProgress) {
        // Returns early once the fragment has no activity, because the preference and DataManager
        // calls below need it.
        if (getActivity() == null || getActivity().getApplicationContext() == null)
            return;
        if (topic == null) {
            return;
        }
        requestURL = DataManager.sharedInstance().getUrl(topic.getPrimaryKey());
        // A user-triggered refresh always bypasses this cache check, so pull-to-refresh and retry
        // fetch fresh data even when a channel is cached.
        if (!userAction && DataManager.sharedInstance().getChannelWithTopicId(topic.getPrimaryKey()) != null) {
            // The requested articleArrayList is already in our model
            displayData(DataManager.sharedInstance().getChannelWithTopicId(topic.getPrimaryKey()));
        } else {
            ArticleService service = retrofit.create(ArticleService.class);
            // Requests are chosen in priority order. Top news uses general headlines; otherwise a
            // category selects category headlines; otherwise the keyword is searched, restricted
            // to the topic's sources when that list is non-empty and to the edition language when
            // it is not. Both searches sort by "publishedAt", and every request passes the literal
            // 1 as its last argument.
            if (topic.isTopNews()) {
                Call<ResponseBody> call = service.topHeadlines(DataManager.sEditionLanguage, DataManager.sEditionCountry, articleLimit, 1);
                call.enqueue(articleCallback);
            } else {
                if (topic.getCategory() != null) {
                    // Top Headlines for category
                    Call<ResponseBody> call = service.topHeadlinesForCategory(DataManager.sEditionLanguage, DataManager.sEditionCountry, topic.getCategory(), articleLimit, 1);
                    call.enqueue(articleCallback);
                } else {
                    // Search for keyword(s)
                    String keywords = topic.getKeyword();
                    if (topic.getSources() != null && topic.getSources().size() > 0) {
                        Call<ResponseBody> call = service.searchWithSources(keywords, "publishedAt", topic.getSourcesParam(),
                                articleLimit, 1);
                        call.enqueue(articleCallback);
                    } else {
                        Call<ResponseBody> call = service.search(keywords, "publishedAt", DataManager.sEditionLanguage,
                                articleLimit, 1);
                        call.enqueue(articleCallback);
                    }
                }
            }
            // Runs right after enqueueing; the response arrives later on the callback, which
            // replaces this loader with data or an error.
            showLoader(userAction, forceProgress);
        }
    }

    private void showLoader(boolean userAction, boolean forceProgress) {
        // The full-screen progress panel replaces the list only on a non-user load while the list
        // is hidden, or when forced. On a pull-to-refresh the list stays visible under the swipe
        // indicator, and a retry tap also counts as a user action, so it does not bring up this
        // panel either.
        if ((!userAction && recyclerView.getVisibility() == View.GONE) || forceProgress) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showData() {
        // Stops the swipe indicator in case the load came from pull-to-refresh.
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError() {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showError(int errorCode) {
        showError();
        // The listener is told of the failure before the message is chosen, whatever the code.
        if (listener != null) listener.onChannelFailed(topic.getTitle());
        // Here is how the message is chosen. 404 gives error_404. 405, as sent by the callback,
        // becomes "405", which is longer than one digit and starts with 4, so it gives
        // error_topic_available. 503 starts with 5 and keeps error_occured, and 999 gives
        // error_network. 0, used when displayData has no channel, is one digit and keeps
        // error_occured.
        if (errorCode == 404) {
            errorView.setText(R.string.error_404);
            return;
        }
        errorView.setText(R.string.error_occured);
        final String errorCodeText = String.valueOf(errorCode);
        if (errorCodeText.length() > 1 && !errorCodeText.startsWith("5")) {
            if (errorCodeText.startsWith("4") || errorCodeText.startsWith("2")) {
                errorView.setText(R.string.error_topic_available);
            } else if (errorCodeText.equalsIgnoreCase("999")) {
                errorView.setText(R.string.error_network);
            }
        }
    }

    /**
     * Shared by all four request types and run after launchThread has returned; each failure
     * handled here reports code 405.
     */
    private Callback<ResponseBody> articleCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Gson gson = new Gson();
            String result;
            try {
                // Reading fails with an exception if the body is null or the stream breaks; either
                // case becomes an error screen instead of propagating.
                result = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                showError(405);
                return;
            }
            Channel channel = new Channel();
            HardLimitArrayList<Article> articleArrayList = new  HardLimitArrayList<>(articleLimit);
            try {
                JSONArray jsonArray = new JSONObject(result).getJSONArray("articles");
                Article lastArticleInList = null;
                // lastArticleInList is updated for every parsed entry, kept or not. Each article
                // is therefore compared by Article.isDifferent only with the entry directly before
                // it in the response, and skipped when that check returns false.
                for (int i = 0; i < jsonArray.length() && i <= articleLimit; i++) {
                    Article article = gson.fromJson(jsonArray.getJSONObject(i).toString(), Article.class);
                    if (Article.isDifferent(lastArticleInList, article)) {
                        article.generateDates(article.getPublishedAt());
                        articleArrayList.add(article);
                    }
                    lastArticleInList = article;
                }
            } catch (JSONException e) {
                // Keep the articles parsed so far
            }
            // The body is closed in a separate try, so a close failure does not stop the channel
            // from being stored and shown.
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel.setArticles(articleArrayList);
            // DataManager maps the topic key to this URL, which is how the next launchThread finds
            // the cached channel through getUrl and getChannelWithTopicId.
            requestURL = call.request().url().toString();
            DataManager.sharedInstance().addUrl(topic.getPrimaryKey(), requestURL);
            // An empty list, for example when "articles" has no entries or parsing failed on the
            // first one, is not cached and shows the error screen instead.
            if (channel.getArticles() != null && channel.getArticles().size() > 0) {
                DataManager.sharedInstance().addChannel(requestURL, channel);
                displayData(channel);
            } else {
                showError(405);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            showError(405);
        }
    };

    private void displayData(Channel channel) {
        // The list is shown only for a non-null channel with at least one article that is not
        // flagged as in error; a flagged channel reports its own error code through showError.
        if (channel != null && !channel.isInError() && channel.getArticles() != null && channel.getArticles().size() > 0) {
            // Populate adapter
            newsListAdapter.setChannel(channel);
            newsListAdapter.notifyDataSetChanged();
            showData();
        } else {
            if (channel != null) {
                showError(channel.getErrorCode());
            } else {
                showError(0);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // Passing userAction true skips the cache and keeps the list on screen while loading.
            launchThread(true, false);
        }
    }

    @Override
    public void onItemClick(final Article article, int position, RecyclerView.ViewHolder itemHolder) {
        // Every holder passed in is cast to ViewHolderImageless, which supplies the title, source
        // and description views used for transitions.
        final NewsListAdapter.ViewHolderImageless holder = (NewsListAdapter.ViewHolderImageless) itemHolder;
        // With preview turned off, ArticleActivity is never started: openInBrowser picks an
        // external ACTION_VIEW intent over the in-app WebView.
        if (!ENSharedPreferences.sharedInstance().shouldShowPreview(getActivity())) {
            if (ENSharedPreferences.sharedInstance().openInBrowser(getActivity())) {
                // Open article in Browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(article.getUrl()));
                startActivity(intent);
            } else {
                // Open article in WebView
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_ARTICLE", article);
                startActivity(intent);
            }
            return;
        }
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        // ArticleActivity receives the channel's cache key and the tapped position rather than the
        // article itself.
        intent.putExtra("ARG_CHANNEL_URL", requestURL);
        intent.putExtra("ARG_POSITION", position);
        // Shared element transitions need Lollipop or later and the animation preference;
        // otherwise the activity starts without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ENSharedPreferences.sharedInstance().isAnimationEnabled(getActivity())) {
            // Holders of type ViewHolder add their image and image background to the shared
            // elements; other holders share only title, source and description.
            if (holder instanceof NewsListAdapter.ViewHolder) {
                final NewsListAdapter.ViewHolder holderNormal = (NewsListAdapter.ViewHolder) holder;
                Pair<View, String> pImage = Pair.create((View) holderNormal.imageView, getString(R.string.transition_article_image));
                Pair<View, String> pTitle = Pair.create((View) holder.textView, getString(R.string.transition_article_title));
                Pair<View, String> pBack = Pair.create((View) holderNormal.imageViewBg, getString(R.string.transition_article_bg_title));
                Pair<View, String> pSource = Pair.create((View) holder.source, getString(R.string.transition_article_source));
                Pair<View, String> pDescription = Pair.create((View) holder.description, getString(R.string.transition_article_desc));
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        pImage, pTitle, pBack, pSource, pDescription);
                startActivity(intent, activityOptions.toBundle());
            } else {
                Pair<View, String> pTitle = Pair.create((View) holder.textView, getString(R.string.transition_article_title));
                Pair<View, String> pSource = Pair.create((View) holder.source, getString(R.string.transition_article_source));
                Pair<View, String> pDescription = Pair.create((View) holder.description, getString(R.string.transition_article_desc));
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        pTitle, pSource, pDescription);
                startActivity(intent, activityOptions.toBundle());
            }
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_button:
                // Retry takes the same path as pull-to-refresh.
                onRefresh();
                break;
        }
    }
}
