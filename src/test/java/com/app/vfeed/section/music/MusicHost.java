package com.app.vfeed.section.music;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.section.music.data.MusicPagerHelper;
import com.app.vfeed.section.music.data.PlaylistDataHelper;
import com.app.vfeed.section.music.data.RadioDataHelper;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the music tests: a fresh process's music state, the sign-in page's answer, the audio
 * the platform's player would stream (its length read from the preview file the server hands out), and time.
 */
public final class MusicHost {
    public static final String REDIRECT = "https://connect.garlemex.com/oauth/login_success.html";

    private static MediaPlayer player;
    private static Store store;

    private MusicHost() { }

    /** The app from its start as a new process has it: no music player, session or cached lists yet. */
    public static Activity startApp(long account) throws Exception {
        DeezerHelper.releaseAllPlayers();
        for (Class<?> c : new Class<?>[]{DeezerHelper.class, MusicPagerHelper.class, PlaylistDataHelper.class,
                RadioDataHelper.class, Class.forName("com.garlemex.sdk.player.PlayerWrapper")})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0
                            : f.getType() == long.class ? (Object) 0L : null);
                }
        store = Host.server().store;
        Activity main = Host.startApp(account);
        ShadowMediaPlayer.setMediaInfoProvider(Host::audio);
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
        return main;
    }

    /** Drawer -> music: the music pager in MainActivity, its first-start dialog closed. */
    public static MusicPagerFragment openMusic(Activity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.music, 0);
        Host.run(300);
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null && first.isShowing()) first.findViewById(R.id.got_it_button).performClick();
        Host.run(300);
        return (MusicPagerFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The pager's page at a position, selected as a swipe does. */
    public static Fragment page(MusicPagerFragment pager, int position) {
        pager.viewPager.setCurrentItem(position);
        Host.run(300);
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if ((position == 0 ? MusicRadioFragment.class : MusicUserTracksFragment.class).isInstance(f)) return f;
        return null;
    }

    public static String token(long musicUser) {
        for (JsonElement e : store.list("music_users"))
            if (e.getAsJsonObject().get("id").getAsLong() == musicUser) return e.getAsJsonObject().get("access_token").getAsString();
        throw new IllegalArgumentException("no music user " + musicUser);
    }

    /** The store the server answers from now (Host.server() would make it fresh). */
    public static Store store() { return store; }

    public static JsonObject user(long musicUser) {
        return store.byId("music_users", musicUser);
    }

    /** Answers the open sign-in dialog as the service's sign-in page does: it redirects with the account's token. */
    public static void signIn(long musicUser) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = Host.find(dialog.getWindow().getDecorView(), WebView.class);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, REDIRECT + "#access_token=" + token(musicUser) + "&expires=0");
        Host.run(500);
    }

    /** Drawer -> music -> "Моя музыка", signed in there as the music service's user 501 (free account). */
    public static MusicUserTracksFragment myMusic(Activity main) {
        MusicUserTracksFragment mine = (MusicUserTracksFragment) page(openMusic(main), 1);
        mine.getView().findViewById(R.id.start_button).performClick();
        signIn(501);
        Host.waitFor(() -> Host.screen(main).contains("Осень") && Host.screen(main).contains("В дорогу"));
        return mine;
    }

    /** The row of a list that shows the text, the list scrolled to it. */
    public static View row(View list, String text) {
        View found = rowOrNull(list, text);
        if (found == null) throw new AssertionError("no row " + text);
        return found;
    }

    /** The same, or null while the list doesn't hold it. */
    public static View rowOrNull(View list, String text) {
        RecyclerView rows = (RecyclerView) list;
        for (int at = -1; at < rows.getAdapter().getItemCount(); at++) {
            if (at >= 0) {
                rows.scrollToPosition(at);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < rows.getChildCount(); i++)
                if (Host.text(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        }
        return null;
    }

    /** The platform player made last (the one the music player streams with). */
    public static MediaPlayer player() { return player; }

    /** What the player bar shows: title - artist, or "" while it shows nothing. */
    public static String bar(Activity screen) {
        View bar = screen.findViewById(R.id.bottom_sheet);
        TextView title = bar.findViewById(R.id.track_title);
        return title.getText().length() == 0 ? "" : title.getText() + " - " + ((TextView) bar.findViewById(R.id.track_subtitle)).getText();
    }

    /** The track ids a list of the store holds, e.g. the user's favourites. */
    public static List<Long> ids(JsonObject holder, String list) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : holder.getAsJsonArray(list)) out.add(e.getAsLong());
        return out;
    }

    /** Lets the app's clock run on (the player's timers), then the calls it made come back. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.run(500);
    }

}
