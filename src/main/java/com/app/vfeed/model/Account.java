/*
 * Stores one access token and one user id as a Realm-persisted object, read and written only
 * through its getters and setters.
 */
package com.app.vfeed.model;

import io.realm.RealmObject;

public class Account extends RealmObject {

    private String accessToken;
    private String userId;

    /**
     * Realm creates instances through this empty constructor, so it must stay public and take no
     * arguments.
     */
    public Account() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
