/*
 * Follows the radio page of the music pager into the genre list. The top radios show without the
 * genre radios, and the "Жанры" row starts the genre activity. That activity's list must hold each
 * genre and its radios but no "Все" row, and tapping one radio must start playback shown in that
 * activity's player bar.
 */
package com.app.vfeed.section.music;

import android.app.Activity;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioGenreListActivityTest {

    /** the top radios, the genres with their radios (not the "all" genre), one radio played. */
    @Test
    public void genresAndRadio() throws Exception {
        Activity main = MusicHost.startApp(1);
        MusicRadioFragment radios = (MusicRadioFragment) MusicHost.page(MusicHost.openMusic(main), 0);
        Host.waitFor(() -> Host.screen(main).containsAll(Arrays.asList("Русский рок", "Flow", "Жанры", "Хиты дня")));
        // A genre's radio must not be on the top page before the genre list is opened.
        assertFalse(Host.screen(main).contains("Классика рока"));
        MusicHost.row(radios.getView().findViewById(R.id.recycler), "Жанры").performClick();
        Activity genres = Host.startNext(main);
        assertEquals(RadioGenreListActivity.class, genres.getClass());
        View list = genres.findViewById(R.id.recycler);
        Host.waitFor(() -> MusicHost.rowOrNull(list, "Классика рока") != null);
        for (String shown : new String[]{"Поп", "Хиты дня", "Поп-новинки", "Рок", "Русский рок", "Джаз", "Джаз-вечер"})
            assertTrue(shown, MusicHost.rowOrNull(list, shown) != null);
        // rowOrNull scans every adapter position, so null here means no row anywhere shows that
        // genre.
        assertNull(MusicHost.rowOrNull(list, "Все"));
        MusicHost.row(list, "Классика рока").performClick();
        Host.waitFor(() -> MusicHost.bar(genres).equals("Осень - ДДТ"));
        assertTrue(MusicHost.player().isPlaying());
    }
}
