/*
 * Builds a ready-to-use MusicRequest client from an OkHttp client with 25-second read and connect
 * timeouts, wrapped by Retrofit with a Gson converter and an RxJava 2 adapter so each call returns
 * an Observable.
 */
package com.app.vfeed.section.music.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Provider {

    private static final String BASE_URL = "https://api.garlemex.com/";

    /**
     * Creates a new HTTP client and Retrofit instance on every call and caches nothing between
     * calls.
     */
    public static MusicRequest get(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(25, TimeUnit.SECONDS)
                .connectTimeout(25, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(MusicRequest.class);
    }
}
