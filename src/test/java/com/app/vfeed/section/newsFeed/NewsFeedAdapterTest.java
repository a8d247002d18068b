/*
 * Drives news feed and wall cards through Feed and checks each action against the stub server's
 * store. Every test takes the store from Host.server() before Host.startApp, as MusicHost.startApp
 * also does. It then reads posts, likes, votes, reports and the user's ignored and banned lists
 * out of that store, with stored() or the store's own lookups. Where a test edits the store first,
 * Feed.pull reloads the list so the cards are built from the edited data.
 */
package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;
import com.app.vfeed.section.settings.SettingsShared;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedAdapterTest {
    /**
     * Finds an entry of the named list by both owner_id and id; it returns null when none matches,
     * which the delete checks rely on.
     */
    static JsonObject stored(Store store, String list, long owner, long id) {
        for (JsonElement e : store.list(list))
            if (e.getAsJsonObject().get("owner_id").getAsLong() == owner && e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    static void menu(View card, String item) {
        card.findViewById(R.id.menu_button_layout).performClick();
        // Host.popup picks the item with that text from the menu the button opened.
        Host.popup(item);
    }

    /** Like and unlike from the card: count, colour, and the store. */
    @Test
    public void like() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // Feed.list waits until the feed holds items, then card() scrolls to the post, which the
        // store keeps as owner 4, id 5.
        View card = Feed.card(Feed.list(main), "Новые фотографии из парка");
        TextView count = card.findViewById(R.id.countLikes);
        assertEquals("1", count.getText().toString());
        card.findViewById(R.id.layout_like).performClick();
        // Account 1 started the app, so its id must enter the post's likes array once the like
        // reaches the server.
        Host.waitFor(() -> Store.contains(stored(store, "posts", 4, 5).getAsJsonArray("likes"), 1));
        // The count on the card goes from 1 to 2 and takes the like colour; the unlike below must
        // undo both.
        assertEquals("2", count.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.like), count.getCurrentTextColor());
        card.findViewById(R.id.layout_like).performClick();
        Host.waitFor(() -> !Store.contains(stored(store, "posts", 4, 5).getAsJsonArray("likes"), 1));
        assertEquals("1", count.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.like_count_text_color), count.getCurrentTextColor());
    }

    /** The card menu in the feed: copy link, not interesting, hide the source. */
    @Test
    public void feedCardMenu() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        RecyclerView list = Feed.list(main);
        menu(Feed.card(list, "Кто идёт на футбол"), "Копировать ссылку");
        // The copied text is built from the post's owner 3 and id 3.
        assertEquals("https://vk.com/wall3_3", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // The count is taken before the card is marked, so exactly one card must leave the
        // adapter.
        int cards = list.getAdapter().getItemCount();
        menu(Feed.card(list, "Кто идёт на футбол"), "Это не интересно");
        // User 1's ignored list must mention "3_3", the post's owner and id.
        Host.waitFor(() -> store.ids("newsfeed_ignored", 1).toString().contains("3_3"));
        assertEquals(cards - 1, list.getAdapter().getItemCount());
        menu(Feed.card(list, "Смотрим обзор перед киновечером"), "Скрыть новости источника");
        Host.waitFor(() -> Store.contains(store.ids("newsfeed_banned", 1), -11));
    }

    /** The card menu on the own wall: pin, delete. */
    @Test
    public void wallCardMenu() throws Exception {
        Store store = Host.server().store;
        // Pages.ownPage opens account 1's own wall, whose posts the store keeps under owner 1.
        Activity page = Pages.ownPage(Host.startApp(1));
        RecyclerView list = Feed.list(page);
        menu(Feed.card(list, "Первая запись на моей стене"), "Закрепить");
        // Pinning counts as done once the stored post has an is_pinned field.
        Host.waitFor(() -> stored(store, "posts", 1, 6).has("is_pinned"));
        menu(Feed.card(list, "Иван, с днём рождения!"), "Удалить");
        // A deleted post leaves the store, so stored() returns null for it.
        Host.waitFor(() -> stored(store, "posts", 1, 9) == null);
        // the card next to it, deleted in turn, goes too (its menu refers to its new place in the list)
        menu(Feed.card(list, "Первая запись на моей стене"), "Удалить");
        Host.waitFor(() -> stored(store, "posts", 1, 6) == null);
        // Beyond the store, the wall itself must stop showing the deleted post's text.
        Host.waitFor(() -> !Pages.scrolled(page, R.id.recyclerView).contains("Первая запись на моей стене"));
    }

    /** Report a post on another user's wall (its cards have no source id). */
    @Test
    public void reportOnUserWall() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // Tapping the author's name on the feed card starts that user's page, which Host.startNext
        // then returns.
        Feed.tap(Feed.card(Feed.list(main), "Новые фотографии из парка"), "Ольга Новикова");
        Activity page = Host.startNext(main);
        menu(Feed.card(Feed.list(page), "Новые фотографии из парка"), "Пожаловаться");
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Спам");
        Host.waitFor(() -> store.list("reports").size() == 1);
        JsonObject report = store.list("reports").get(0).getAsJsonObject();
        // The single report must point at the post that was tapped: owner 4 and item 5.
        assertEquals(4, report.get("owner_id").getAsLong());
        assertEquals(5, report.get("item_id").getAsLong());
    }

    /** Vote in a poll and take the vote back. */
    @Test
    public void poll() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        RecyclerView list = Feed.list(main);
        // The first answer is held as the store's own object, so each wait below reads its voters
        // array afresh.
        JsonObject answer = stored(store, "posts", -11, 4).getAsJsonArray("attachments").get(0).getAsJsonObject()
                .getAsJsonObject("poll").getAsJsonArray("answers").get(0).getAsJsonObject();
        Feed.tap(Feed.card(list, "Какой фильм смотрим"), "Комедию");
        Host.waitFor(() -> Store.contains(answer.getAsJsonArray("voters"), 1));
        // A second tap on the same answer takes the vote back, so user 1 must leave the voters.
        Feed.tap(Feed.card(list, "Какой фильм смотрим"), "Комедию");
        Host.waitFor(() -> !Store.contains(answer.getAsJsonArray("voters"), 1));
    }

    /** A restricted video of a card is not opened. */
    @Test
    public void restrictedVideo() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // The store's video is marked restricted, and the pull rebuilds the cards from it.
        stored(store, "videos", -10, 1).addProperty("content_restricted", 1);
        Feed.pull(main);
        // The third argument skips any card that also shows "Смотрим обзор", so the card found is
        // a different one.
        View card = Feed.card(Feed.list(main), "Вышел новый смартфон", "Смотрим обзор");
        // Cleared so that the null check below sees only what the tap on the collage would start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The tap goes to the first shown view inside the collage that has a click listener.
        Feed.tappable(card.findViewById(R.id.layout_collage)).performClick();
        Host.run(500);
        assertEquals("Видео недоступно", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A document row opens its own URL (the card also holds a GIF). */
    @Test
    public void documentRow() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // Two documents replace the post's attachments. The second one, owner 3 and id 1, is the
        // row tapped, and its URL must be the one opened.
        stored(store, "posts", 3, 3).add("attachments", new com.google.gson.JsonParser().parse(
                "[{\"type\":\"doc\",\"doc\":{\"id\":2,\"owner_id\":-12}},{\"type\":\"doc\",\"doc\":{\"id\":1,\"owner_id\":3}}]"));
        Feed.pull(main);
        Feed.tap(Feed.card(Feed.list(main), "Кто идёт на футбол"), "Расписание матчей.pdf");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pp.userapi.com/doc3_1/doc.pdf", view.getDataString());
    }

    /** With the in-app browser off, a wiki page row opens its URL in the browser. */
    @Test
    public void pageRowInBrowser() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        SettingsShared.setBrowserInsideApp(false);  // as the switch of the app's settings stores it
        stored(store, "posts", 3, 3).add("attachments", new com.google.gson.JsonParser().parse(
                "[{\"type\":\"page\",\"page\":{\"id\":1,\"owner_id\":3,\"title\":\"Правила игры\",\"view_url\":\"https://m.vk.com/page3_1\"}}]"));
        Feed.pull(main);
        // The row is found by the page's title; with the setting off, the intent must carry the
        // page's view_url as its data.
        Feed.tap(Feed.card(Feed.list(main), "Кто идёт на футбол"), "Правила игры");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://m.vk.com/page3_1", view.getDataString());
    }

    /** The page header's message button writes to the page's owner, not to the first card's author. */
    @Test
    public void pageMessageButton() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        // A post on owner 4's wall written by user 5, so the wall holds a card whose author is not
        // the page's owner.
        JsonObject p = new JsonObject();
        p.addProperty("id", 300);
        p.addProperty("owner_id", 4);
        p.addProperty("from_id", 5);
        p.addProperty("date", Store.now());
        p.addProperty("text", "Привет от Дмитрия");
        store.list("posts").add(p);
        Feed.tap(Feed.card(Feed.list(main), "Новые фотографии из парка"), "Ольга Новикова");
        Activity page = Host.startNext(main);
        RecyclerView wall = Feed.list(page);
        // Scrolling to the new post loads it; scrolling back to 0 shows the page header with the
        // message button.
        Feed.card(wall, "Привет от Дмитрия");
        wall.scrollToPosition(0);
        Host.run(300);
        page.findViewById(R.id.message_button_text).performClick();
        Intent message = shadowOf(page).getNextStartedActivity();
        // The started activity is looked for on the page first, then on the application.
        if (message == null) message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The extras must name owner 4, as a string, not author 5.
        assertEquals("4", message.getStringExtra("userID"));
        assertEquals("Ольга Новикова", message.getStringExtra("name"));
    }

    /** A repost written by a community carries the community's id as its author. */
    @Test
    public void repostByCommunity() throws Exception {
        Activity main = Host.startApp(1);
        Feed.tap(Feed.card(Feed.list(main), "Смотрим обзор перед киновечером"), "Смотрим обзор перед киновечером");
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The serialized card's repost author must be the community id -10, negative as the store
        // keeps it.
        assertEquals("-10", ((com.app.vfeed.model.FeedCard) post.getSerializableExtra("feedCard")).getFromIdRePost());
    }
}
