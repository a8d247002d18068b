/*
 * Reads a user's id, name, account status and big picture URL from JSON.
 */
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class User {

    private final long id;
    private final String name;
    private final int status;
    private final String bigImageUrl;

    /**
     * status: 0 free account, 1 subscription, 2 Premium+.
     */
    public User(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        // A missing status reads as 0, the same as a free account.
        status = json.optInt("status");
        // A missing picture gives null rather than an empty string.
        bigImageUrl = json.optString("picture_big", null);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }
}
