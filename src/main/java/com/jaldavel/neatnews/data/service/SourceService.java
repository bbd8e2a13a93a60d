/*
 * Declares one Retrofit call that lists the news API's sources for a language and country, with
 * the reply converted into a SourceList.
 */
package com.jaldavel.neatnews.data.service;

import com.jaldavel.neatnews.data.model.SourceList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Source news service
 */

public interface SourceService {
    @Headers("X-Api-Key:YOUR_API_KEY")
    @GET("v2/sources")
    Call<SourceList> sources(@Query("language") String language, @Query("country") String country);
}
