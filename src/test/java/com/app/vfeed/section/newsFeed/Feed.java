package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.vfeed.Host;

import java.lang.reflect.Field;

/** Finds and taps cards of the app's lists as a person scrolls to them. */
public final class Feed {
    private Feed() { }

    /** The news feed's list of the activity, once it holds items. */
    public static RecyclerView list(Activity a) { return list(a, NewsFeedAdapter.class); }

    /** The shown list of the activity with that type of adapter, once it holds items. */
    public static RecyclerView list(Activity a, Class<?> adapter) {
        RecyclerView[] found = {null};
        Host.waitFor(() -> (found[0] = list(a.getWindow().getDecorView(), adapter)) != null && found[0].getAdapter().getItemCount() > 0);
        return found[0];
    }

    private static RecyclerView list(View v, Class<?> adapter) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = list(((ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        return null;
    }

    /** Scrolls the list until an item shows the text; that item's view. */
    public static View card(RecyclerView rv, String text) { return card(rv, text, null); }

    /** The same, skipping items that also show the other text. */
    public static View card(RecyclerView rv, String text, String not) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                Host.run(30);
                View v = rv.getLayoutManager().findViewByPosition(i);
                if (v != null && find(v, text, TextView.class) != null && (not == null || find(v, not, TextView.class) == null)) return v;
            }
            Host.run(200);
        }
        throw new AssertionError("no item shows " + text);
    }

    /** The shown view of the type (whose text contains the given one, when given). */
    public static View find(View v, String text, Class<?> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().contains(text))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, type);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the view showing the text inside the item (or its nearest parent that takes taps). */
    public static void tap(View item, String text) {
        View v = find(item, text, TextView.class);
        if (v == null) throw new AssertionError("no " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.run(800);
    }

    /** The first shown view inside that takes taps (depth first), or null. */
    public static View tappable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tappable(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    /** Pulls the list down to refresh it. */
    public static void pull(Activity a) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(a.getWindow().getDecorView(), null, SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.run(1500);
    }
}
