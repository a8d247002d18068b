package com.app.vfeed.section.music.model;

import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Track;

import java.util.ArrayList;

/**
 * A playlist together with its loaded tracks.
 */
public class PlayListWithTracksModel {

    private Playlist playlist;
    private ArrayList<Track> tracks;

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }
}
