/*
 * Builds a Retrofit implementation of Requests for a given base address, backed by a fresh OkHttp
 * client, with RxJava 2 call adapting and Gson conversion.
 */
package com.app.vfeed.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Provider {

    public static Requests get(String baseUrl) {
        // Each call creates its own client; connecting and reading each give up after 25 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(25, TimeUnit.SECONDS)
                .connectTimeout(25, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Requests.class);
    }
}
