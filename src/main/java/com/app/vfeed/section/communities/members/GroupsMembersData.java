/*
 * Static state shared across the group members screen. The activity stores the group id, and the
 * pager registers a tab visibility listener in onResume and clears it in onDestroy. Both values
 * live for the whole process and read as null until set.
 */
package com.app.vfeed.section.communities.members;

public class GroupsMembersData {
    private static TabLayoutVisibilityListener tabLayoutVisibilityListener;
    private static String id;

    public static TabLayoutVisibilityListener getTabLayoutVisibilityListener() {
        return tabLayoutVisibilityListener;
    }

    public static void setTabLayoutVisibilityListener(TabLayoutVisibilityListener tabLayoutVisibilityListener) {
        GroupsMembersData.tabLayoutVisibilityListener = tabLayoutVisibilityListener;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        GroupsMembersData.id = id;
    }
}
