package com.app.vfeed.section.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /** Videos from the drawer: added, uploaded, an album's videos, a search, and a found video with its comments, liked. */
    @Test
    public void videos() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.video);
        Host.shows(main, "Закат над морем");
        assertEquals(3, MediaScreens.list(main).getAdapter().getItemCount());
        Host.tab(main, "Загруженные");
        assertEquals(1, MediaScreens.list(main).getAdapter().getItemCount());

        Host.tab(main, "Альбомы");
        Host.shows(main, "2 видео");
        MediaScreens.tapRow(main, "Любимое");
        Activity album = Host.startNext(main);
        assertEquals("Любимое", album.getTitle().toString());
        Host.shows(album, "Обзор нового смартфона");
        assertEquals(2, MediaScreens.list(album).getAdapter().getItemCount());
        Host.back(album);

        Host.tab(main, "Добавленные");
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("смартфон", false);
        Host.waitFor(() -> MediaScreens.list(main).getAdapter().getItemCount() == 1);
        MediaScreens.tapRow(main, "Обзор нового смартфона");
        Activity video = Host.startNext(main);
        Host.shows(video, "850 просмотров");
        RecyclerView comments = video.findViewById(R.id.recyclerView);
        Host.waitFor(() -> comments.getAdapter().getItemCount() == 2);
        comments.scrollToPosition(1);
        Host.shows(video, "Когда в продаже?");

        comments.scrollToPosition(0);  // like the video on its own screen: the store has the like on the video
        Host.waitFor(() -> video.findViewById(R.id.layout_like) != null);
        video.findViewById(R.id.layout_like).performClick();
        Host.waitFor(() -> Store.contains(Host.store().byId("videos", 1).getAsJsonArray("likes"), 1));
    }
}
