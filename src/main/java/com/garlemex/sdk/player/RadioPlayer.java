/*
 * Plays a radio: playRadio fetches the radio's track list and plays it from position 0, and each
 * finished or skipped track moves position on through onTrackFinished. When the list runs out,
 * listeners hear onAllTracksEnded and the same radio is fetched again. An answer is dropped when
 * its radio is no longer the latest one asked for. Skips by a free account are counted in a
 * sliding one-hour window.
 */
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.util.ArrayList;

/**
 * Plays a radio's tracks one after another, fetching them again when they run out. A free
 * account may skip FREE_SKIPS tracks an hour.
 */
public class RadioPlayer extends PlayerWrapper {

    static final int FREE_SKIPS = 6;
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long SKIP_PERIOD = 60 * 60 * 1000;

    /**
     * Times of accepted skips, oldest first.
     */
    private final ArrayList<Long> skipTimes = new ArrayList<>();
    private ArrayList<Track> tracks = new ArrayList<>();
    private int position;
    private long radioId;

    public RadioPlayer(Application application, DeezerConnect deezerConnect, WifiAndMobileNetworkStateChecker networkStateChecker)
            throws TooManyPlayersExceptions, DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    public void playRadio(long radioId) {
        this.radioId = radioId;
        deezerConnect.requestAsync(DeezerRequestFactory.requestRadioTracks(radioId), new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                // Dropped when the player was released or a later playRadio changed radioId.
                if (isReleased() || RadioPlayer.this.radioId != radioId)
                    return;
                tracks = (ArrayList<Track>) result;
                position = 0;
                // An empty list goes to allTracksEnded, which does not fetch again, so an empty
                // radio does not loop.
                if (tracks.isEmpty())
                    allTracksEnded();
                else
                    playTrackEntity(tracks.get(0));
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                if (RadioPlayer.this.radioId != radioId)
                    return;
                requestException(new DeezerError("Unknown radio " + radioId));
            }

            @Override
            public void onException(Exception e, Object requestId) {
                if (RadioPlayer.this.radioId != radioId)
                    return;
                requestException(e);
            }
        });
    }

    public void skipToNextTrack() {
        long now = System.currentTimeMillis();
        // Drops skips older than an hour, e.g. skips at 0 and 10 min, now 65 min: the first goes,
        // one remains.
        while (!skipTimes.isEmpty() && now - skipTimes.get(0) > SKIP_PERIOD)
            skipTimes.remove(0);
        // With six skips in the window a free account's seventh is refused; other accounts always
        // skip, though their skips are still recorded.
        if (freeAccount && skipTimes.size() >= FREE_SKIPS) {
            for (RadioPlayerListener listener : new ArrayList<>(listeners))
                listener.onTooManySkipsException();
            return;
        }
        skipTimes.add(now);
        onTrackFinished();
    }

    public void skipToPreviousTrack() {
        // Steps back only when an earlier track exists in the current list.
        if (position > 0 && position - 1 < tracks.size())
            playTrackEntity(tracks.get(--position));
    }

    @Override
    void onTrackFinished() {
        if (position + 1 < tracks.size())
            playTrackEntity(tracks.get(++position));
        else
            allTracksEnded();
    }

    private void allTracksEnded() {
        for (RadioPlayerListener listener : new ArrayList<>(listeners))
            listener.onAllTracksEnded();
        // Fetches again only after a non-empty list and while the player is not released.
        if (!tracks.isEmpty() && !isReleased())
            playRadio(radioId);
    }
}
