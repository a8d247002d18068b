/*
 * Holds process-wide static state, an attach-mode flag and an owner id, that GetData reads once
 * when it is constructed.
 */
package com.app.vfeed.post.FragmentsDocs;

public class DocsData {

    private static boolean attach;
    private static String ownerId;

    public static boolean isAttach() {
        return attach;
    }

    public static void setAttach(boolean attach) {
        DocsData.attach = attach;
    }

    public static String getOwnerId() {
        return ownerId;
    }

    public static void setOwnerId(String ownerId) {
        DocsData.ownerId = ownerId;
    }
}
