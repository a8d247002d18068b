/*
 * Adds an unseen notification to the store for user 1, opens the replies screen from the drawer
 * and finds two cards built from the store. It then waits until that user's notification list in
 * the store is empty, which shows that opening the screen marked them viewed.
 */
package com.app.vfeed.section.reply;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.newsFeed.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReplyFragmentTest {
    /** The drawer's replies: the notifications computed from the store; opening them marks them viewed. */
    @Test
    public void replies() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        store.ids("notifications", 1).add("like_post:6");
        Host.drawer(main, R.id.reply);
        RecyclerView list = Feed.list(main, ReplyAdapter.class);
        Feed.card(list, "Вашу фотографию");
        Feed.card(list, "Отличное начало");
        Host.waitFor(() -> store.ids("notifications", 1).size() == 0);
    }
}
