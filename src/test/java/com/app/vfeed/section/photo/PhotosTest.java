package com.app.vfeed.section.photo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /** Photos from the drawer: all photos by year, a photo in the viewer, the albums, an album paged. */
    @Test
    public void ownPhotos() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.photo);
        Host.shows(main, "2025 год");
        RecyclerView all = MediaScreens.list(main);
        Host.waitFor(() -> all.getAdapter().getItemCount() == 23 + 2); // the second page comes as the list nears its end
        MediaScreens.click(all.getChildAt(1).findViewById(R.id.image));
        assertTrue(Host.dialog().contains("1 из 23"));

        Host.tab(main, "Альбомы");
        Host.shows(main, "Фотографии со страницы");
        MediaScreens.tapRow(main, "Байкал");
        Activity album = Host.startNext(main);
        assertEquals("Байкал", album.getTitle().toString());
        RecyclerView photos = MediaScreens.list(album);
        Host.waitFor(() -> photos.getAdapter().getItemCount() == 22);
        MediaScreens.click(photos.getChildAt(0).findViewById(R.id.image));
        assertTrue(Host.dialog().contains("Байкал, кадр 18"));
    }

    /** A user's photos from the user's page: two tabs, the user's photos and albums. */
    @Test
    public void usersPhotos() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.friends);
        Host.tap(main, "Мария Смирнова");
        Activity page = Host.startNext(main);
        Host.tap(page, "2 фотографии");
        Activity photos = Host.startNext(page);
        Host.shows(photos, "2025 год");
        assertFalse(Host.screen(photos).contains("Фото со мной"));
        assertEquals(3, MediaScreens.list(photos).getAdapter().getItemCount());
        Host.tab(photos, "Альбомы");
        Host.shows(photos, "Путешествия");
    }
}
