/*
 * Filters a track list by a text query off the main thread and hands the matches back on the main
 * thread.
 */
package com.app.vfeed.section.music;

import com.garlemex.sdk.model.Track;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TracksLocalSearch {

    public TracksLocalSearch(String query, ArrayList<Track> original, Result result) {
        // The search starts as soon as the object is built: it runs on the io scheduler and
        // delivers to result on the main thread. No error handler is attached.
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(aBoolean -> searchTracks(query, original))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tracks -> result.onResult(tracks));
    }

    private ArrayList<Track> searchTracks(String query, ArrayList<Track> original) {
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < original.size(); i++) {
            // Case-insensitive substring match on the title or the artist name. An empty query
            // matches every track.
            if (original.get(i).getTitle().toLowerCase().contains(query.toLowerCase()) ||
                    original.get(i).getArtist().getName().toLowerCase().contains(query.toLowerCase()))
                tracks.add(original.get(i));
        }
        return new ArrayList<>(tracks);
    }

    public interface Result {
        void onResult(ArrayList<Track> tracks);
    }
}
