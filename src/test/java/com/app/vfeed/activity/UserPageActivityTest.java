package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {
    /** Another user's page from a post's author: header, favourites, block, link, friend button (failed requests too), message. */
    @Test
    public void anotherPage() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.tap(main, "Ольга Новикова");
        Activity page = Pages.openPage(store, main);
        Host.shows(page, "У Вас в друзьях");
        assertTrue(Host.screen(page).contains("online"));

        Host.menu(page, "Добавить в закладки");
        Host.waitFor(() -> Store.contains(store.ids("fave_users", 1), 4));
        Host.menu(page, "Заблокировать");
        Host.waitFor(() -> Store.contains(store.ids("banned", 1), 4));
        Host.menu(page, "Разблокировать");
        Host.waitFor(() -> !Store.contains(store.ids("banned", 1), 4));
        Host.menu(page, "Копировать ссылку");
        assertEquals("https://vk.com/id4", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // hidden news are offered back by name
        Host.tap(page, "У Вас в друзьях");
        Host.popup("Скрыть новости Ольга");
        Host.waitFor(() -> Store.contains(store.ids("newsfeed_banned", 1), 4));
        Host.tap(page, "У Вас в друзьях");
        Host.popup("Показывать новости Ольга");
        Host.waitFor(() -> !Store.contains(store.ids("newsfeed_banned", 1), 4));

        // a request that fails closes its progress dialog; the friend request's alert stays to send again
        Host.fail("friends.delete", 10);
        Host.tap(page, "У Вас в друзьях");
        Host.popup("Удалить из друзей");
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Store.contains(store.ids("friends", 1), 4));
        Host.tap(page, "У Вас в друзьях");
        Host.popup("Удалить из друзей");
        Host.waitFor(() -> !Store.contains(store.ids("friends", 1), 4));
        Host.fail("friends.add", 10);
        Host.tap(page, "Добавить в друзья");
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.button_ok_alert).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.button_ok_alert).performClick();
        // she follows him since he removed her, so his request makes them friends again
        Host.waitFor(() -> Store.contains(store.ids("friends", 1), 4));
        Host.tap(page, "У Вас в друзьях");
        Host.popup("Удалить из друзей");
        Host.waitFor(() -> !Store.contains(store.ids("friends", 1), 4));

        Host.tap(page, "Сообщение");
        assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith("MessengerActivity"));
    }

    /** The page of a user who has the caller on her black list: its message button takes no tap. */
    @Test
    public void blacklistedByUser() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.ids("banned", 4).add(1);
        Host.tap(main, "Ольга Новикова");
        Activity page = Pages.openPage(store, main);
        Host.shows(page, "Сообщение");
        assertFalse(Host.text(page.getWindow().getDecorView(), "Сообщение").performClick());
    }

    /** The own wall: its posts, the switch to own posts, and the next page as it scrolls. */
    @Test
    public void ownWall() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        for (int i = 1; i <= 25; i++) {
            com.google.gson.JsonObject post = new com.google.gson.JsonObject();
            post.addProperty("id", 100 + i);
            post.addProperty("owner_id", 1);
            post.addProperty("from_id", 2);
            post.addProperty("date", 1700000000 + i);
            post.addProperty("text", "Старая запись " + i);
            store.list("posts").add(post);
        }
        Activity page = Pages.ownPage(main);
        Host.shows(page, "На связи");
        java.util.Set<String> all = Pages.scrolled(page, R.id.recyclerView);
        assertTrue(all.contains("Иван, с днём рождения!"));
        assertTrue(all.toString(), all.contains("Старая запись 1"));
        // the next page starts right after the first: no post of the wall is skipped
        for (int i = 1; i <= 25; i++) assertTrue(all.toString(), all.contains("Старая запись " + i));
        Pages.scrollTo(page, R.id.recyclerView, "Мои записи");
        Host.tab(page, "Мои записи");
        // the own posts come in place of all of them, as the server answers
        Host.waitFor(() -> !Pages.scrolled(page, R.id.recyclerView).contains("Иван, с днём рождения!"));
        java.util.Set<String> own = Pages.scrolled(page, R.id.recyclerView);
        assertTrue(own.contains("Первая запись на моей стене"));
        assertFalse(own.contains("Иван, с днём рождения!"));
    }
}
