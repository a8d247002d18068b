/*
 * Holds two process-wide static boolean flags, both initially false, read and written through
 * static accessors without any synchronization.
 */
package com.app.vfeed.section.messenger.dialogsList;

public class FvdFlag {

    private static boolean isImportentMessages = false;

    public static boolean isImportentMessages() {
        return isImportentMessages;
    }

    public static void setIsImportentMessages(boolean isImportentMessages) {
        FvdFlag.isImportentMessages = isImportentMessages;
    }

    private static boolean isFvd = false;

    public static boolean isFvd() {
        return isFvd;
    }

    public static void setIsFvd(boolean isFvd) {
        FvdFlag.isFvd = isFvd;
    }
}
