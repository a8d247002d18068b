package com.app.vfeed.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.robolectric.shadows.ShadowPopupMenu;

import static org.robolectric.Shadows.shadowOf;

/** Taps as a person makes them on the screens of pages, friends and communities. */
public final class Pages {
    private Pages() { }

    /** The shown view whose text is the given one. */
    public static TextView text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for the text to show, then taps it (or the nearest of its parents that takes taps). */
    public static void tap(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        shows(a, text);
        View v = text(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.run(500);
    }

    /** Taps the tab whose title is the given text. */
    public static void tab(Activity a, String title) {
        View root = a.getWindow().getDecorView();
        shows(a, title);
        ((View) text(root, title).getParent()).performClick();
        Host.run(1000);
    }

    /** Waits for the text to show in the window of the activity. */
    public static void shows(Activity a, String text) {
        try {
            Host.waitFor(() -> Host.screen(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + Host.screen(a));
        }
    }

    /** Scrolls the list down until the text shows. */
    public static void scrollTo(Activity a, int list, String text) {
        android.support.v7.widget.RecyclerView view = a.findViewById(list);
        for (int i = 0; i < 20 && !Host.screen(a).contains(text); i++) {
            view.scrollBy(0, 300);
            Host.run(200);
        }
    }

    /** Scrolls the list from its top to its end and gives every text it showed on the way. */
    public static java.util.Set<String> scrolled(Activity a, int list) {
        android.support.v7.widget.RecyclerView view = a.findViewById(list);
        view.scrollToPosition(0);
        Host.run(500);
        java.util.Set<String> seen = new java.util.LinkedHashSet<>(Host.screen(a));
        for (int i = 0; i < 60; i++) {
            if (!view.canScrollVertically(1)) Host.run(1500);
            if (!view.canScrollVertically(1)) break;
            view.scrollBy(0, 600);
            Host.run(150);
            seen.addAll(Host.screen(a));
        }
        view.scrollToPosition(0);
        Host.run(500);
        return seen;
    }

    /**
     * Starts the page the app asked for as a device does: its first frame (and its menu) comes before the server's
     * answer, which waits on the store meanwhile.
     */
    public static Activity openPage(stubserver.Store store, Activity from) throws Exception {
        synchronized (store) {
            Activity page = Host.startNext(from);
            Host.run(500);
            return page;
        }
    }

    /** Taps the own name in the drawer's header, which opens the own page. */
    public static Activity ownPage(Activity main) throws Exception {
        ((MainActivity) main).navigationView.getHeaderView(0).findViewById(R.id.name).performClick();
        return Host.startNext(main);
    }

    /** Picks a drawer item of the main screen. */
    public static void drawer(Activity main, int item) {
        ((MainActivity) main).navigationView.getMenu().performIdentifierAction(item, 0);
        Host.run(1000);
    }

    /** Picks the toolbar menu item with the given title, once it has that title. */
    public static void menu(Activity a, String title) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        try {
            Host.waitFor(() -> item(menu, title) != null);
        } catch (AssertionError e) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) titles.append('|').append(menu.getItem(i).getTitle());
            throw new AssertionError("no " + title + " in the menu " + titles);
        }
        menu.performIdentifierAction(item(menu, title).getItemId(), 0);
        Host.run(500);
    }

    /** Picks the item with the given title in the last popup menu shown. */
    public static void popup(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup.getMenu(), title));
        Host.run(1500);
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }
}
