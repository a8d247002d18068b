package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Album {

    private final String bigImageUrl;

    /**
     * A missing album object or cover gives null, so the caller shows its own placeholder.
     */
    Album(JSONObject json) {
        bigImageUrl = json == null ? null : json.optString("cover_big", null);
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }
}
