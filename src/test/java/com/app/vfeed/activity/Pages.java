package com.app.vfeed.activity;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;

/** Taps as a person makes them on the screens of pages, friends and communities. */
public final class Pages {
    private Pages() { }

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
}
