/*
 * Declares one long-poll GET request that returns the raw HTTP response as an RxJava Observable.
 */
package com.app.vfeed.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Requests {

    @GET
    Observable<Response<ResponseBody>> getLongPoll
            (@Url String serverUrl,
             @Query("key") String key,
             @Query("ts") int ts,
             @Query("wait") int wait,
             @Query("mode") int mode,
             @Query("version") int version);
}
