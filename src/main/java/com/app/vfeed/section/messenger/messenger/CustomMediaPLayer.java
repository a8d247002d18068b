/*
 * Plays one audio URL through Android's MediaPlayer and reports play, pause and playback position
 * to a MediaPlayerStatusListener. set() must come first to supply the URL and listener. play()
 * then lazily builds and synchronously prepares the player, requests audio focus and starts a 100
 * ms timer that pushes the position to onTime on the main thread. A play() while already playing
 * pauses instead, so play() works as a toggle. Completion and focus loss both route through
 * pause(), while destroy() releases the player so the next play() prepares a fresh one.
 */
package com.app.vfeed.section.messenger.messenger;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.app.vfeed.utils.DisplayMetrics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CustomMediaPLayer {

    public MediaPlayerStatusListener mediaPlayerStatusListener;

    /**
     * Holds PLAY (1) or PAUSE (0) and decides whether play() starts or pauses; pause() and
     * destroy() reset it to PAUSE.
     */
    private int mediaPlayerState = 0;

    public final int PLAY = 1;
    public final int PAUSE = 0;


    private MediaPlayer mediaPlayer;
    private AudioManager am;

    private AudioManager.OnAudioFocusChangeListener focusChangeListener
            = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            AudioManager am = (AudioManager) DisplayMetrics.getContext().getSystemService(Context.AUDIO_SERVICE);

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    mediaPlayer.start();
                    break;

                // A focus loss or duck request is handled as a full pause, which also gives up
                // focus and stops the position timer.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        pause();
                    }
                    break;
            }
        }
    };

    /**
     * Set by set(); init() rewrites it in place through changeurl, so a later init() sees the
     * rewritten value.
     */
    private String url;
    public void set(String url,MediaPlayerStatusListener mediaPlayerStatusListener) {
        this.mediaPlayerStatusListener = mediaPlayerStatusListener;
        this.url = url;
    }

    /**
     * True only after prepare() returned without an IOException; play() uses it to decide whether
     * to build the player, pause() to decide whether there is a player to pause.
     */
    private boolean init;

    private void init() {
        // destroy() runs first so a player left from an earlier init is released and its timer
        // disposed before the field is replaced.
        destroy();
        am = (AudioManager) DisplayMetrics.getContext()
                .getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();
        try {
            //changing link for Play ogg format
            url = changeurl(url);

            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() is synchronous, so the calling thread blocks until the source is ready; on
            // an IOException init stays false and play() returns without notifying the listener.
            mediaPlayer.prepare();
            init = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks only the last three characters, case-sensitively: "a/b.ogg" becomes "a/b.mp3", while
     * "a/b.OGG" and any URL of three characters or fewer come back unchanged.
     */
    private String changeurl(String url) {

        if (url.length() > 3 && url.substring(url.length() - 3).equals("ogg")) {
            url = url.substring(0, url.length() - 3) +
                    "mp3";
        }

        return url;
    }

    public void play() {
        if (!init) {
            init();
            if (!init) {
                return;
            }
        }

        if (mediaPlayerState != PLAY) {

            int result = am.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            // Playback starts when transient ducking focus is granted, or on SDK levels below 23
            // whatever the result; if focus is refused, state stays PAUSE and the listener hears
            // nothing.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || Build.VERSION.SDK_INT < 23) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mediaPlayerState = PLAY;
                mediaPlayerStatusListener.onPLay();
                // The old timer is disposed before a new one is made, so only one position stream
                // feeds onTime at a time.
                dispose(timer);

                timer = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .timeInterval()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(longTimeInterval -> {
                            mediaPlayerStatusListener.onTime(mediaPlayer.getCurrentPosition());
                        });

            }

            // This is set on every start attempt; at the end of the track pause() resets state, so
            // the next play() calls start() again and the track restarts from its beginning.
            mediaPlayer.setOnCompletionListener(mp ->
                    pause());
        } else {
            pause();
        }
    }

    private Disposable timer;

    /**
     * Uses am and the listener that init() and set() supply; the listener is told onPause before
     * the player itself is paused.
     */
    public void pause() {
        am.abandonAudioFocus(focusChangeListener);
        dispose(timer);
        mediaPlayerStatusListener.onPause();
        if (init) {
            mediaPlayer.pause();
        }
        mediaPlayerState = PAUSE;
    }

    private void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Focus is abandoned and the player released only when one exists, but the flags reset either
     * way, so the next play() prepares a new player.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            am.abandonAudioFocus(focusChangeListener);
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispose(timer);
        init = false;
        mediaPlayerState = PAUSE;
    }

    /**
     * onTime receives getCurrentPosition() in milliseconds, every 100 ms while playing.
     */
    public interface MediaPlayerStatusListener {
        void onPLay();

        void onPause();

        void onTime(long time);
    }

}
