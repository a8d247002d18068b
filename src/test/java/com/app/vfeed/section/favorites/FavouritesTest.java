/*
 * One test of the bookmarks section. It counts the recycler adapter's items on each media tab. It
 * then removes one entry on the people tab and one on the links tab through each row's remove
 * view. Each removal is confirmed in the store, and the second one also on screen.
 */
package com.app.vfeed.section.favorites;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /** Bookmarks from the drawer: what the user liked (posts, photos, videos), people and links; a person and a link removed. */
    @Test
    public void favourites() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.liked);
        Host.shows(main, "Иван, с днём рождения!");
        // The tabs' counts are 3 on the first tab, then 2 photos and 2 videos.
        assertEquals(3, MediaScreens.list(main).getAdapter().getItemCount());
        Host.tab(main, "Фотографии");
        assertEquals(2, MediaScreens.list(main).getAdapter().getItemCount());
        Host.tab(main, "Видео");
        MediaScreens.row(main, "Трейлер недели");
        assertEquals(2, MediaScreens.list(main).getAdapter().getItemCount());

        Host.tab(main, "Люди");
        MediaScreens.click(MediaScreens.row(main, "Мария Смирнова").findViewById(R.id.user_remove));
        // Removing the person takes user 2 out of user 1's fave_users list.
        Host.waitFor(() -> !Store.contains(store.ids("fave_users", 1), 2));

        Host.tab(main, "Ссылки");
        MediaScreens.click(MediaScreens.row(main, "Клуб любителей кино").findViewById(R.id.user_remove));
        // Once one link is removed, exactly one entry stays in fave_links, and it must be the
        // other link, both in the store and on screen.
        Host.waitFor(() -> store.ids("fave_links", 1).size() == 1);
        assertEquals("Городские события", store.ids("fave_links", 1).get(0).getAsJsonObject().get("title").getAsString());
        Host.shows(main, "Городские события");
    }
}
