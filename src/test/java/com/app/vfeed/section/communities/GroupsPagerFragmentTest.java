package com.app.vfeed.section.communities;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsPagerFragmentTest {
    /** Communities from the drawer: all, an invitation accepted, then events; search. */
    @Test
    public void ownCommunities() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Pages.drawer(main, R.id.groups);
        Pages.shows(main, "Клуб любителей кино");
        Pages.tab(main, "1 приглашение");
        Pages.tap(main, "Вступить");
        Host.waitFor(() -> Store.contains(store.ids("user_groups", 1), 12));
        Pages.shows(main, "1 встреча");
        Pages.tab(main, "3 сообщества");

        Host.waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        Host.run(500);
        search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery("кино", false);
        Host.waitFor(() -> !Host.screen(main).contains("Новости технологий"));
        assertTrue(Host.screen(main).contains("Клуб любителей кино"));
    }

    /** An invitation declined. */
    @Test
    public void declineInvite() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Pages.drawer(main, R.id.groups);
        Pages.tab(main, "1 приглашение");
        Pages.tap(main, "Отклонить");
        Host.waitFor(() -> store.ids("group_invites", 1).size() == 0);
        assertFalse(Store.contains(store.ids("user_groups", 1), 12));
    }

    /** A user's subscriptions from the counter on the page of a friend who follows only public pages. */
    @Test
    public void subscriptions() throws Exception {
        Activity main = Host.startApp(1);
        Pages.drawer(main, R.id.friends);
        Pages.tap(main, "Алексей Кузнецов");
        Activity page = Host.startNext(main);
        Pages.tap(page, "подписка");
        Activity groups = Host.startNext(page);
        Pages.shows(groups, "Новости технологий");
    }

    /** A user's communities from the counter on the user's page. */
    @Test
    public void usersCommunities() throws Exception {
        Activity main = Host.startApp(1);
        Pages.tap(main, "Ольга Новикова");
        Activity page = Host.startNext(main);
        Pages.tap(page, "группа");
        Activity groups = Host.startNext(page);
        Pages.shows(groups, "Клуб любителей кино");
        assertFalse(Host.screen(groups).contains("Новости технологий"));
    }
}
