package com.app.vfeed.data.model.group;

import com.google.gson.annotations.SerializedName;

/**
 * A VK community object as the server sends it, read by Gson. Absent keys stay null.
 */
public class Group {
    private Integer id;
    private String name;
    @SerializedName("photo_100")
    private String photo100;
    @SerializedName("members_count")
    private Integer membersCount;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto100() {
        return photo100;
    }

    public Integer getMembersCount() {
        return membersCount;
    }
}
