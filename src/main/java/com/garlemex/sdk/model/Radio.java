/*
 * Reads a radio's id, title and big picture URL from JSON; a missing id or title gives 0 or an
 * empty string, a missing picture null.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Radio {

    private final long id;
    private final String title;
    private final String bigImageUrl;

    public Radio(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        bigImageUrl = json.optString("picture_big", null);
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
}
