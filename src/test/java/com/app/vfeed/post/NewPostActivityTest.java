/*
 * Tests writing posts from the feed's new-post screen, and holds the shared helpers that the other
 * post tests import statically. open starts the post screen from the feed's menu, and sheet and
 * item reach the attachment sheet and lay its list out so rows exist. write sets the text,
 * uploaded waits for attachment uploads, and send taps send and hands the result to the opener.
 * last reads the newest stored post. Most helpers end in Host.run or Host.waitFor, so the app's
 * queued work runs before the next step.
 */
package com.app.vfeed.post;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPostActivityTest {
    /** The feed's "new post" button: a text post, then one with two gallery photos and a document. */
    @Test
    public void writePostsFromTheFeed() throws Exception {
        Store store = Host.server().store;
        Gallery.install(0xffcc3333, 0xff3333cc);
        Activity main = Host.startApp(1);

        NewPostActivity first = open(main);
        write(first, "Просто текст");
        send(main, first);
        assertEquals("Просто текст", last(store).get("text").getAsString());

        NewPostActivity post = open(main);
        // Two gallery photos are checked and the selection confirmed, then the document list is
        // opened and its first entry picked and confirmed, for three attachments in all.
        tap(item(sheet(post), 0).findViewById(R.id.check_click));
        tap(item(sheet(post), 1).findViewById(R.id.check_click));
        tap(sheet(post).findViewById(R.id.button_Layout));
        tap(sheet(post).findViewById(R.id.ic_picker_doc));
        // Four rows in the sheet mean the document list has replaced the gallery.
        Host.waitFor(() -> ((RecyclerView) sheet(post).findViewById(R.id.recycler)).getAdapter().getItemCount() == 4);
        tap(item(sheet(post), 0).findViewById(R.id.image));
        tap(sheet(post).findViewById(R.id.button_Layout));
        RecyclerView strip = post.findViewById(R.id.recycler_new_post);
        assertEquals(3, strip.getAdapter().getItemCount());
        write(post, "С вложениями");
        // Only the two photos upload, so the wait ends at two uploads.
        Host.waitFor(() -> store.list("uploads").size() == 2);
        uploaded(post);
        send(main, post);

        JsonObject p = last(store);
        assertEquals("С вложениями", p.get("text").getAsString());
        assertEquals(3, p.getAsJsonArray("attachments").size());
        Host.waitFor(() -> { // the feed reloads with the new post on top
            List<String> feed = Host.screen(main);
            return feed.indexOf("С вложениями") >= 0 && feed.indexOf("С вложениями") < feed.indexOf("Просто текст");
        });
    }

    /** Removing the first of two photos while both upload rebinds the second's row: its photo is still uploaded once. */
    @Test
    public void removeWhileUploading() throws Exception {
        Store store = Host.server().store;
        Gallery.install(0xffcc3333, 0xff3333cc);
        Activity main = Host.startApp(1);
        int photos = store.list("photos").size();

        NewPostActivity post = open(main);
        tap(item(sheet(post), 0).findViewById(R.id.check_click));
        tap(item(sheet(post), 1).findViewById(R.id.check_click));
        // no looper turn from here to the rebind, so no upload can have answered
        sheet(post).findViewById(R.id.button_Layout).performClick();
        RecyclerView strip = post.findViewById(R.id.recycler_new_post);
        // Holders exist only after a layout pass. The second pass, after the removal, rebinds the
        // remaining row to position 0.
        lay(strip);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_remove).performClick();
        lay(strip);
        Host.waitFor(() -> store.list("photos").size() >= photos + 2);
        uploaded(post);
        write(post, "Без первого фото");
        send(main, post);
        assertEquals(1, last(store).getAsJsonArray("attachments").size());
        // The wait above allows more than two, so exact equality after sending catches a second
        // upload of the kept photo.
        assertEquals("each photo uploaded once", photos + 2, store.list("photos").size());
    }

    static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 400);
    }

    public static NewPostActivity open(Activity main) throws Exception {
        // Clicks the feed's options item with this id. The cast fails if the activity that starts
        // is of another type.
        shadowOf(main).clickMenuItem(103322);
        return (NewPostActivity) Host.startNext(main);
    }

    public static void write(Activity post, String text) {
        ((EditText) post.findViewById(R.id.text)).setText(text);
    }

    /** Waits until each attachment of the strip has its id: its progress goes as its upload answers. */
    public static void uploaded(Activity a) {
        RecyclerView strip = a.findViewById(R.id.recycler_new_post);
        // Only rows laid out as children of the strip are checked, so a row not attached to it is
        // not waited for.
        Host.waitFor(() -> {
            for (int i = 0; i < strip.getChildCount(); i++)
                if (strip.getChildAt(i).findViewById(R.id.pb).getVisibility() == View.VISIBLE) return false;
            return true;
        });
    }

    /** Sends the post and hands its result back to the screen that opened it, as Android does. */
    public static void send(Activity opener, Activity post) {
        tap(post.findViewById(R.id.send));
        Host.waitFor(post::isFinishing);
        // Robolectric does not deliver activity results, so the post's result is handed to the
        // opener by hand before the feed refreshes.
        shadowOf(opener).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        Host.run(1500);
    }

    /** The attachment sheet's content, opened by the clip button when it is not showing. */
    public static View sheet(AppCompatActivity post) {
        for (Fragment f : post.getSupportFragmentManager().getFragments())
            if (f instanceof AttachmentDialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return ((DialogFragment) f).getDialog().findViewById(R.id.recycler).getRootView();
        // Opens the sheet with the clip button and looks again, so the call returns only once a
        // sheet is showing.
        tap(post.findViewById(R.id.attach));
        return sheet(post);
    }

    public static View item(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.recycler);
        // The adapter may fill later, so this waits first. Layout at a fixed 1080 by 400 then
        // creates holders for the rows that fit.
        Host.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(View v) {
        v.performClick();
        Host.run(200);
    }

    public static JsonObject last(Store store) {
        return store.list("posts").get(store.list("posts").size() - 1).getAsJsonObject();
    }
}
