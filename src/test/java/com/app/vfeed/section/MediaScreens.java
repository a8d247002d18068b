package com.app.vfeed.section;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.app.vfeed.Host;

/** Taps as a person makes them on the photo, video, document and bookmark screens. */
public final class MediaScreens {
    private MediaScreens() { }

    /** The row (an item view of the list on screen) that shows the text, once it shows. */
    public static View row(Activity a, String text) {
        Host.waitFor(() -> Host.text(list(a), text) != null);
        View v = Host.text(list(a), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the row of a ListView that shows the text: its own tap handler, or else the list's item click. */
    public static void tapItem(Activity a, String text) {
        Host.shows(a, text);
        View v = Host.text(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        AbsListView list = (AbsListView) v.getParent();
        int position = list.getPositionForView(v);
        if (v.hasOnClickListeners()) v.performClick();
        else list.performItemClick(v, position, list.getItemIdAtPosition(position));
        Host.run(500);
    }

    /** Taps the first view of the row that takes taps (the row itself or a view in it). */
    public static void tapRow(Activity a, String text) {
        click(clickable(row(a, text)));
    }

    public static void click(View v) {
        v.performClick();
        Host.run(500);
    }

    /** The list on screen (the shown page of a pager), once it has rows. */
    public static RecyclerView list(Activity a) {
        return shown(a, RecyclerView.class);
    }

    /** The list of the given type on screen (the shown page of a pager), once it has rows. */
    public static <T extends ViewGroup> T shown(Activity a, Class<T> type) {
        Host.waitFor(() -> shown(a.getWindow().getDecorView(), type) != null);
        return shown(a.getWindow().getDecorView(), type);
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static <T extends ViewGroup> T shown(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        if (xy[0] != 0) return null;
        if (type.isInstance(v) && ((ViewGroup) v).getChildCount() > 0) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = shown(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
