/*
 * Stores an image URL with its bytes as a Realm object so Realm can persist it; both fields stay
 * null until set.
 */
package com.app.vfeed.model;

import io.realm.RealmObject;

public class UserMainImageModel extends RealmObject {
    private String url;
    private byte[] bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }
}
