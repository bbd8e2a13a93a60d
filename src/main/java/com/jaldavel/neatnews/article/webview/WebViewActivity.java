package com.jaldavel.neatnews.article.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.data.model.Article;

/**
 * Shows the whole WEBVIEW_ARTICLE page inside the app.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        Article article = getIntent().getParcelableExtra("WEBVIEW_ARTICLE");
        WebView webView = new WebView(this);
        // Links open in this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(article.getUrl());
    }
}
