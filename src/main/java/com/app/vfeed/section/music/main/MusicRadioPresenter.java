/*
 * Connects the music screen to a static playback helper. Load requests go to helper callbacks
 * whose results are forwarded to the attached view, and playback commands are passed straight
 * through. Like and dislike go through MusicRequest on the io scheduler, with results observed on
 * the Android main thread. The view field is the only state, and each callback checks it, so
 * results arriving after detach are dropped. Genre sections are cached in RadioDataHelper and
 * reused while that cache is set.
 */
package com.app.vfeed.section.music.main;

import android.content.Context;
import android.content.Intent;

import com.app.vfeed.section.music.MusicCurrentPlaylistActivity;
import com.app.vfeed.section.music.api.Provider;
import com.app.vfeed.section.music.data.RadioDataHelper;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MusicRadioPresenter implements MusicRadioBasePresenter{

    /**
     * Set by attach and cleared by detach; callbacks can run after detach, so each use is
     * null-checked.
     */
    private MusicRadioBaseView view;

    @Override
    public void attach(MusicRadioBaseView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void getRadios() {
        DeezerHelper.getRadiosTop(new DeezerHelper.ResultRadios() {
            @Override
            public void onResult(ArrayList<Radio> radioList) {
                if(view != null)
                    view.setDataRadios(radioList);
            }
        });
    }

    @Override
    public void getGenres() {
        DeezerHelper.getGenres(new DeezerHelper.ResultGenre() {
            @Override
            public void onResult(ArrayList<Genre> genreList) {
                // Reuses the cached genre sections when present and a view is attached, and
                // otherwise rebuilds them. The rebuild starts the chain at genre index 1 with
                // empty lists, so genre 0 is never requested.
                if(RadioDataHelper.getRadiosWithGenres() != null && view != null)
                    view.setDataGenres(RadioDataHelper.getRadiosWithGenres().getRadios(), RadioDataHelper.getRadiosWithGenres().getGenres());
                else
                    addRadiosFromGenre(genreList, new ArrayList<>(), new ArrayList<>(), 1);
            }
        });
    }

    @Override
    public void getUserTracks() {
        DeezerHelper.getUserTracks(new DeezerHelper.ResultTracks() {
            @Override
            public void onResult(ArrayList<Track> trackList) {
                if(view != null)
                    view.setDataTracks(trackList);
            }
        });
    }

    // Loads radios genre by genre into two parallel lists: a genre header row (with a null radio)
    // followed by rows of that genre's radios (with a null genre).
    private void addRadiosFromGenre(ArrayList<Genre> genreList, ArrayList<Genre> dataGenre, ArrayList<Radio> dataRadio, int positionGenre){
        // Works as an asynchronous loop in which each genre's callback appends its rows and calls
        // this method for the next index, so genres load one at a time. If the view detaches, the
        // chain stops at the next step without caching.
        if(view != null){
            if(positionGenre < genreList.size())
                DeezerHelper.getRadiosFromGenre(genreList.get(positionGenre), new DeezerHelper.ResultRadios() {
                    @Override
                    public void onResult(ArrayList<Radio> radioList) {
                        // For a genre G with radios [a, b], this appends G, null, null to
                        // dataGenre and null, a, b to dataRadio, keeping both lists the same
                        // length; a genre with no radios adds no header.
                        for(int i = 0;i < radioList.size();i++){
                            if(i == 0) {
                                dataGenre.add(genreList.get(positionGenre));
                                dataRadio.add(null);
                                dataGenre.add(null);
                                dataRadio.add(radioList.get(i));
                            }else {
                                dataGenre.add(null);
                                dataRadio.add(radioList.get(i));
                            }
                        }

                        addRadiosFromGenre(genreList, dataGenre, dataRadio, positionGenre + 1);
                    }
                });
            else {
                // Once every genre is done, the parallel lists are cached so later getGenres calls
                // skip the request chain.
                RadioDataHelper.setRadiosWithGenres(dataRadio, dataGenre);
                if(view != null)
                    view.setDataGenres(dataRadio, dataGenre);
            }
        }
    }

    @Override
    public void startRadio(Radio radio, ArrayList<Radio> radioList, int radioPosition) {
        DeezerHelper.playRadio(radio, radioList, radioPosition);
    }

    @Override
    public void startTracks(ArrayList<Track> trackList, int trackPosition) {
        DeezerHelper.playTracks(trackList, trackPosition);
    }

    @Override
    public void playButton() {
        DeezerHelper.pausePlayer();
    }

    @Override
    public void playListButton(Context context) {
        // Opens the playlist screen only when the helper holds a non-empty current track list.
        if(DeezerHelper.getCurrentTrackList() != null && DeezerHelper.getCurrentTrackList().size() > 0)
            context.startActivity(new Intent(context, MusicCurrentPlaylistActivity.class));
    }

    @Override
    public void likeTrack(Track track) {
        // The confirmation message appears only when the response body is exactly "true" and a
        // view is attached; errors are only printed.
        Provider.get().likeTrack(DeezerHelper.getAccessToken(), track.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if(s != null && !s.isEmpty() && s.equals("true") && view != null)
                        view.showError("Добавлено в избранное");
                }, throwable -> throwable.printStackTrace());
    }

    @Override
    public void dislikeTrack(Track track) {
        // Follows the same flow as likeTrack, using the DELETE request and a removal message.
        Provider.get().dislikeTrack(DeezerHelper.getAccessToken(), track.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if(s != null && !s.isEmpty() && s.equals("true") && view != null)
                        view.showError("Удалено из избранного");
                }, throwable -> throwable.printStackTrace());
    }

    @Override
    public void skipTrack() {
        DeezerHelper.skipNextTrack();
    }

    @Override
    public void skipTrackBack() {
        DeezerHelper.skipBackTrack();
    }

    @Override
    public void skipRadio() {
        DeezerHelper.skipNextRadio();
    }
}
