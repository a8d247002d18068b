package com.app.vfeed.section.friends;

import android.app.Activity;
import android.content.Intent;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentFriendsPagerTest {
    /** Friends from the drawer: all, online, requests (one with the text it was sent with) accepted and declined. */
    @Test
    public void ownFriends() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.ids("friend_requests", 1).add(6);
        Host.drawer(main, R.id.friends);
        Host.shows(main, "Алексей Кузнецов");
        Host.tab(main, "2 онлайн");
        Host.tab(main, "2 заявки");
        Host.shows(main, "Привет! Мы вместе учились в Твери");
        Host.tap(main, "Добавить");
        Host.waitFor(() -> Store.contains(store.ids("friends", 1), 5) && "Добавлен".equals(ShadowToast.getTextOfLatestToast())); // its row goes with the answer
        Host.tap(main, "Скрыть");
        Host.waitFor(() -> !Store.contains(store.ids("friend_requests", 1), 6));
        assertFalse(Store.contains(store.ids("friends", 1), 6));
    }

    /** A user's friends from the counter on the user's page. */
    @Test
    public void usersFriends() throws Exception {
        Activity main = Host.startApp(1);
        Host.tap(main, "Ольга Новикова");
        Activity page = Host.startNext(main);
        Host.tap(page, "друга");
        Activity friends = Host.startNext(page);
        Host.shows(friends, "Иван Петров");
        assertTrue(Host.screen(friends).contains("Мария Смирнова"));
        assertFalse(Host.screen(friends).contains("Алексей Кузнецов"));
    }

    /** Followers from the counter on the own page. */
    @Test
    public void followers() throws Exception {
        Activity main = Host.startApp(1);
        Activity page = Pages.ownPage(main);
        Host.tap(page, "подписчик");
        Activity followers = Host.startNext(page);
        Host.shows(followers, "Дмитрий Соколов");
    }

    /** The friend picker, started as the app's callers start it, returns the chosen friend. */
    @Test
    public void picker() throws Exception {
        Activity main = Host.startApp(1);
        ActivityController<ActivityFriendsAttach> controller = Robolectric.buildActivity(ActivityFriendsAttach.class, new Intent(main, ActivityFriendsAttach.class)).setup();
        Activity picker = controller.get();
        Host.tap(picker, "Мария Смирнова");
        assertTrue(picker.isFinishing());
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("userId"));
        controller.pause().stop().destroy();
    }
}
