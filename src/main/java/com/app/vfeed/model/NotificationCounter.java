package com.app.vfeed.model;

/**
 * The unread counters of account.getCounters, read by Gson. A counter the server leaves out stays 0.
 */
public class NotificationCounter {
    private int messages;
    private int friends;
    private int groups;
    private int notifications;

    public int getMessages() {
        return messages;
    }

    public int getFriends() {
        return friends;
    }

    public int getGroups() {
        return groups;
    }

    public int getNotifications() {
        return notifications;
    }
}
