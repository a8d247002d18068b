/*
 * Holds the three tab totals in static fields and forwards every change to at most one
 * CountChangeListener, so the fragments that load data can update the pager's tab titles. A second
 * hook, UpdateEventsListener, fires only when the events total actually changes. For each kind of
 * listener, the last one set replaces any earlier one.
 */
package com.app.vfeed.section.communities;

public class GroupsPagerData {

    private static int countAll;
    private static int countEvents;
    private static int countInvites;
    private static CountChangeListener countChangeListener;
    private static UpdateEventsListener updateEventsListener;

    public static void setCountChangeListener(CountChangeListener _countChangeListener) {
        countChangeListener = _countChangeListener;
    }

    public static void setUpdateEventsListener(UpdateEventsListener _updateEventsListener) {
        updateEventsListener = _updateEventsListener;
    }

    public static void setCountAll(int countAll) {
        GroupsPagerData.countAll = countAll;
        if (countChangeListener != null) countChangeListener.onChange(countAll, countEvents, countInvites);
    }

    public static void setCountInvites(int countInvites) {
        GroupsPagerData.countInvites = countInvites;
        if (countChangeListener != null) countChangeListener.onChange(countAll, countEvents, countInvites);
    }

    public static void setCountEvents(int countEvents) {
        // The new value is compared before it is stored, so the hook runs only when the value
        // differs. Because the fields start at 0, the first non-zero events total triggers it.
        if (GroupsPagerData.countEvents != countEvents && updateEventsListener != null) updateEventsListener.onUpdate();
        GroupsPagerData.countEvents = countEvents;
        if (countChangeListener != null) countChangeListener.onChange(countAll, countEvents, countInvites);
    }

    public interface CountChangeListener {
        void onChange(int countAll, int countEvents, int countInvites);
    }

    public interface UpdateEventsListener {
        void onUpdate();
    }
}
