/*
 * Checks the post screen's menu for a post reached from a user's wall. The test opens the author's
 * page from a feed card, opens the post from her wall, then uses two menu items. Copying the link
 * is checked on the clipboard, and a report is checked in the stub server's store.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.vfeed.Host;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostMenuTest {
    /** The post screen's menu, for a post of a user's wall: its link is wall..., and a report names the wall's owner. */
    @Test
    public void copyLinkAndReport() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // Tapping the author's name on the card opens her page, not the post.
        Feed.tap(Feed.card(Feed.list(main), "Новые фотографии из парка"), "Ольга Новикова");
        Activity page = Host.startNext(main);
        Feed.tap(Feed.card(Feed.list(page), "Новые фотографии из парка"), "Новые фотографии из парка");
        Activity post = Host.startNext(page);
        Host.shows(post, "Новые фотографии из парка");

        Host.menu(post, "Копировать ссылку");
        // The link is `wall` + owner id + `_` + post id, here owner 4 and post 5.
        assertEquals("https://vk.com/wall4_5", ((ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Host.menu(post, "Пожаловаться");
        // The report's reason is picked from the dialog that opens last.
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Спам");
        Host.waitFor(() -> store.list("reports").size() == 1);
        JsonObject report = store.list("reports").get(0).getAsJsonObject();
        // The report names the wall's owner, 4, and the post, 5.
        assertEquals(4, report.get("owner_id").getAsLong());
        assertEquals(5, report.get("item_id").getAsLong());
    }
}
