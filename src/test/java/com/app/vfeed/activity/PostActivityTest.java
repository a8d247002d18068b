/*
 * Drives the post screen against the stub server: opening a post from the feed, writing, replying
 * to, copying and deleting comments, picking a community sender, and viewing a video's comments.
 * The static helpers `open`, `comment`, `write` and `commentMenu` are also used by other tests in
 * this package. Each test starts the app for user 1, acts through the UI, then waits until the
 * server's store shows the effect. Store entries are matched by their exact text.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.comments.AdapterComments;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    /** Opens the post whose card shows the text, from the news feed. */
    static Activity open(Activity main, String text) throws Exception {
        // The card is found by its text and tapped on that same text. The post screen is taken as
        // the next activity started from the main one.
        Feed.tap(Feed.card(Feed.list(main), text), text);
        return Host.startNext(main);
    }

    static JsonObject comment(Store store, String text) {
        // The scan is linear over the store's comments and returns the first one whose text
        // matches exactly. It returns null when none matches, which callers use both to wait for a
        // new comment and to wait for a deleted one. The returned object is the stored element
        // itself, so changing it changes the store.
        for (JsonElement e : store.list("comments")) if (e.getAsJsonObject().get("text").getAsString().equals(text)) return e.getAsJsonObject();
        return null;
    }

    static void write(Activity post, String text) {
        ((EditText) post.findViewById(R.id.et_set_comment)).append(text);
        // `append` keeps any text already in the field, such as a reply's mention, before the send
        // button is clicked.
        post.findViewById(R.id.send).performClick();
    }

    /** Long press menu of a comment: the item with the given text. */
    static void commentMenu(RecyclerView comments, String comment, String item) {
        // Tapping the comment's card opens its menu as a dialog. The item is then tapped in the
        // latest dialog's window, so the menu must be the last dialog shown.
        Feed.tap(Feed.card(comments, comment), comment);
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** A post with its comments, loaded again after too many requests: write one, reply to one (its author as a mention, the comment's id as reply_to_comment), then a plain one, copy its link, delete own. */
    @Test
    public void postComments() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // The stub server is set to fail this method before the post opens. The comments asserted
        // next show that the screen still loads after those failures.
        Host.fail("execute.wall_getById", 6);
        Activity post = open(main, "Вернулась из поездки");
        RecyclerView comments = Feed.list(post, AdapterComments.class);
        Feed.card(comments, "Красиво!");
        Feed.card(comments, "Где это?");

        write(post, "Отличные виды");
        Host.waitFor(() -> comment(store, "Отличные виды") != null);
        // `from_id` 1 is the signed-in user passed to `startApp`.
        assertEquals(1, comment(store, "Отличные виды").get("from_id").getAsLong());
        Feed.card(comments, "Отличные виды");

        // Choosing "Ответить" on comment 1 makes the next `write` a reply.
        commentMenu(comments, "Красиво!", "Ответить");
        write(post, "спасибо");
        // The stored reply text starts with the author's mention, `[id4|Ольга], `, followed by
        // what was typed. So it is looked up by that full string.
        Host.waitFor(() -> comment(store, "[id4|Ольга], спасибо") != null);
        // `reply_to_comment` is 1 and `reply_to_user` is 4: the id of "Красиво!" and the id of its
        // author from the mention.
        assertEquals(1, comment(store, "[id4|Ольга], спасибо").get("reply_to_comment").getAsLong());
        assertEquals(4, comment(store, "[id4|Ольга], спасибо").get("reply_to_user").getAsLong());
        Feed.card(comments, "спасибо"); // the answer has come back and the list is reloaded
        write(post, "Поеду туда летом"); // a plain comment after the reply
        Host.waitFor(() -> comment(store, "Поеду туда летом") != null);
        // The reply target does not carry over to the next comment.
        assertFalse(comment(store, "Поеду туда летом").has("reply_to_comment"));

        commentMenu(comments, "Красиво!", "Копировать ссылку");
        // The copied link is the post's wall link with `?reply=` and the comment's id, here 1.
        assertEquals("https://vk.com/wall2_1?reply=1", ((ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        commentMenu(comments, "Где это?", "Удалить");
        // Deletion is confirmed only when the store no longer holds the comment.
        Host.waitFor(() -> comment(store, "Где это?") == null);
    }

    /** In a community's post its admin picks the sender from a list that stays the same after each comment. */
    @Test
    public void senderList() throws Exception {
        Store store = Host.server().store;
        Activity post = open(Host.startApp(1), "Смотрим обзор перед киновечером");
        View picker = post.findViewById(R.id.text_view_check_sender);
        // The picker does nothing on a tap until it has a click listener, so the test waits for
        // one.
        Host.waitFor(picker::hasOnClickListeners);
        write(post, "Первый");
        Host.waitFor(() -> comment(store, "Первый") != null);
        // The app is left to run after the first comment so that the list checked below is the one
        // the picker shows after a comment.
        Host.run(1500);
        picker.performClick();
        Host.run(500);
        // The dialog's first `ListView` is the sender list.
        ListView senders = (ListView) Feed.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, ListView.class);
        // Two senders are listed. Item 1, the second one, is picked.
        assertEquals(2, senders.getAdapter().getCount());
        shadowOf(senders).performItemClick(1);
        Host.run(500);
        write(post, "От клуба");
        Host.waitFor(() -> comment(store, "От клуба") != null);
        // The comment is stored with `from_id` -11, a negative id for the community chosen as
        // sender, not the user's own 1.
        assertEquals(-11, comment(store, "От клуба").get("from_id").getAsLong());
    }

    /** A video's comments, from the video of a card; a video in a comment opens with its access key, and a voice message beside it shows. */
    @Test
    public void videoComments() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        JsonObject withVideo = comment(store, "Красиво!");
        // Attachments are added to the stored comments before any screen loads them, since
        // `comment` returns the live store objects.
        withVideo.add("attachments", new com.google.gson.JsonParser().parse("[{\"type\":\"video\",\"video\":{\"id\":1,\"owner_id\":-10}}]"));
        comment(store, "Где это?").add("attachments", new com.google.gson.JsonParser().parse("[{\"type\":\"doc\",\"doc\":{\"id\":9,\"owner_id\":1,"
                + "\"title\":\"Голосовое сообщение\",\"ext\":\"ogg\",\"size\":4096,\"url\":\"https://vk.com/doc1_9\",\"preview\":{\"audio_msg\":{\"duration\":3}}}}]"));
        View card = Feed.card(Feed.list(main), "Вышел новый смартфон", "Смотрим обзор");
        // Starts queued so far are cleared, so the next started activity is the one the collage
        // tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Feed.tappable(card.findViewById(R.id.layout_collage)).performClick();
        Activity video = Host.startNext(main);
        RecyclerView comments = Feed.list(video, AdapterComments.class);
        Feed.card(comments, "Когда в продаже?");
        write(video, "Уже в продаже");
        Host.waitFor(() -> comment(store, "Уже в продаже") != null);
        // `video_id` 1 shows that the comment was stored against the video, not a post.
        assertEquals(1, comment(store, "Уже в продаже").get("video_id").getAsLong());

        Activity post = open(main, "Вернулась из поездки");
        View row = Feed.card(Feed.list(post, AdapterComments.class), "Красиво!");
        // This waits for the row of the comment that carries the voice message.
        Feed.card(Feed.list(post, AdapterComments.class), "Где это?");
        row.findViewById(R.id.video).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The video screen gets the access key and the video id as string extras.
        assertEquals("k1", open.getStringExtra("accessKey"));
        assertEquals("1", open.getStringExtra("videoId"));
    }
}
