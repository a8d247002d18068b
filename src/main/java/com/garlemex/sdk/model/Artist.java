package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Artist {

    private final String name;

    /**
     * A missing artist object gives an empty name.
     */
    Artist(JSONObject json) {
        name = json == null ? "" : json.optString("name");
    }

    public String getName() {
        return name;
    }
}
