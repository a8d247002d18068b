/*
 * Plays one track at a time by id: playTrack stops the current track, requests the new one and
 * hands the answer to playTrackEntity. Each call takes a new number from lastRequest, and answers
 * to earlier calls are ignored, so fast successive calls play only the last track.
 * limitTrackLength is set here, so a free account's playback ends 30 seconds in. onTrackFinished
 * is empty, so playback halts after each track.
 */
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

/**
 * Plays single tracks by id; the caller picks the next one when a track ends. A free account hears
 * 30 seconds of each.
 */
public class TrackPlayer extends PlayerWrapper {

    /**
     * Counts playTrack calls so that only the latest one's track starts.
     */
    private int lastRequest;

    public TrackPlayer(Application application, DeezerConnect deezerConnect, WifiAndMobileNetworkStateChecker networkStateChecker)
            throws TooManyPlayersExceptions, DeezerError {
        super(application, deezerConnect, networkStateChecker);
        limitTrackLength = true;
    }

    public void playTrack(long trackId) {
        // Stopping first keeps the old track from playing on while the new one is fetched.
        stop();
        final int request = ++lastRequest;
        deezerConnect.requestAsync(DeezerRequestFactory.requestTrack(trackId), new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                // E.g. after calls 1 and 2, an answer to call 1 carries request 1 while
                // lastRequest is 2, so it is dropped.
                if (request == lastRequest && result instanceof Track)
                    playTrackEntity((Track) result);
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                if (request == lastRequest)
                    requestException(new DeezerError("Unknown track " + trackId));
            }

            @Override
            public void onException(Exception e, Object requestId) {
                if (request == lastRequest)
                    requestException(e);
            }
        });
    }

    @Override
    void onTrackFinished() {
    }
}
