/*
 * Holds the single MediaPlayer and the state that RadioPlayer and TrackPlayer share. A subclass
 * fetches a Track and hands it to playTrackEntity, which checks the network, builds a fresh
 * MediaPlayer and prepares it asynchronously. Once it is prepared, the track starts, the free-play
 * timer is set and listeners hear onPlayTrack. On completion or when the timer fires, trackEnded
 * informs listeners and calls the subclass's onTrackFinished to choose what follows. A static
 * count allows one unreleased player at a time, so release must come before another is made.
 */
package com.garlemex.sdk.player;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.util.ArrayList;

/**
 * Streams tracks through the platform's MediaPlayer, one player at a time. Where limitTrackLength is
 * set, a free account (user status 0, also while the status is unknown) hears 30 seconds of each
 * track.
 */
public abstract class PlayerWrapper {

    static final long FREE_PLAY_LIMIT = 30000;

    /**
     * Players made and not yet released, across all instances; the constructor raises it and
     * release lowers it once per player.
     */
    private static int livePlayers;

    private final Application application;
    final DeezerConnect deezerConnect;
    private final WifiAndMobileNetworkStateChecker networkStateChecker;
    final ArrayList<RadioPlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the timer limitFreePlay posted.
     */
    private final Runnable freePlayLimit = this::trackEnded;
    private MediaPlayer mediaPlayer;
    private Track currentTrack;
    /**
     * prepared holds only between onPrepared and the next stopMedia, so play and pause never touch
     * an unprepared player.
     */
    private boolean prepared, released;
    /**
     * Starts true, so the 30-second limit applies until the user/me answer says otherwise.
     */
    boolean freeAccount = true;
    boolean limitTrackLength;

    PlayerWrapper(Application application, DeezerConnect deezerConnect, WifiAndMobileNetworkStateChecker networkStateChecker)
            throws TooManyPlayersExceptions, DeezerError {
        // Both checks come before the increment, so a refused construction does not use up the
        // single player slot.
        if (deezerConnect == null)
            throw new DeezerError("A player needs a DeezerConnect");
        if (livePlayers > 0)
            throw new TooManyPlayersExceptions();
        livePlayers++;
        this.application = application;
        this.deezerConnect = deezerConnect;
        this.networkStateChecker = networkStateChecker;
        // The answer arrives later; if it fails or holds no User, freeAccount keeps its current
        // value.
        deezerConnect.requestAsync(DeezerRequestFactory.requestCurrentUser(), new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                // Status 0 means free; any other value lifts the limit, e.g. status 2 makes
                // freeAccount false.
                if (result instanceof User)
                    freeAccount = ((User) result).getStatus() == 0;
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
            }

            @Override
            public void onException(Exception e, Object requestId) {
            }
        });
    }

    public void addPlayerListener(RadioPlayerListener listener) {
        listeners.add(listener);
    }

    boolean isReleased() {
        return released;
    }

    void playTrackEntity(Track track) {
        if (released)
            return;
        // The previous player is released and its timer cancelled even when the network check
        // below then fails.
        stopMedia();
        if (!networkStateChecker.isNetworkAvailable(application)) {
            requestException(new DeezerError("No network to play on"));
            return;
        }
        // Set before preparing so trackEnded can report which track ended.
        currentTrack = track;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(player -> {
                prepared = true;
                player.start();
                limitFreePlay();
                // Iterates over a copy, so a listener may add or remove listeners during the
                // callback.
                for (RadioPlayerListener listener : new ArrayList<>(listeners))
                    listener.onPlayTrack(track);
            });
            mediaPlayer.setOnCompletionListener(player -> trackEnded());
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                requestException(new DeezerError("Playback error " + what));
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and trackEnded.
                return true;
            });
            mediaPlayer.setDataSource(track.getPreviewUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure goes to listeners instead of being thrown; the player built so far
            // is released by the next stopMedia.
            requestException(e);
        }
    }

    /**
     * The track stopped at its end or at the free limit; subclasses go on from here.
     */
    void trackEnded() {
        // Taken before onTrackFinished can start another track and replace currentTrack.
        Track ended = currentTrack;
        stopMedia();
        for (RadioPlayerListener listener : new ArrayList<>(listeners))
            listener.onTrackEnded(ended);
        // Runs after the listeners, so they hear onTrackEnded before the next track's onPlayTrack.
        onTrackFinished();
    }

    abstract void onTrackFinished();

    void requestException(Exception e) {
        for (RadioPlayerListener listener : new ArrayList<>(listeners))
            listener.onRequestException(e, null);
    }

    private void limitFreePlay() {
        // Any earlier timer is removed first, so at most one is pending.
        handler.removeCallbacks(freePlayLimit);
        if (limitTrackLength && freeAccount && mediaPlayer != null)
            handler.postDelayed(freePlayLimit, Math.max(0, FREE_PLAY_LIMIT - mediaPlayer.getCurrentPosition()));
    }

    public void play() {
        // Resumes only a prepared, paused track; before onPrepared this does nothing, since the
        // prepared callback starts playback itself.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            limitFreePlay();
        }
    }

    public void pause() {
        // Cancelling here and reposting in play keeps paused time from counting toward the limit.
        handler.removeCallbacks(freePlayLimit);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void stop() {
        stopMedia();
    }

    public void release() {
        stopMedia();
        listeners.clear();
        // The guard lowers livePlayers once, however often release is called.
        if (!released) {
            released = true;
            livePlayers--;
        }
    }

    private void stopMedia() {
        handler.removeCallbacks(freePlayLimit);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
