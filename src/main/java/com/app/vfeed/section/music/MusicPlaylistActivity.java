/*
 * Shows one playlist taken from PlaylistDataHelper and lets the user play a track, remove a track,
 * add a track to another playlist, or delete the playlist. If no model is held there, onCreate
 * finishes at once. Each DeezerHelper change reports back through a callback that clears
 * setCurrentPlaylists and touches the screen only while the activity is not finishing. Adding to
 * another playlist goes through PlaylistsActivity, whose result returns the playlist and track ids
 * to onActivityResult.
 */
package com.app.vfeed.section.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.section.music.data.PlaylistDataHelper;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.app.vfeed.section.music.model.PlayListWithTracksModel;
import com.garlemex.sdk.model.Track;

/**
 * One playlist, the model PlaylistDataHelper holds: its header and tracks. Plays a track, removes a
 * track, adds a track to another playlist, deletes the playlist.
 */
public class MusicPlaylistActivity extends SlideMenuActivity {

    /**
     * Request code of PlaylistsActivity's result.
     */
    private final int ADD_TRACK_TO_PLAYLIST_RESULT = 74;

    /**
     * Filled by ButterKnife.bind in onCreate; it is null before that call.
     */
    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    private TracksAdapter adapter;
    private PlayListWithTracksModel model;
    private final MusicRadioPresenter presenter = new MusicRadioPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setTitle(getIntent().getStringExtra("title"));
        // Read once; later changes in PlaylistDataHelper do not reach this screen.
        model = PlaylistDataHelper.getPlayListWithTracksModel();
        // Returning after finish keeps the rest of onCreate from running with no model.
        if (model == null) {
            finish();
            return;
        }

        adapter = new TracksAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // A click passes the whole track list and the clicked position, so playback starts there
        // and can continue through the list.
        adapter.setTrackClickListener((tracks, position) -> presenter.startTracks(tracks, position));
        adapter.setOnDotMenuClickListener(true, new TracksAdapter.OnDotMenuClickListener() {
            @Override
            public void onDelete(Track track, int position) {
                // The position is taken at the time of the menu click and used only after
                // DeezerHelper reports the removal.
                DeezerHelper.removeTrackFromPlayList(model.getPlaylist(), track, removed -> {
                    DeezerHelper.setCurrentPlaylists(null);
                    // The cached playlists are cleared even if the activity is closing; only the
                    // list and the toast are skipped.
                    if (isFinishing()) return;
                    adapter.removeItem(position);
                    adapter.notifyItemChanged(0);
                    showToast("Удалено из плейлиста");
                });
            }

            @Override
            public void onAddToFavorites(Track track) {
                // Sends the track id along so it comes back with the result, next to the chosen
                // playlist id.
                startActivityForResult(new Intent(MusicPlaylistActivity.this, PlaylistsActivity.class)
                        .putExtra("add_track_to_playlist", true)
                        .putExtra("track_id", track.getId()), ADD_TRACK_TO_PLAYLIST_RESULT);
            }
        });
        // The popup has a single item, so any item click deletes the whole playlist.
        adapter.setSinglePlaylistDotClickListener(view -> {
            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenu().add(0, 0, 0, "Удалить плейлист");
            popup.setOnMenuItemClickListener(item -> {
                // After deletion the activity closes, since its playlist no longer exists.
                DeezerHelper.removePlayList(model.getPlaylist(), playlist -> {
                    DeezerHelper.setCurrentPlaylists(null);
                    if (!isFinishing()) finish();
                });
                return true;
            });
            popup.show();
        });
        adapter.setData(model.getTracks(), model);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        showFab();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing playlist_id or track_id reads as 0 and skips the call. Example: ids 12 and 34
        // add track 34 to playlist 12.
        if (requestCode == ADD_TRACK_TO_PLAYLIST_RESULT && data != null && data.getLongExtra("playlist_id", 0) != 0
                && data.getLongExtra("track_id", 0) != 0) {
            DeezerHelper.addTrackToPlayList(data.getLongExtra("playlist_id", 0), data.getLongExtra("track_id", 0), null, track -> {
                DeezerHelper.setCurrentPlaylists(null);
                if (!isFinishing()) showToast("Трек добавлен в плейлист");
            });
        }
    }
}
