/*
 * Reads a genre's id and name from JSON; missing keys give 0 and an empty string.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Genre {

    private final long id;
    private final String name;

    public Genre(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
