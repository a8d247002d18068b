package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupPageActivityTest {
    /** A community's page from the communities list: header, wall, favourites, link, leave and join, a failed join too. */
    @Test
    public void communityPage() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.groups);
        Host.tap(main, "Клуб любителей кино");
        Activity page = Pages.openPage(store, main);
        Host.shows(page, "Открытая группа");
        assertTrue(Host.screen(page).contains("Обсуждаем фильмы"));

        Host.menu(page, "Добавить в закладки");
        Host.waitFor(() -> Store.contains(store.ids("fave_groups", 1), 11));
        Host.menu(page, "Копировать ссылку");
        assertEquals("https://vk.com/club11", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Host.tap(page, "Вы подписаны");
        Host.popup("Отписаться");
        Host.waitFor(() -> !Store.contains(store.ids("user_groups", 1), 11));
        // a join that fails closes the progress dialog and can be tapped again; too many requests sends it again by itself
        Host.fail("groups.join", 10);
        Host.tap(page, "Вступить");
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Store.contains(store.ids("user_groups", 1), 11));
        Host.fail("groups.join", 6);
        Host.tap(page, "Вступить");
        // the looper's clock moves a second a turn, for the retry's delay
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Store.contains(store.ids("user_groups", 1), 11);
        });
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Joining a closed community sends a request, the caller no member; opened again, the page offers no join. */
    @Test
    public void closedCommunity() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.byId("groups", 11).addProperty("is_closed", 1);
        Host.drawer(main, R.id.groups);
        Host.tap(main, "Клуб любителей кино");
        Activity page = Pages.openPage(store, main);
        Host.tap(page, "Вы подписаны");
        Host.popup("Отписаться");
        Host.tap(page, "Вступить");
        Host.waitFor(() -> Store.contains(store.byId("groups", 11).getAsJsonArray("requests"), 1));
        assertFalse(Store.contains(store.ids("user_groups", 1), 11));
        // the button says the request went and takes no second one
        Host.shows(page, "Заявка отправлена");
        assertFalse(Host.text(page.getWindow().getDecorView(), "Заявка отправлена").performClick());
        Host.back(page);
        Host.tap(main, "Клуб любителей кино");
        Activity again = Pages.openPage(store, main);
        Host.shows(again, "Закрытая группа");
        assertFalse(Host.screen(again).contains("Вступить"));
    }

    /** An event from the invitations: joined, then "maybe", which its page shows again when opened anew. */
    @Test
    public void eventMaybe() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.groups);
        Host.tab(main, "1 приглашение");
        Host.tap(main, "Городские события");
        Activity page = Pages.openPage(store, main);
        Host.tap(page, "Присоединиться");
        Host.tap(page, "Вы пойдете");
        Host.popup("Возможно буду");
        Host.back(page);
        Host.tap(main, "Городские события");
        Host.shows(Pages.openPage(store, main), "Возможно, пойдете");
    }
}
