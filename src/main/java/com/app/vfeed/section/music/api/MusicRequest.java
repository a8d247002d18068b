/*
 * Declares the two HTTP calls for a user's favourite tracks. Liking posts the access token and
 * track id as form fields, while disliking sends them as query parameters on a DELETE.
 */
package com.app.vfeed.section.music.api;

import io.reactivex.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MusicRequest {

    @DELETE("user/me/tracks")
    Observable<String> dislikeTrack(@Query("access_token") String token, @Query("track_id") long trackId);

    @FormUrlEncoded
    @POST("user/me/tracks")
    Observable<String> likeTrack(@Field("access_token") String token, @Field("track_id") long trackId);
}
