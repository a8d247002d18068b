/*
 * Robolectric tests that drive the communities screens through the Host helpers. Each test starts
 * the app signed in as user 1 and moves by drawer, tab and tap. It then checks either the screen
 * or the stub server's Store. After a tap, Store checks go through Host.waitFor with a condition
 * rather than a plain assert, so the result does not depend on the request having been answered
 * already.
 */
package com.app.vfeed.section.communities;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsPagerFragmentTest {
    /** Communities from the drawer: all, the one invitation (one row) accepted, then events; search. */
    @Test
    public void ownCommunities() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.groups);
        Host.shows(main, "Клуб любителей кино");
        Host.tab(main, "1 приглашение");
        Host.shows(main, "Пригласил Мария Смирнова");
        // The invitations tab holds one invitation, so its inviter line must appear exactly once;
        // a count of two would mean the row is drawn twice.
        assertEquals(1, java.util.Collections.frequency(Host.screen(main), "Пригласил Мария Смирнова"));
        Host.tap(main, "Вступить");
        // Accepting is checked on the server side: community 12 must join user 1's user_groups
        // list.
        Host.waitFor(() -> Store.contains(store.ids("user_groups", 1), 12));
        Host.shows(main, "1 встреча");
        Host.tab(main, "3 сообщества");

        // The toolbar's search item is looked up only after it exists in the menu of the page now
        // showing.
        Host.waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        Host.run(500);
        // The item is fetched from the toolbar again after expanding and running the looper for
        // 500 ms, and the query goes to that item's action view.
        search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery("кино", false);
        // With the query "кино", one name must stay and another must go; both conditions together
        // show filtering rather than an emptied list.
        Host.waitFor(() -> !Host.screen(main).contains("Новости технологий") && Host.screen(main).contains("Клуб любителей кино"));
    }

    /** An invitation declined. */
    @Test
    public void declineInvite() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.groups);
        Host.tab(main, "1 приглашение");
        Host.tap(main, "Отклонить");
        Host.waitFor(() -> store.ids("group_invites", 1).size() == 0);
        // Declining clears user 1's group_invites and must not add community 12 to user_groups.
        assertFalse(Store.contains(store.ids("user_groups", 1), 12));
    }

    /** A user's communities from the counter on the user's page. */
    @Test
    public void usersCommunities() throws Exception {
        Activity main = Host.startApp(1);
        Host.tap(main, "Ольга Новикова");
        Activity page = Host.startNext(main);
        Host.tap(page, "группа");
        Activity groups = Host.startNext(page);
        Host.shows(groups, "Клуб любителей кино");
        assertFalse(Host.screen(groups).contains("Новости технологий"));
    }
}
