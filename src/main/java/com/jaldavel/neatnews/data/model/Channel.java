package com.jaldavel.neatnews.data.model;

import java.util.List;

/**
 * The articles loaded for one request.
 */
public class Channel {
    private List<Article> articles;
    /** The code of a failed request, 0 when it did not fail. */
    private int errorCode;

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public boolean isInError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
