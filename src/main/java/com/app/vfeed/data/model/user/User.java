/*
 * Holds one user's id, first and last name, 100-pixel photo link and two online flags, filled by
 * Gson from JSON. The SerializedName annotations map the camel-case fields to the server's
 * snake-case keys, and the fields are read only through the getters.
 */
package com.app.vfeed.data.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * A VK user object as the server sends it, read by Gson. Absent keys stay null.
 */
public class User {
    private Integer id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("photo_100")
    private String photo100;
    /**
     * online and onlineMobile are boxed Integers, so unboxing a missing value into an int throws
     * NullPointerException.
     */
    private Integer online;
    @SerializedName("online_mobile")
    private Integer onlineMobile;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto100() {
        return photo100;
    }

    public Integer getOnline() {
        return online;
    }

    public Integer getOnlineMobile() {
        return onlineMobile;
    }
}
