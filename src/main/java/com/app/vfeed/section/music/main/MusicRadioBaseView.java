/*
 * Declares the callbacks a music screen implements so a presenter can push loaded radios, genre
 * sections and tracks to it, or show a message.
 */
package com.app.vfeed.section.music.main;

import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;

import java.util.ArrayList;

public interface MusicRadioBaseView {
    void initUI();

    void setAdapter();

    void setDataRadios(ArrayList<Radio> radioList);

    void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres);

    void setDataTracks(ArrayList<Track> trackList);

    void showError(String content);
}
