/*
 * Gson target for the group info reply. Each field takes the JSON key named in its annotation, and
 * any key missing from the reply leaves its field null, including the three lists. Contacts carry
 * only user ids, and usersInfo holds the names and photos as separate entries with an id to match
 * against.
 */
package com.app.vfeed.activity.info.group.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the execute.groups_get_info response.
 */
public class GroupInfoModel {

    @SerializedName("status")
    private String status;
    @SerializedName("description")
    private String description;
    @SerializedName("site")
    private String site;
    /**
     * A nested object of which only title is mapped; any other keys in it are ignored.
     */
    @SerializedName("place")
    private Place place;
    @SerializedName("links")
    private List<Link> links;
    @SerializedName("contacts")
    private List<Contact> contacts;
    @SerializedName("users_info")
    private List<UserInfo> usersInfo;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getSite() {
        return site;
    }

    public Place getPlace() {
        return place;
    }

    public List<Link> getLinks() {
        return links;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<UserInfo> getUsersInfo() {
        return usersInfo;
    }

    public static class Place {
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * The id is an Integer rather than an int, so a missing id stays null instead of becoming 0.
     */
    public static class UserInfo {
        @SerializedName("id")
        private Integer id;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("photo_100")
        private String photo100;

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
    }
}
