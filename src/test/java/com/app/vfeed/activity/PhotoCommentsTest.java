/*
 * Follows a feed card's collage into the photo viewer dialog and on to the photo's comment screen,
 * then writes a comment and files a report, checking both in the stub server's store. Writing and
 * finding a comment reuse PostActivityTest's write and comment helpers, so they type and look up
 * comments the same way that test does.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.comments.AdapterComments;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoCommentsTest {
    /** A photo's comments, from the photo viewer of a card: the photo's comments listed, a new one lands on the photo; a report names the photo. */
    @Test
    public void photoComments() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        View card = Feed.card(Feed.list(main), "Вернулась из поездки");
        Feed.tappable(card.findViewById(R.id.layout_collage)).performClick();
        Host.run(500);
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The viewer's comment count loads after the dialog opens, so it is awaited before the
        // comments are opened.
        Host.waitFor(() -> "1".contentEquals(((TextView) viewer.findViewById(R.id.countComments)).getText()));
        viewer.findViewById(R.id.set_comment).performClick();
        Activity photo = Host.startNext(main);
        assertEquals("Фотография", photo.getTitle().toString());
        RecyclerView comments = Feed.list(photo, AdapterComments.class);
        Feed.card(comments, "Какие краски!");

        PostActivityTest.write(photo, "Прекрасный закат");
        Host.waitFor(() -> PostActivityTest.comment(store, "Прекрасный закат") != null);
        JsonObject written = PostActivityTest.comment(store, "Прекрасный закат");
        // The new comment is stored against photo 1 of owner 2, the photo from the card's collage.
        assertEquals(1, written.get("photo_id").getAsLong());
        assertEquals(2, written.get("owner_id").getAsLong());
        // The written comment also appears in the list on screen, not only in the store.
        Feed.card(comments, "Прекрасный закат");

        Host.menu(photo, "Пожаловаться");
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Спам");
        Host.waitFor(() -> store.list("reports").size() == 1);
        // A report chosen as spam is stored with type "photo" and the photo's id, 1.
        JsonObject report = store.list("reports").get(0).getAsJsonObject();
        assertEquals("photo", report.get("type").getAsString());
        assertEquals(1, report.get("item_id").getAsLong());
    }
}
