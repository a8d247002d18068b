/*
 * Runs a chat's attachments end to end with native graphics: a gallery photo sent with text, a
 * reply to a selected message, a place from the picker together with a photo, and a forward to
 * another conversation. Gallery.install puts a picture in the gallery, and the NewPostActivityTest
 * helpers tap, item and sheet drive the attach sheet. Each send is checked on the last store
 * message between users 1 and 2. The store's uploads list is counted to know when a photo has gone
 * up.
 */
package com.app.vfeed.section.messenger.messenger;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.post.Gallery;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.app.vfeed.post.NewPostActivityTest.item;
import static com.app.vfeed.post.NewPostActivityTest.sheet;
import static com.app.vfeed.post.NewPostActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendAttachmentsTest {
    /** In Мария's dialog: a gallery photo, a reply, a place from the attach menu and a photo after it; then that last one forwarded to Ольга. */
    @Test
    public void photoReplyLocationAndForward() throws Exception {
        // Granted up front, so storage and location permission requests do not stop the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Gallery.install(0xff3366cc);
        Activity main = Msg.dialogs();
        AppCompatActivity chat = (AppCompatActivity) Msg.open(main, "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");

        // Counted before any photo is picked, so later waits look for one and then two more
        // uploads.
        int uploads = Msg.store.list("uploads").size();
        tap(item(sheet(chat), 0).findViewById(R.id.check_click));
        tap(sheet(chat).findViewById(R.id.button_Layout));
        Host.waitFor(() -> Msg.store.list("uploads").size() == uploads + 1);
        Host.run(500);
        Msg.send(chat, "Вид из окна");
        JsonObject photo = Msg.last(1, 2);
        assertEquals("Вид из окна", photo.get("text").getAsString());
        assertEquals("photo", photo.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());

        Msg.select(chat, "Смотри, какие горы");
        chat.findViewById(R.id.header_messages_reply).performClick();
        Msg.send(chat, "Красиво!");
        JsonObject reply = Msg.last(1, 2);
        assertEquals("Красиво!", reply.get("text").getAsString());
        // The reply carries the selected message, id 4, in fwd.
        assertEquals("[4]", reply.getAsJsonArray("fwd").toString());

        tap(sheet(chat).findViewById(R.id.ic_picker_place));
        Activity picker = Host.startNext(chat);
        // The sent geo is 55.766 37.604 rather than this position, so it comes from the place
        // tapped in the picker.
        Host.position(55.7640, 37.6050);
        Host.tap(picker, "Театр на Тверской");
        Host.returnResult(chat, picker);
        tap(item(sheet(chat), 0).findViewById(R.id.check_click));  // a photo after the place
        tap(sheet(chat).findViewById(R.id.button_Layout));
        // The new-post list now holds two items, the place and the photo.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recycler_new_post)).getAdapter().getItemCount());
        Host.waitFor(() -> Msg.store.list("uploads").size() == uploads + 2);
        Msg.send(chat, "Я здесь");
        JsonObject here = Msg.last(1, 2);
        assertEquals("55.766 37.604", here.getAsJsonObject("geo").get("coordinates").getAsString());
        assertEquals("photo", here.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());

        MessengerAdapter rows = (MessengerAdapter) ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter();
        // The first adapter row must carry the id the store gave the sent message before that
        // message is selected.
        Host.waitFor(() -> rows.getMessages().get(0).getId() == here.get("id").getAsInt());  // the sent row, reloaded
        Msg.select(chat, "Я здесь");
        chat.findViewById(R.id.header_messages_forward).performClick();
        // Forwarding finishes the chat and hands its result to the list. Pressing send in another
        // conversation with an empty field then sends the forward, whose fwd holds the forwarded
        // message's id.
        assertTrue(chat.isFinishing());
        Host.returnResult(main, chat);
        Activity olga = Msg.open(main, "Ольга Новикова");
        olga.findViewById(R.id.send).performClick();
        Msg.runServices();
        assertEquals("[" + here.get("id") + "]", Msg.last(1, 4).getAsJsonArray("fwd").toString());
    }
}
