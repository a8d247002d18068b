package com.app.vfeed.section;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Taps as a person makes them on the photo, video, document and bookmark screens. */
public final class MediaScreens {
    private MediaScreens() { }

    /** Picks a drawer item of the main screen. */
    public static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.run(1000);
    }

    /** Shows the page of the tab with the given title. */
    public static void tab(Activity a, String title) {
        TabLayout tabs = find(a.getWindow().getDecorView(), TabLayout.class);
        Host.waitFor(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++)
            // the pager goes to the page as a swipe takes it (a tap's smooth scroll runs as frames draw, which none do here)
            if (title.contentEquals(tabs.getTabAt(i).getText())) find(a.getWindow().getDecorView(), ViewPager.class).setCurrentItem(i, false);
        Host.run(1000);
    }

    /** Waits until the screen shows the text. */
    public static void shows(Activity a, String text) {
        Host.waitFor(() -> Host.screen(a).contains(text));
    }

    /** The row (an item view of the list on screen) that shows the text, once it shows. */
    public static View row(Activity a, String text) {
        Host.waitFor(() -> text(list(a), text) != null);
        View v = text(list(a), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the text (or the nearest of its parents that takes taps), once it shows. */
    public static void tap(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        Host.waitFor(() -> text(root, text) != null);
        View v = text(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    /** Taps the row of a ListView that shows the text: its own tap handler, or else the list's item click. */
    public static void tapItem(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        Host.waitFor(() -> text(root, text) != null);
        View v = text(root, text);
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

    /** The texts of the dialog shown last (e.g. the photo viewer). */
    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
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

    private static TextView text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
