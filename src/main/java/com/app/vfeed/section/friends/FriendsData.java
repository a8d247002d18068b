/*
 * Holds static state shared by the friends screens: the owner id whose friends are shown (null for
 * the current user), a flag that turns row taps into picking a user for the caller, online users
 * and counts, and two listener slots. Nothing here is synchronized or reset, so a value set by one
 * screen stays in effect for the next until it is changed. Setters store the given references
 * directly.
 */
package com.app.vfeed.section.friends;

import com.app.vfeed.model.User;

import java.util.ArrayList;

public class FriendsData {

    /**
     * Null selects the current user's requests in FragmentFriendsRequests and the request row
     * layout in FriendsAdapter; any value switches both to mutual friends with that owner.
     */
    private static String ownerId;
    /**
     * When true, tapping a user in SetFriendsAdapter returns that user to the calling activity
     * instead of opening their page.
     */
    private static boolean hideRequests;
    /**
     * Starts as an empty list; setUsersOnline replaces it with the caller's list itself.
     */
    private static ArrayList<User> usersOnline = new ArrayList<>();
    private static TitleChageListener titleChageListener;
    private static UsersOnlineListener usersOnlineListener;
    private static int countAll;
    private static int countOnline;
    private static int countRequest;

    public static String getOwnerId() {
        return ownerId;
    }

    public static void setOwnerId(String ownerId) {
        FriendsData.ownerId = ownerId;
    }

    public static boolean isHideRequests() {
        return hideRequests;
    }

    public static void setHideRequests(boolean hideRequests) {
        FriendsData.hideRequests = hideRequests;
    }

    public static ArrayList<User> getUsersOnline() {
        return usersOnline;
    }

    public static void setUsersOnline(ArrayList<User> usersOnline) {
        FriendsData.usersOnline = usersOnline;
    }

    public static UsersOnlineListener getUsersOnlineListener() {
        return usersOnlineListener;
    }

    public static void setUsersOnlineListener(UsersOnlineListener usersOnlineListener) {
        FriendsData.usersOnlineListener = usersOnlineListener;
    }

    public interface UsersOnlineListener {
        void update(ArrayList<User> users);
    }

    public static TitleChageListener getTitleChageListener() {
        return titleChageListener;
    }

    public static void setTitleChageListener(TitleChageListener titleChageListener) {
        FriendsData.titleChageListener = titleChageListener;
    }

    public static int getCountAll() {
        return countAll;
    }

    public static void setCountAll(int countAll) {
        FriendsData.countAll = countAll;
    }

    public static int getCountOnline() {
        return countOnline;
    }

    public static void setCountOnline(int countOnline) {
        FriendsData.countOnline = countOnline;
    }

    public static int getCountRequest() {
        return countRequest;
    }

    public static void setCountRequest(int countRequest) {
        FriendsData.countRequest = countRequest;
    }

    public interface TitleChageListener {
        /**
         * Receives all four counts at once; followers has no field in this class and comes from
         * the caller.
         */
        void change(int all, int online, int followers, int requests);
    }
}
