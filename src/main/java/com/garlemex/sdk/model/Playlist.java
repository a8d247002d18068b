/*
 * Reads a playlist's id, title, big picture URL and creator from JSON; a missing id or title gives
 * 0 or an empty string.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Playlist {

    private final long id;
    private final String title;
    private final String bigImageUrl;
    private final User creator;

    public Playlist(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        // A missing picture_big gives null rather than an empty string.
        bigImageUrl = json.optString("picture_big", null);
        JSONObject creatorJson = json.optJSONObject("creator");
        // A missing creator is read from an empty object, so getCreator is never null and holds id
        // 0 and an empty name.
        creator = new User(creatorJson == null ? new JSONObject() : creatorJson);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public User getCreator() {
        return creator;
    }
}
