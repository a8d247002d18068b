package com.app.vfeed.section.messenger;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import stubserver.Store;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Taps a person makes in the messenger, the services Android runs for it, and the server's messages. */
public final class Msg {
    private Msg() { }

    /** The replacement server's store (Host.server() would start it afresh). */
    public static Store store;

    /** The app from its start, signed in as Иван, on the dialogs list (drawer -> messages). */
    public static Activity dialogs() throws Exception {
        store = Host.server().store;
        Activity main = Host.startApp(1);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.messages, 0);
        Host.run(1000);
        return main;
    }

    /** From the dialogs list, the conversation whose row shows the given title. */
    public static Activity open(Activity main, String title) throws Exception {
        tap(main, title);
        return Host.startNext(main);
    }

    /** Picks the toolbar menu item with the given title, once it shows. */
    public static void menu(Activity a, String title) {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        Host.waitFor(() -> item(menu, title) != null);
        menu.performIdentifierAction(item(menu, title).getItemId(), 0);
        Host.run(500);
    }

    private static android.view.MenuItem item(android.view.Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }

    public static TextView text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for the text to show, then taps it (or the nearest parent that takes taps). */
    public static void tap(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        Host.waitFor(() -> text(root, text) != null);
        View v = text(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.run(500);
    }

    public static void shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        Host.waitFor(() -> text(root, text) != null);
    }

    /**
     * Runs the services the app started, as Android does: an IntentService's work on a worker thread (the main
     * looper runs meanwhile), any other service's start command.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Intent intent = i;
                IntentService s = (IntentService) Robolectric.buildService(type, intent).create().get();
                java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                boolean[] done = {false};
                Thread t = new Thread(() -> {
                    try { handle.invoke(s, intent); } catch (Exception e) { e.printStackTrace(); } finally { done[0] = true; }
                });
                t.start();
                Host.waitFor(() -> done[0]);
            } else {
                Robolectric.buildService(type, i).create().startCommand(0, 1);
            }
        }
    }

    /** The store's messages of a dialog (a user id) or chat (2000000000 + chat id), oldest first. */
    public static List<JsonObject> messages(long me, long peer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            long from = m.get("from").getAsLong(), to = m.get("to").getAsLong();
            if (peer > 2000000000L ? to == peer : (from == me && to == peer) || (from == peer && to == me)) out.add(m);
        }
        return out;
    }

    public static JsonObject last(long me, long peer) {
        List<JsonObject> all = messages(me, peer);
        return all.get(all.size() - 1);
    }
}
