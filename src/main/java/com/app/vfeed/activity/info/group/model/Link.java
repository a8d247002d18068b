/*
 * Gson holder for one group link: name, desc and url each come from the key of the same name, and
 * each is null when the reply leaves that key out.
 */
package com.app.vfeed.activity.info.group.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of "links" in execute.groups_get_info.
 */
public class Link {

    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
