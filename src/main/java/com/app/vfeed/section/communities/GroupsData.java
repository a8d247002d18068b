/*
 * Holds process-wide static state shared by the communities screens: a search-mode flag and two
 * single-slot listeners, one for community type changes and one for event type changes. Each
 * setter replaces the previous listener, and the notify methods do nothing while no listener is
 * set.
 */
package com.app.vfeed.section.communities;

public class GroupsData {

    private static boolean search = false;

    public static boolean isSearch() {
        return search;
    }

    public static void setSearch(boolean search) {
        GroupsData.search = search;
    }

    /**
     * Holds one listener at a time; GroupsAllFragment installs its own and swaps in a no-op when
     * it is destroyed.
     */
    private static CommunitiesTypeChangeListener communitiesTypeChangeListener;

    public interface CommunitiesTypeChangeListener {
        void onChange(int type);
    }

    public static void setCommunitiesTypeChange(int type) {
        if (communitiesTypeChangeListener != null) {
            communitiesTypeChangeListener.onChange(type);
        }
    }

    public static void setCommunitiesTypeChangeListener(CommunitiesTypeChangeListener _communitiesTypeChangeListener) {
        communitiesTypeChangeListener = _communitiesTypeChangeListener;
    }

    private static CommunitiesTypeChangeListener eventsTypeChangeListener;

    public static void setEventsTypeChange(int type) {
        if (eventsTypeChangeListener != null) {
            eventsTypeChangeListener.onChange(type);
        }
    }

    public static void setEventsTypeChangeListener(CommunitiesTypeChangeListener _eventsTypeChangeListener) {
        eventsTypeChangeListener = _eventsTypeChangeListener;
    }
}
