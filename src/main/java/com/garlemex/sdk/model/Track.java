/*
 * Reads a track from JSON into its id, title, preview URL and nested artist and album.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Track extends PlayableEntity {

    private final String title;
    private final String previewUrl;
    private final Artist artist;
    private final Album album;

    public Track(JSONObject json) {
        // The id goes into PlayableEntity's protected field, which getId returns.
        id = json.optLong("id");
        title = json.optString("title");
        previewUrl = json.optString("preview");
        // optJSONObject gives null for a missing object, which Artist turns into an empty name and
        // Album into a null cover.
        artist = new Artist(json.optJSONObject("artist"));
        album = new Album(json.optJSONObject("album"));
    }

    public String getTitle() {
        return title;
    }

    /**
     * Address of the audio the players stream.
     */
    public String getPreviewUrl() {
        return previewUrl;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }
}
