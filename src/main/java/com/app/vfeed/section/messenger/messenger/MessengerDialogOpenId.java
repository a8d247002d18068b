/*
 * Static holder of one String id for the whole process; it is null until setId, and each call
 * overwrites it.
 */
package com.app.vfeed.section.messenger.messenger;

public class MessengerDialogOpenId {
    private static String id;

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        MessengerDialogOpenId.id = id;
    }
}
