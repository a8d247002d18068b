/*
 * Plain Gson holder for a group contact. user_id, desc and email are read from the JSON, while the
 * name and photo fields carry no key and stay null until a caller copies them in through the
 * setters.
 */
package com.app.vfeed.activity.info.group.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of "contacts" in execute.groups_get_info; the name and photo are filled
 * from "users_info" by GroupInfoData.
 */
public class Contact {

    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("desc")
    private String desc;
    @SerializedName("email")
    private String email;
    /**
     * These three get values only through the setters after parsing; until then their getters
     * return null.
     */
    private String firstName;
    private String lastName;
    private String photo100;

    public Integer getUserId() {
        return userId;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoto100() {
        return photo100;
    }

    public void setPhoto100(String photo100) {
        this.photo100 = photo100;
    }
}
