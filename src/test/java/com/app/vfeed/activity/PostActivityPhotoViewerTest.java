/*
 * Checks that a photo chosen in the attachment sheet's full-screen viewer is uploaded and then
 * sent as a comment's attachment. The test opens a post from the feed, taps a gallery image,
 * confirms it in the viewer, and hands the viewer's result back to the post. It then waits for the
 * stored upload and the stored comment.
 */
package com.app.vfeed.activity;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.post.Gallery;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

import static com.app.vfeed.post.NewPostActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActivityPhotoViewerTest {
    /** A comment with a gallery photo picked in the full-screen viewer of the attachment sheet ("Done"). */
    @Test
    public void commentWithAPhotoFromTheViewer() throws Exception {
        Store store = Host.server().store;
        Gallery.install(0xffcc3333, 0xff3333cc);
        // The permission is granted before the post opens, so the sheet can read the installed
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity post = (AppCompatActivity) PostActivityTest.open(Host.startApp(1), "Вернулась из поездки");

        // Index 1 picks one gallery entry in the attachment sheet. Tapping its image starts the
        // viewer, which is the next activity.
        tap(item(sheet(post), 1).findViewById(R.id.image));
        Activity viewer = Host.startNext(post);
        tap(viewer.findViewById(R.id.photo_viewer_done));
        // Robolectric does not pass an activity result back by itself. Without this hand-off the
        // post would never learn of the pick, and no upload would start.
        shadowOf(post).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Host.waitFor(() -> store.list("uploads").size() == 1);
        uploaded(post);

        PostActivityTest.write(post, "Вот оттуда");
        Host.waitFor(() -> PostActivityTest.comment(store, "Вот оттуда") != null);
        // The comment is read again after the wait because `comment` returns the stored object,
        // and only its first attachment is checked.
        JsonObject attached = PostActivityTest.comment(store, "Вот оттуда").getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("photo", attached.get("type").getAsString());
    }
}
