/*
 * Builds the DeezerRequest for each API call the SDK makes: an HTTP method, a path under the API
 * address, the model type for answer items that name none, and parameters added through param.
 * Reads name the model type they expect back. POST and DELETE calls pass null as the type. Paths
 * that target one resource embed its numeric id directly, and the current-user calls share the
 * user/me prefix.
 */
package com.garlemex.sdk.network.request;

import android.text.TextUtils;

import java.util.List;

public class DeezerRequestFactory {

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String DELETE = "DELETE";

    public static DeezerRequest requestCurrentUser() {
        return new DeezerRequest(GET, "user/me", "user");
    }

    public static DeezerRequest requestGenres() {
        return new DeezerRequest(GET, "genre", "genre");
    }

    public static DeezerRequest requestGenreRadios(long genreId) {
        return new DeezerRequest(GET, "genre/" + genreId + "/radios", "radio");
    }

    public static DeezerRequest requestRadiosTop() {
        return new DeezerRequest(GET, "radio/top", "radio");
    }

    public static DeezerRequest requestRadioTracks(long radioId) {
        return new DeezerRequest(GET, "radio/" + radioId + "/tracks", "track");
    }

    public static DeezerRequest requestCurrentUserFlow() {
        return new DeezerRequest(GET, "user/me/flow", "track");
    }

    public static DeezerRequest requestTrack(long trackId) {
        return new DeezerRequest(GET, "track/" + trackId, "track");
    }

    public static DeezerRequest requestCurrentUserTracks() {
        return new DeezerRequest(GET, "user/me/tracks", "track");
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest(GET, "user/me/playlists", "playlist");
    }

    public static DeezerRequest requestPlaylistTracks(long playlistId) {
        return new DeezerRequest(GET, "playlist/" + playlistId + "/tracks", "track");
    }

    public static DeezerRequest requestSearchTracks(String query) {
        // The query is stored unchanged under q; param returns the same request, so the call
        // chains.
        return new DeezerRequest(GET, "search/track", "track").param("q", query);
    }

    public static DeezerRequest requestCurrentUserCreatePlaylist(String title) {
        // The new playlist's title goes in a parameter, not in the path.
        return new DeezerRequest(POST, "user/me/playlists", null).param("title", title);
    }

    public static DeezerRequest requestPlaylistAddTracks(long playlistId, List<Long> trackIds) {
        // Track ids are joined with commas into one songs value, e.g. [3, 7] becomes "3,7", so one
        // call adds them all.
        return new DeezerRequest(POST, "playlist/" + playlistId + "/tracks", null).param("songs", TextUtils.join(",", trackIds));
    }

    public static DeezerRequest requestPlaylistRemoveTracks(long playlistId, List<Long> trackIds) {
        // Same path and songs format as adding; only the DELETE method tells removal apart.
        return new DeezerRequest(DELETE, "playlist/" + playlistId + "/tracks", null).param("songs", TextUtils.join(",", trackIds));
    }

    public static DeezerRequest requestCurrentUserRemovePlaylist(long playlistId) {
        // Unlike the other playlist calls, the playlist is named by a playlist_id parameter, not
        // in the path.
        return new DeezerRequest(DELETE, "user/me/playlists", null).param("playlist_id", String.valueOf(playlistId));
    }
}
