/*
 * Sets up a RecyclerView as a horizontal playlist strip, backed by a new PlaylistHorizontalAdapter
 * over the given list, and forwards row taps to the caller's listener. Each call replaces the
 * view's layout manager and adapter.
 */
package com.app.vfeed.section.music.playlists;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.section.music.model.PlayListWithTracksModel;

import java.util.ArrayList;

public class PlaylistHorizontalHelper {

    public void setAdapter(RecyclerView rvPlaylists, ArrayList<PlayListWithTracksModel> playListWithTracksModels,
                           PlaylistHorizontalAdapter.ItemClickListener itemClickListener) {
        Context context = rvPlaylists.getContext();
        // The false argument keeps the items in normal order rather than reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvPlaylists.setLayoutManager(layoutManager);

        PlaylistHorizontalAdapter adapter = new PlaylistHorizontalAdapter(playListWithTracksModels);
        rvPlaylists.setAdapter(adapter);
        // The lambda wraps the caller's listener, so a null listener is allowed; taps are then
        // ignored.
        adapter.setItemClickListener(playListWithTracksModel -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(playListWithTracksModel);
            }
        });

    }
}
