/*
 * Checks links in a post's text and the custom tab's share action. Vk.com links open the app's own
 * photos or community screens, and any other link goes to the browser. The tab's share broadcast
 * opens a share dialog that can post the link to the wall or start sending it in a message. The
 * test adds its own post to the store, refreshes the feed, and taps each link through `link`.
 */
package com.app.vfeed.browser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.GroupPageActivity;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.section.newsFeed.Feed;
import com.app.vfeed.section.photo.PhotosActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /** Links in a post's text: vk.com ones open the app's screens, another a browser; that link shared to the wall from the tab's menu; the share to a message left at the friend pick closes. */
    @Test
    public void linksInAPost() throws Exception {
        Activity main = Host.startApp(1);
        Store store = Host.store();
        // A post is added with three links in its text: two vk.com links and one other.
        store.list("posts").add(new JsonParser().parse("{\"id\":" + store.nextId("posts") + ",\"owner_id\":1,\"from_id\":1,\"date\":" + Store.now()
                + ",\"text\":\"Фото vk.com/photos1 клуб vk.com/cinema сайт events.example.org/fireworks\"}"));
        // The feed is refreshed so that the new post appears.
        Feed.pull(main);
        TextView text = (TextView) Feed.find(Feed.card(Feed.list(main), "vk.com/photos1"), "vk.com/photos1", TextView.class);

        link(text, "vk.com/photos1");
        Activity photos = Host.startNext(main);
        assertTrue(photos instanceof PhotosActivity);
        assertEquals("1", photos.getIntent().getStringExtra("ownerId"));

        link(text, "vk.com/cinema");
        // The community link's screen starts only some time after the tap, so the test waits until
        // a start is queued.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity club = Host.startNext(main);
        assertTrue(club instanceof GroupPageActivity);
        // The community page gets `ownerId` "-11", a negative id for the community.
        assertEquals("-11", club.getIntent().getStringExtra("ownerId"));
        Host.shows(club, "Обсуждаем фильмы");

        link(text, "events.example.org/fireworks");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://events.example.org/fireworks", browser.getDataString());

        // the custom tab's menu item "Поделиться" sends its broadcast
        Context app = RuntimeEnvironment.getApplication();
        // With `FLAG_NO_CREATE` this returns the broadcast already registered when the tab opened,
        // or null if there is none. Sending it stands in for the tab's "Поделиться" menu item.
        PendingIntent.getBroadcast(app, 0, new Intent(app, ChromeTabActionBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        Host.run(300);
        Activity share = Host.startNext(main);
        assertTrue(share instanceof BrowserDialogActivity);
        View toWall = Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Отправить на стену");
        toWall.performClick();
        Host.run(300);
        NewPostActivity post = (NewPostActivity) Host.startNext(share);
        post.findViewById(R.id.send).performClick();
        Host.waitFor(post::isFinishing);
        // The new wall post is the last in the store's list, and its first attachment is the
        // shared link.
        JsonObject last = store.list("posts").get(store.list("posts").size() - 1).getAsJsonObject();
        assertEquals("http://events.example.org/fireworks", last.getAsJsonArray("attachments").get(0).getAsJsonObject().getAsJsonObject("link").get("url").getAsString());

        // The same broadcast opens a second share screen, this time for a message.
        PendingIntent.getBroadcast(app, 0, new Intent(app, ChromeTabActionBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        Host.run(300);
        Activity again = Host.startNext(main);
        Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Отправить в сообщении").performClick();
        Activity friends = Host.startNext(again);
        // The user backs out of the friend pick without choosing anyone. That empty result is
        // handed back to the share screen, which must then finish.
        Host.back(friends);
        Host.returnResult(again, friends);
        assertTrue("the blank share screen stays open", again.isFinishing());
    }

    /** Taps the link that shows the text, as a finger on its words does. */
    private static void link(TextView view, String shown) {
        // The text is cast to `Spanned`, so a view whose text has no spans fails here.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(shown)) {
                span.onClick(view);
                Host.run(500);
                return;
            }
        // If no span covers that text, the test fails and shows the whole text.
        throw new AssertionError("no link " + shown + " in " + text);
    }
}
