/*
 * Covers the signed-in "Моя музыка" page. One test walks the sign-in from the prompt to the kept
 * session; the other drives search, like, playback, unlike and delete, and reads each change back
 * from the stub server's store for music user 501 through MusicHost. Both start from
 * MusicHost.startApp, so no session or cached list carries over between them.
 */
package com.app.vfeed.section.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicUserTracksFragmentTest {

    /** "Моя музыка" asks to sign in; after the sign-in page the favourites show and the session is kept. */
    @Test
    public void signInShowsFavouritesAndKeepsSession() throws Exception {
        Activity main = MusicHost.startApp(1);
        MusicUserTracksFragment mine = (MusicUserTracksFragment) MusicHost.page(MusicHost.openMusic(main), 1);
        assertTrue(Host.screen(main).contains("Войдите в аккаунт Deezer, чтобы слушать свою музыку, плейлисты и FLOW"));
        mine.getView().findViewById(R.id.start_button).performClick();
        MusicHost.signIn(501);
        // the tracks show first, the playlists once they come
        Host.waitFor(() -> Host.screen(main).containsAll(Arrays.asList("Плейлисты", "В дорогу", "Для работы", "Осень", "ДДТ", "Город золотой")));
        // Restoring from the session store succeeds only if the sign-in saved a session.
        assertTrue(new SessionStore().restore(new DeezerConnect(DisplayMetrics.getContext(), "YOUR_DEEZER_APP_ID"), DisplayMetrics.getContext()));
    }

    /** my tracks: search (mine first, then the service's), like a found one, play one, unlike it, delete one. */
    @Test
    public void myTracks() throws Exception {
        Activity main = MusicHost.startApp(1);
        RecyclerView list = MusicHost.myMusic(main).getView().findViewById(R.id.recycler);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false sets the query without submitting it, so the list is filtered as the text
        // changes.
        search.setQuery("ддт", false);
        Host.waitFor(() -> Host.screen(main).contains("Летчик"));
        assertFalse(Host.screen(main).contains("Город золотой"));
        MusicHost.row(list, "Летчик").findViewById(R.id.add_track).performClick();
        // 1004 is the id the test expects the liked track to have in user 501's favourites.
        Host.waitFor(() -> MusicHost.ids(MusicHost.user(501), "tracks").contains(1004L));
        search.setQuery("", false);
        // Clearing the query must bring the unfiltered list back; rowOrNull scrolls through every
        // adapter position looking for the row.
        Host.waitFor(() -> MusicHost.rowOrNull(list, "Город золотой") != null);

        MusicHost.row(list, "Осень").performClick();
        Host.waitFor(() -> MusicHost.bar(main).equals("Осень - ДДТ"));
        assertTrue(MusicHost.player().isPlaying());
        // The dislike button of the player bar acts on the track now playing, so the id checked
        // next, 1005, must be gone from the favourites.
        main.findViewById(R.id.player_dis_like).performClick();
        Host.waitFor(() -> "Удалено из избранного".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MusicHost.ids(MusicHost.user(501), "tracks").contains(1005L));

        List<String> removed = new ArrayList<>();
        // The observer is registered only now, so list changes from the earlier steps are not
        // recorded. Each range removal adds start+count; for example, one row removed at position
        // 4 gives "4+1".
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) { removed.add(start + "+" + count); }
        });
        MusicHost.row(list, "Город золотой").findViewById(R.id.dot_menu).performClick();
        Host.popup("Удалить");
        Host.waitFor(() -> MusicHost.rowOrNull(list, "Город золотой") == null);
        assertTrue(Host.screen(main).containsAll(Arrays.asList("В дорогу", "Летчик", "Осень")));
        assertTrue(MusicHost.rowOrNull(list, "Группа крови") != null);
        // A single entry means the deletion was reported as one removed row at position 4, and no
        // other range removal followed.
        assertEquals("the list is told of the one row that went", Arrays.asList("4+1"), removed);
        assertEquals(Arrays.asList(1001L, 1004L), MusicHost.ids(MusicHost.user(501), "tracks"));
    }
}

