/*
 * Declares the Retrofit calls for the news API's article endpoints: headlines, optionally narrowed
 * to a category, and full-text search, optionally limited to given sources. Each request carries
 * the API key header and the pageSize and page paging parameters. Each reply comes back as a raw
 * body for the caller to parse.
 */
package com.jaldavel.neatnews.data.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Article search and headlines service
 */

public interface ArticleService {
    /**
     * Retrofit leaves a null language or country out of the query.
     */
    @Headers("X-Api-Key:YOUR_API_KEY")
    @GET("v2/top-headlines")
    Call<ResponseBody> topHeadlines(@Query("language") String language, @Query("country") String country, @Query("pageSize") int pageSize, @Query("page") int page);

    @Headers("X-Api-Key:YOUR_API_KEY")
    @GET("v2/top-headlines")
    Call<ResponseBody> topHeadlinesForCategory(@Query("language") String language, @Query("country") String country, @Query("category") String category, @Query("pageSize") int pageSize, @Query("page") int page);

    @Headers("X-Api-Key:YOUR_API_KEY")
    @GET("v2/everything")
    Call<ResponseBody> search(@Query("q") String q, @Query("sortBy") String sortBy, @Query("language") String language, @Query("pageSize") int pageSize, @Query("page") int page);

    /**
     * The sources filter takes comma-separated source ids. Unlike search, this call sends no
     * language.
     */
    @Headers("X-Api-Key:YOUR_API_KEY")
    @GET("v2/everything")
    Call<ResponseBody> searchWithSources(@Query("q") String q, @Query("sortBy") String sortBy, @Query("sources") String sources, @Query("pageSize") int pageSize, @Query("page") int page);
}
