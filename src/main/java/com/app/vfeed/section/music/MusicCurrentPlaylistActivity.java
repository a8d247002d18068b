/*
 * Lists the music helper's current track list, starts playback from a tapped track, and adds a
 * track to a chosen playlist. A MusicRadioPresenter is created on the first resume, re-attached on
 * later resumes, detached on pause and dropped on destroy. Adding a track round-trips through
 * PlaylistsActivity; the returned ids go to the helper, which adds the track.
 */
package com.app.vfeed.section.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.music.main.MusicRadioBaseView;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;

import java.util.ArrayList;

public class MusicCurrentPlaylistActivity extends SlideMenuActivity implements MusicRadioBaseView{

    /**
     * Request code that matches the PlaylistsActivity result in onActivityResult.
     */
    private final int ADD_TRACK_TO_PLAYLIST_RESULT = 74;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    private TracksAdapter adapter;
    private MusicRadioPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setTitle("Текущиий плейлист");
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter outlives pause, so genres load only on the first resume.
        if (presenter == null) {
            presenter = new MusicRadioPresenter();
            presenter.attach(this);
            presenter.getGenres();
        } else {
            presenter.attach(this);
        }
        showFab();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    @Override
    public void initUI() {
        setAdapter();
    }

    @Override
    public void setAdapter() {
        adapter = new TracksAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The full list and the tapped index go to presenter.startTracks.
        adapter.setTrackClickListener((tracks, position) -> presenter.startTracks(tracks, position));
        adapter.setOnDotMenuClickListener(false, new TracksAdapter.OnDotMenuClickListener(){

            @Override
            public void onDelete(Track track, int position) {

            }

            @Override
            public void onAddToFavorites(Track track) {
                // The track id travels with the request so it can return in the result with the
                // chosen playlist id.
                startActivityForResult(new Intent(MusicCurrentPlaylistActivity.this, PlaylistsActivity.class)
                                .putExtra("add_track_to_playlist", true)
                                .putExtra("track_id", track.getId())
                        , ADD_TRACK_TO_PLAYLIST_RESULT);
            }
        });
        // Filled once at creation; the list is not reloaded on resume.
        adapter.setData(DeezerHelper.getCurrentTrackList());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both ids must be non-zero, since 0 is the default getLongExtra returns for a missing
        // extra; a result with no data is ignored.
        if (requestCode == ADD_TRACK_TO_PLAYLIST_RESULT && data != null && data.getLongExtra("playlist_id", 0) != 0 && data.getLongExtra("track_id", 0) != 0) {
            long trackID = data.getLongExtra("track_id", 0);
            long playlistID = data.getLongExtra("playlist_id", 0);
            DeezerHelper.addTrackToPlayList(playlistID, trackID, null, success -> {
                // The callback may arrive after the activity starts finishing, so no toast is
                // shown then.
                if (isFinishing()) return;
                showError("Трек добавлен в плейлист");
                // Resets the helper's cached playlists, which predate the added track.
                DeezerHelper.setCurrentPlaylists(null);
            });
        }
    }

    /**
     * Only the track list is used here, so the radio, track and genre callbacks do nothing.
     */
    @Override
    public void setDataRadios(ArrayList<Radio> list) {

    }

    @Override
    public void setDataTracks(ArrayList<Track> list) {

    }

    @Override
    public void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {

    }

    /**
     * Also shows the success message after a track is added.
     */
    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
