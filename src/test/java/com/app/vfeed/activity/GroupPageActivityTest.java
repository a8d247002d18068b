package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupPageActivityTest {
    /** A community's page from the communities list: header, wall, favourites, link, leave and join. */
    @Test
    public void communityPage() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Pages.drawer(main, R.id.groups);
        Pages.tap(main, "Клуб любителей кино");
        Activity page = Pages.openPage(store, main);
        Pages.shows(page, "Открытая группа");
        assertTrue(Host.screen(page).contains("Обсуждаем фильмы"));

        Pages.menu(page, "Добавить в закладки");
        assertTrue(Store.contains(store.ids("fave_groups", 1), 11));
        Pages.menu(page, "Копировать ссылку");
        assertEquals("https://vk.com/club11", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Pages.tap(page, "Вы подписаны");
        Pages.popup("Отписаться");
        assertFalse(Store.contains(store.ids("user_groups", 1), 11));
        Pages.tap(page, "Вступить");
        Host.waitFor(() -> Store.contains(store.ids("user_groups", 1), 11));
    }
}
