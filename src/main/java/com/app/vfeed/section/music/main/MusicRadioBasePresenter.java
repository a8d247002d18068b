/*
 * Declares the presenter contract for the music screen. attach and detach bind a
 * MusicRadioBaseView, the load methods fetch radios, genres and user tracks for it, and the rest
 * drive playback, favourites and the playlist screen.
 */
package com.app.vfeed.section.music.main;

import android.content.Context;

import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;

import java.util.ArrayList;

public interface MusicRadioBasePresenter {
    void attach(MusicRadioBaseView view);

    void detach();

    void getRadios();

    void getGenres();

    void getUserTracks();

    void startRadio(Radio radio, ArrayList<Radio> radioList, int radioPosition);

    void startTracks(ArrayList<Track> trackList, int trackPosition);

    void playButton();

    void playListButton(Context context);

    void likeTrack(Track track);

    void dislikeTrack(Track track);

    void skipTrack();

    void skipTrackBack();

    void skipRadio();
}
