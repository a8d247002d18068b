/*
 * Two tests of settings lists built from id sets in the store. Each adds two ids for user 1 after
 * the app starts, opens the list, removes one row through its remove icon, and checks that only
 * that id left the store's set while the other stayed. The news filter holds a user id and a
 * negative id, the black list two user ids.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewsFilterActivityTest {

    /** The news filter lists the hidden sources; one is shown again in the feed. */
    @Test
    public void newsFilterUnbansOne() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.ids("newsfeed_banned", 1).add(4);
        store.ids("newsfeed_banned", 1).add(-12);
        Activity account = Settings.open(main, R.id.settings_account);
        Settings.click(account, R.id.news_filter);
        Activity filter = Host.startNext(account);
        Host.shows(filter, "Городские события");
        Settings.remove(filter, "Ольга Новикова");
        // Waited for because the removal reaches the store some time after the tap; only then is
        // the other id checked as still present.
        Host.waitFor(() -> !Store.contains(store.ids("newsfeed_banned", 1), 4));
        assertTrue(Store.contains(store.ids("newsfeed_banned", 1), -12));
        assertFalse(Host.screen(filter).contains("Ольга Новикова"));
    }

    /** The black list lists the blocked users; one is unblocked. */
    @Test
    public void blackListUnblocksOne() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.ids("banned", 1).add(5);
        store.ids("banned", 1).add(6);
        Activity list = Settings.open(main, R.id.settings_black_list);
        Host.shows(list, "Анна Морозова");
        Settings.remove(list, "Дмитрий Соколов");
        Settings.toast("Пользователь разбанен");
        // The toast was waited for first, so by now the store is expected to have dropped id 5.
        assertFalse(Store.contains(store.ids("banned", 1), 5));
        assertTrue(Store.contains(store.ids("banned", 1), 6));
    }
}
