/*
 * Holds one process-wide static flag; the photo adapters treat only the value 1 as admin.
 */
package com.app.vfeed.section.photo;

public class PhotosData {
    private static int groupAdmin;

    public static int getGroupAdmin() {
        return groupAdmin;
    }

    public static void setGroupAdmin(int groupAdmin) {
        PhotosData.groupAdmin = groupAdmin;
    }
}
