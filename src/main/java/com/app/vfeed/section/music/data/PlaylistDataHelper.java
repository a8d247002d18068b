/*
 * Keeps a single PlayListWithTracksModel in a static field shared across the process; the getter
 * returns null until a set, and each set replaces the previous model.
 */
package com.app.vfeed.section.music.data;

import com.app.vfeed.section.music.model.PlayListWithTracksModel;

public class PlaylistDataHelper {
    private static PlayListWithTracksModel playListWithTracksModel;

    public static PlayListWithTracksModel getPlayListWithTracksModel() {
        return playListWithTracksModel;
    }

    public static void setPlayListWithTracksModel(PlayListWithTracksModel playListWithTracksModel) {
        PlaylistDataHelper.playListWithTracksModel = playListWithTracksModel;
    }
}
