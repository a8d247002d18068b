package com.app.vfeed.section.messenger;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;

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
        Host.drawer(main, R.id.messages);
        return main;
    }

    /** From the dialogs list, the conversation whose row shows the given title. */
    public static Activity open(Activity main, String title) throws Exception {
        Host.tap(main, title);
        return Host.startNext(main);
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

    /**
     * Holds the mic button of a conversation for a while, the person speaking, and lets go with the finger moved to
     * a point across the screen (0 left edge, 1 right edge). What the device's recorder writes meanwhile to the file
     * the app named (AMR-NB, silence) is returned.
     */
    public static byte[] recordVoice(Activity chat, float releaseAt, int millis) throws Exception {
        float releaseX = chat.getResources().getDisplayMetrics().widthPixels * releaseAt;
        View mic = chat.findViewById(R.id.send);
        int[] at = new int[2];
        mic.getLocationOnScreen(at);
        float x = at[0] + mic.getWidth() / 2f, y = at[1] + mic.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        byte[] amr = java.util.Arrays.copyOf("#!AMR\n".getBytes("US-ASCII"), 6 + millis / 20);
        java.util.Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "1.3gp"))) {
            out.write(amr);
        }
        Host.run(millis);
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, releaseX, y, 0));
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, releaseX, y, 0));
        return amr;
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

    /** Types the text in the conversation, taps send, and lets the send service run. */
    public static void send(Activity chat, String text) throws Exception {
        ((android.widget.EditText) chat.findViewById(R.id.et_set_message)).setText(text);
        chat.findViewById(R.id.send).performClick();
        runServices();
    }

    /** The row of the conversation's list that shows the text, or null. */
    public static View row(Activity chat, String text) {
        View row = Host.text(chat.getWindow().getDecorView(), text);
        while (row != null && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Long-presses the message's row, which selects it (the header with the actions shows). */
    public static void select(Activity chat, String text) {
        Host.shows(chat, text);
        row(chat, text).performLongClick();
        Host.waitFor(() -> chat.findViewById(R.id.header_messages_remove) != null);
    }

    /** The mark beside a message's bubble when it shows the sending error, else null. */
    public static View errorMark(Activity chat, String text) {
        View row = row(chat, text);
        if (row == null) return null;
        android.widget.ImageView mark = row.findViewById(R.id.unread);
        return mark.isShown() && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_messages_sending_error ? mark : null;
    }

    /** Иван's push settings entry for a peer in the store, or null. */
    public static JsonObject silence(long peer) {
        for (JsonElement e : store.ids("push_silence", 1))
            if (e.getAsJsonObject().get("peer_id").getAsLong() == peer) return e.getAsJsonObject();
        return null;
    }

    public static JsonObject last(long me, long peer) {
        List<JsonObject> all = messages(me, peer);
        return all.get(all.size() - 1);
    }
}
