/*
 * Drives the news feed until a post's audio attachment shows the artist text, taps that
 * attachment, and checks that the music bar names the track and that the player reports it is
 * playing.
 */
package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.section.music.MusicHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetDocUITest {

    /** a post's audio attachment plays the service's track found for "artist title". */
    @Test
    public void audioAttachmentPlays() throws Exception {
        Activity main = MusicHost.startApp(1);
        RecyclerView feed = Host.find(main.findViewById(com.app.vfeed.R.id.frame_layout), RecyclerView.class);
        // Each retry scrolls to the current last item so that further pages keep loading; the wait
        // ends only once a view showing the artist text exists.
        Host.waitFor(() -> {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            return Host.text(feed, "Кино") != null;
        });
        View artist = Host.text(feed, "Кино");
        ((View) artist.getParent().getParent()).performClick();
        Host.waitFor(() -> MusicHost.bar(main).equals("Группа крови - Кино"));
        assertTrue(MusicHost.player().isPlaying());
    }
}
