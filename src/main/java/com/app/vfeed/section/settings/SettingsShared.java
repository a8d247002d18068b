/*
 * Static getters and setters over one SharedPreferences file, whose name comes from new
 * Variables().PREFERENCES() and which is reached through DisplayMetrics.getContext(). No state is
 * kept in the class; every call fetches the preferences again. Booleans go through set and get,
 * where an unset key reads true, and ints go through setInt and getInt, where an unset key reads
 * 0. A few getters skip get and read their key directly with a default of false, so those settings
 * start off while the rest start on.
 */
package com.app.vfeed.section.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.Variables;

public class SettingsShared {
    /**
     * These strings are the keys stored on the device; renaming one makes its getter fall back to
     * the default and ignore the saved value.
     */
    private static final String IS_PUSH_MESSAGES_ACTIVE = "isPushMessagesActive";
    private static final String IS_SOUND_PUSH_MESSAGES = "isSoundPushMessages";
    private static final String IS_TEXT_IN_PUSH_MESSAGES = "isTextInPushMessages";
    
    private static final String IS_APP_MESSAGES_ACTIVE = "isAppMessagesActive";
    private static final String IS_SOUND_APP_MESSAGES = "isSoundAppMessages";
    private static final String IS_VIBRATE_APP_MESSAGES = "isVibrateAppMessages";

    /**
     * Notification keys come in pairs per event type: the SHOW_* keys hold booleans and the PUSH_*
     * keys hold ints.
     */
    private static final String SHOW_LIKES = "showLikes";
    private static final String SHOW_SHARE = "showShare";
    private static final String SHOW_COMMENTS = "showComments";
    private static final String SHOW_REPLY = "showReply";
    private static final String SHOW_MENTION = "showMention";
    private static final String SHOW_NEW_WALL = "showNewWall";
    private static final String SHOW_FRIENDS_ADD = "showFriendsAdd";
    private static final String SHOW_GROUP_INVITE = "showGroupInvite";
    private static final String SHOW_PHOTO_MARK = "showPhotoMark";
    private static final String SHOW_B_DAY = "showBDay";
    private static final String SHOW_EVENTS = "showEvents";
    private static final String PUSH_LIKES = "pushLikes";
    private static final String PUSH_SHARE = "pushShare";
    private static final String PUSH_COMMENTS = "pushComments";
    private static final String PUSH_REPLY = "pushReply";
    private static final String PUSH_MENTION = "pushMention";
    private static final String PUSH_NEW_WALL = "pushNewWall";
    private static final String PUSH_FRIENDS_ADD = "pushFriendsAdd";
    private static final String PUSH_GROUP_INVITE = "pushGroupInvite";
    private static final String PUSH_PHOTO_MARK = "pushPhotoMark";
    private static final String PUSH_B_DAY = "pushBDay";
    private static final String PUSH_EVENTS = "pushEvents";
    private static final String BROWSER_INSIDE_APP = "browserInsideApp";
    private static final String UPLOAD_RESIZE = "uploadResize";
    private static final String GIF_AUTO_PLAY = "gifAutoPlay";
    private static final String GIF_AUTO_PLAY_WI_FI = "gifAutoPlayWiFi";
    private static final String COMMENT_GROUP_OWNER = "commentGroupOwner";
    private static final String MARK_MESSAGES_AS_READ = "markMessagesAsRead";
    private static final String SHOW_WRITE_MESSAGE = "showWriteMessage";

    private static final String MENU_BIG_IMAGE = "menuBigImage";
    private static final String MENU_CUSTOM_BACKGROUND = "menuCustomBackground";
    private static final String MESSENGER_CUSTOM_BACKGROUND = "messengerCustomBackground";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after this call already sees the new value.
     */
    private static void set(String what, boolean is){
        SharedPreferences.Editor editor = DisplayMetrics.getContext()
                .getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).edit();

        editor.putBoolean(what, is);
        editor.apply();
    }
    
    /**
     * An unset key reads as true, so for example isMarkMessagesAsRead() returns true before
     * anything has been saved.
     */
    private static boolean get(String what){
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean(what, true);
    }

    /**
     * Int counterpart of set, used only by the PUSH_* setters.
     */
    private static void setInt(String what, int is){
        SharedPreferences.Editor editor = DisplayMetrics.getContext()
                .getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).edit();

        editor.putInt(what, is);
        editor.apply();
    }

    private static int getInt(String what){
        // An unset int key reads as 0.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getInt(what, 0);
    }

    //Push Messages
    public static boolean isPushMessagesActive() {
        // Backed by get, so true until false is written.
        return get(IS_PUSH_MESSAGES_ACTIVE);
    }

    public static void setIsPushMessagesActive(boolean is) {
        set(IS_PUSH_MESSAGES_ACTIVE, is);
    }
    
    public static boolean isSoundPushMessages() {
        return get(IS_SOUND_PUSH_MESSAGES);
    }
    
    public static void setIsSoundPushMessages(boolean is) {
        set(IS_SOUND_PUSH_MESSAGES, is);
    }
    
    public static boolean isVibratePushMessages() {
        // Reads the literal key directly with default false instead of going through get, so this
        // flag starts off; the setter writes the same literal, and both must stay spelled alike.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE)
                .getBoolean("isVibratePushMessages", false);
    }
    
    /**
     * Written through set, so once saved the stored value replaces the false default.
     */
    public static void setIsVibratePushMessages(boolean is) {
        set("isVibratePushMessages", is);
    }
    
    public static boolean isTextInPushMessages() {
        return get(IS_TEXT_IN_PUSH_MESSAGES);
    }
    
    public static void setIsTextInPushMessages(boolean is) {
        set(IS_TEXT_IN_PUSH_MESSAGES, is);
    }
    
    
    //App Messages
    public static boolean isAppMessagesActive() {
        return get(IS_APP_MESSAGES_ACTIVE);
    }
    
    public static void setIsAppMessagesActive(boolean is) {
        set(IS_APP_MESSAGES_ACTIVE, is);
    }
    
    public static boolean isSoundAppMessages() {
        return get(IS_SOUND_APP_MESSAGES);
    }
    
    public static void setIsSoundAppMessages(boolean is) {
        set(IS_SOUND_APP_MESSAGES, is);
    }
    
    public static boolean isVibrateAppMessages() {
        // Same pattern as isVibratePushMessages: literal key and default false, unlike the other
        // app-message flags, which start true.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE)
                .getBoolean("isVibrateAppMessages", false);
    }
    
    public static void setIsVibrateAppMessages(boolean is) {
        set("isVibrateAppMessages", is);
    }
    
    
    //Show Notify
    public static boolean isShowLikes() {
        // Like each SHOW_* getter, returns true until its setter stores false.
        return get(SHOW_LIKES);
    }
    
    public static void setShowLikes(boolean is) {
        set(SHOW_LIKES, is);
    }

    public static boolean isShowShare() {
        return get(SHOW_SHARE);
    }

    public static void setShowShare(boolean is) {
        set(SHOW_SHARE, is);
    }

    public static boolean isShowComments() {
        return get(SHOW_COMMENTS);
    }

    public static void setShowComments(boolean is) {
        set(SHOW_COMMENTS, is);
    }

    public static boolean isShowReply() {
        return get(SHOW_REPLY);
    }

    public static void setShowReply(boolean is) {
        set(SHOW_REPLY, is);
    }

    public static boolean isShowMention() {
        return get(SHOW_MENTION);
    }

    public static void setShowMention(boolean is) {
        set(SHOW_MENTION, is);
    }

    public static boolean isShowNewWall() {
        return get(SHOW_NEW_WALL);
    }

    public static void setShowNewWall(boolean is) {
        set(SHOW_NEW_WALL, is);
    }

    public static boolean isShowFriendsAdd() {
        return get(SHOW_FRIENDS_ADD);
    }

    public static void setShowFriendsAdd(boolean is) {
        set(SHOW_FRIENDS_ADD, is);
    }

    public static boolean isShowGroupInvite() {
        return get(SHOW_GROUP_INVITE);
    }

    public static void setShowGroupInvite(boolean is) {
        set(SHOW_GROUP_INVITE, is);
    }

    public static boolean isShowPhotoMark() {
        return get(SHOW_PHOTO_MARK);
    }

    public static void setShowPhotoMark(boolean is) {
        set(SHOW_PHOTO_MARK, is);
    }

    public static boolean isShowBDay() {
        return get(SHOW_B_DAY);
    }

    public static void setShowBDay(boolean is) {
        set(SHOW_B_DAY, is);
    }

    public static boolean isShowEvents() {
        return get(SHOW_EVENTS);
    }

    public static void setShowEvents(boolean is) {
        set(SHOW_EVENTS, is);
    }

    //Push Notify
    public static int isPushLikes() {
        // Returns the stored int despite the is prefix, or 0 when never set; each PUSH_* getter
        // and setter pair shares one key.
        return getInt(PUSH_LIKES);
    }

    public static void setPushLikes(int is) {
        setInt(PUSH_LIKES, is);
    }

    public static int isPushShare() {
        return getInt(PUSH_SHARE);
    }

    public static void setPushShare(int is) {
        setInt(PUSH_SHARE, is);
    }

    public static int isPushComments() {
        return getInt(PUSH_COMMENTS);
    }

    public static void setPushComments(int is) {
        setInt(PUSH_COMMENTS, is);
    }

    public static int isPushReply() {
        return getInt(PUSH_REPLY);
    }

    public static void setPushReply(int is) {
        setInt(PUSH_REPLY, is);
    }

    public static int isPushMention() {
        return getInt(PUSH_MENTION);
    }

    public static void setPushMention(int is) {
        setInt(PUSH_MENTION, is);
    }

    public static int isPushNewWall() {
        return getInt(PUSH_NEW_WALL);
    }

    public static void setPushNewWall(int is) {
        setInt(PUSH_NEW_WALL, is);
    }

    public static int isPushFriendsAdd() {
        return getInt(PUSH_FRIENDS_ADD);
    }

    public static void setPushFriendsAdd(int is) {
        setInt(PUSH_FRIENDS_ADD, is);
    }

    public static int isPushGroupInvite() {
        return getInt(PUSH_GROUP_INVITE);
    }

    public static void setPushGroupInvite(int is) {
        setInt(PUSH_GROUP_INVITE, is);
    }

    public static int isPushPhotoMark() {
        return getInt(PUSH_PHOTO_MARK);
    }

    public static void setPushPhotoMark(int is) {
        setInt(PUSH_PHOTO_MARK, is);
    }

    public static int isPushBDay() {
        return getInt(PUSH_B_DAY);
    }

    public static void setPushBDay(int is) {
        setInt(PUSH_B_DAY, is);
    }

    public static int isPushEvents() {
        return getInt(PUSH_EVENTS);
    }

    public static void setPushEvents(int is) {
        setInt(PUSH_EVENTS, is);
    }
    
    
    //Browser
    public static boolean isBrowserInsideApp() {
        // Backed by get, so true by default.
        return get(BROWSER_INSIDE_APP);
    }
    
    public static void setBrowserInsideApp(boolean is) {
        set(BROWSER_INSIDE_APP, is);
    }

    //Upload
    public static boolean isUploadResize() {
        // Default false here: isUploadResize() is false before any write while isGifAutoPlay() is
        // true, and after setUploadResize(true) it reads true.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean(UPLOAD_RESIZE, false);
    }

    public static void setUploadResize(boolean is) {
        set(UPLOAD_RESIZE, is);
    }

    //Gif
    public static boolean isGifAutoPlay() {
        return get(GIF_AUTO_PLAY);
    }

    public static void setGifAutoPlay(boolean is) {
        set(GIF_AUTO_PLAY, is);
    }

    public static boolean isGifAutoPlayWiFi() {
        // Default false, unlike GIF_AUTO_PLAY above, so the two gif flags start in different
        // states.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean(GIF_AUTO_PLAY_WI_FI, false);
    }

    public static void setGifAutoPlayWiFi(boolean is) {
        set(GIF_AUTO_PLAY_WI_FI, is);
    }

    //Groups
    public static boolean isCommentGroupOwner() {
        return get(COMMENT_GROUP_OWNER);
    }

    public static void setCommentGroupOwner(boolean is) {
        set(COMMENT_GROUP_OWNER, is);
    }

    //Mark messages as read
    public static boolean isMarkMessagesAsRead() {
        // SettingsOnlineActivity reads this both to show the switch and to compute the toggled
        // value; true when unset.
        return get(MARK_MESSAGES_AS_READ);
    }

    public static void setMarkMessagesAsRead(boolean is) {
        set(MARK_MESSAGES_AS_READ, is);
    }

    //Show write message
    public static boolean isShowWriteMessage() {
        // Read the same way as the mark-as-read flag by SettingsOnlineActivity; true when unset.
        return get(SHOW_WRITE_MESSAGE);
    }

    public static void setShowWriteMessage(boolean is) {
        set(SHOW_WRITE_MESSAGE, is);
    }

    //Big image in menu
    public static boolean isMenuBigImage() {
        // Default true through get.
        return get(MENU_BIG_IMAGE);
    }

    public static void setMenuBigImage(boolean is) {
        set(MENU_BIG_IMAGE, is);
    }
    
    //Custom background in menu
    public static boolean isMenuCustomBackground() {
        // Read directly with default false, so the custom menu background starts off.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean(MENU_CUSTOM_BACKGROUND, false);
    }
    
    public static void setMenuCustomBackground(boolean is) {
        set(MENU_CUSTOM_BACKGROUND, is);
    }
    
    //Custom background in messenger
    public static boolean isMessengerCustomBackground() {
        // Same direct read with default false as the menu background flag.
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean(MESSENGER_CUSTOM_BACKGROUND, false);
    }
    
    /**
     * Written through set, so the stored boolean overrides the false default once saved.
     */
    public static void setMessengerCustomBackground(boolean is) {
        set(MESSENGER_CUSTOM_BACKGROUND, is);
    }

}
