/*
 * Plays a radio station from the music section and drives the player bar, first in MainActivity
 * and then in the current-playlist screen. MusicHost starts the app, opens pages, reads the bar's
 * "title - artist" text and gives the player, so both screens are checked against one player's
 * state. Each track change is awaited on the bar text, since the next track loads after the tap.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.music.MusicCurrentPlaylistActivity;
import com.app.vfeed.section.music.MusicHost;
import com.app.vfeed.section.music.MusicRadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerBaseActivityTest {

    /** the player bar: floating button, play/pause, next, its menu (change radio), the current playlist screen. */
    @Test
    public void playerBar() throws Exception {
        Activity main = MusicHost.startApp(1);
        MusicRadioFragment radios = (MusicRadioFragment) MusicHost.page(MusicHost.openMusic(main), 0);
        Host.waitFor(() -> Host.screen(main).contains("Русский рок"));
        MusicHost.row(radios.getView().findViewById(R.id.recycler), "Русский рок").performClick();
        // The bar shows the station's first track once it has loaded.
        Host.waitFor(() -> MusicHost.bar(main).equals("Группа крови - Кино"));
        View fab = main.findViewById(R.id.play_oval_button);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The floating button hides once tapped; play_button then pauses, and a second tap plays
        // again, on the same player.
        fab.performClick();
        Host.run(300);
        assertEquals(View.GONE, fab.getVisibility());

        main.findViewById(R.id.play_button).performClick();
        assertFalse(MusicHost.player().isPlaying());
        main.findViewById(R.id.play_button).performClick();
        assertTrue(MusicHost.player().isPlaying());
        // Skip moves to the station's next track, awaited on the bar.
        main.findViewById(R.id.skip_button).performClick();
        Host.waitFor(() -> MusicHost.bar(main).equals("Город золотой - Аквариум"));

        // The current-playlist screen lists the station's tracks and its bar shows the same track
        // as MainActivity's.
        main.findViewById(R.id.player_play_list).performClick();
        Activity current = Host.startNext(main);
        assertEquals(MusicCurrentPlaylistActivity.class, current.getClass());
        Host.run(500);
        assertTrue(Host.screen(current).toString(), Host.screen(current).contains("Летчик"));
        assertEquals("Город золотой - Аквариум", MusicHost.bar(current));

        current.findViewById(R.id.player_dots).performClick();
        // Changing the selection from the dots menu moves to another selection's track and keeps
        // playing.
        Host.popup("Сменить подборку");
        Host.waitFor(() -> MusicHost.bar(current).equals("Утро - Пианист"));
        assertTrue(MusicHost.player().isPlaying());
    }
}
