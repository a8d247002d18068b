/*
 * Plays a track from a playlist reached through the horizontal playlist row of the signed-in "Моя
 * музыка" page. MusicHost starts a fresh app and signs in, the tap on a playlist starts a second
 * activity, and the check ends on that activity's player bar and the last platform player made.
 */
package com.app.vfeed.section.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistActivityTest {

    /** the horizontal playlists (without the favourites list), one opened, one of its tracks played. */
    @Test
    public void openAndPlayPlaylist() throws Exception {
        Activity main = MusicHost.startApp(1);
        MusicUserTracksFragment mine = MusicHost.myMusic(main);
        assertFalse(Host.screen(main).contains("Любимые треки"));
        RecyclerView list = mine.getView().findViewById(R.id.recycler);
        // Adapter position 1 of the page's list holds a nested horizontal list; row() scrolls that
        // inner list until one of its children shows the playlist's title.
        MusicHost.row(Host.find(list.findViewHolderForAdapterPosition(1).itemView, RecyclerView.class), "В дорогу").performClick();
        Activity playlist = Host.startNext(main);
        assertEquals(MusicPlaylistActivity.class, playlist.getClass());
        Host.run(500);
        assertTrue(Host.screen(playlist).toString(), Host.screen(playlist).containsAll(Arrays.asList("В дорогу", "Маяк", "Летчик")));
        MusicHost.row(playlist.findViewById(R.id.recycler), "Маяк").performClick();
        Host.waitFor(() -> MusicHost.bar(playlist).equals("Маяк - Лето"));
        assertTrue(MusicHost.player().isPlaying());
    }
}

