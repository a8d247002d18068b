/*
 * Checks the free-account limits of the music player, with MusicHost driving the app's clock. A
 * favourite track stops after thirty seconds and the next one plays, with a subscription offer.
 * Radio skips are refused after six.
 */
package com.app.vfeed.section.music.deezer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.music.MusicHost;
import com.app.vfeed.section.music.MusicRadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeezerHelperTest {

    /** a free account hears 30 seconds of a track, then the next one, and is offered the subscription page. */
    @Test
    public void freeAccountHearsThirtySecondsAndIsOfferedToBuy() throws Exception {
        Activity main = MusicHost.startApp(1);
        RecyclerView list = MusicHost.myMusic(main).getView().findViewById(R.id.recycler);
        MusicHost.row(list, "Осень").performClick();
        Host.waitFor(() -> MusicHost.bar(main).equals("Осень - ДДТ"));
        // 29000 ms is just under the limit, so the bar must still show the same track; the next
        // 1000 ms brings the total to 30000 ms.
        MusicHost.advance(29000);
        assertEquals("Осень - ДДТ", MusicHost.bar(main));
        MusicHost.advance(1000);
        Host.waitFor(() -> MusicHost.bar(main).equals("Город золотой - Аквариум"));
        Host.waitFor(() -> Host.dialog().contains("В бесплатном режиме прослушивание конкретного трека ограничено 30 секундами."));
        assertTrue(Host.dialog().contains("Оформить подписку"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buy_it_button).performClick();
        // The buy button must start an activity from main whose data is the subscription page's
        // address.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.garlemex.com/?app_id=YOUR_DEEZER_APP_ID", page.getDataString());
    }

    /** A free account may skip six radio tracks an hour; the seventh skip shows the limit instead. */
    @Test
    public void freeAccountSkipsAreLimited() throws Exception {
        Activity main = MusicHost.startApp(1);
        MusicRadioFragment radios = (MusicRadioFragment) MusicHost.page(MusicHost.openMusic(main), 0);
        Host.waitFor(() -> Host.screen(main).contains("Русский рок"));
        MusicHost.row(radios.getView().findViewById(R.id.recycler), "Русский рок").performClick();
        // MusicHost records every platform player made, so a non-null player that is playing means
        // the radio has started.
        Host.waitFor(() -> MusicHost.player() != null && MusicHost.player().isPlaying());
        for (int i = 0; i < 6; i++) {
            // A skip counts as done once a new player object plays, so the one before is kept on
            // each pass; the six passes use up the allowed skips.
            MediaPlayer before = MusicHost.player();
            main.findViewById(R.id.skip_button).performClick();
            Host.waitFor(() -> MusicHost.player() != before && MusicHost.player().isPlaying());
        }
        Host.waitFor(() -> MusicHost.bar(main).equals("Город золотой - Аквариум"));
        // No limit dialog may show after the six allowed skips.
        assertTrue(Host.dialog().isEmpty());
        main.findViewById(R.id.skip_button).performClick();
        // A fixed run is used instead of a wait, since the bar must stay on the same track after
        // the seventh skip is refused.
        Host.run(300);
        assertTrue(Host.dialog().contains("В бесплатном режиме количество переключаемых треков ограничено и выполняется через некоторое время."));
        assertEquals("Город золотой - Аквариум", MusicHost.bar(main));
    }
}

