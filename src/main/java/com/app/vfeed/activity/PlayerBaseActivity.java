/*
 * Each screen that extends this class gets the player wired in onResume. It registers its listener
 * with DeezerHelper, attaches the presenter, sets up the bottom sheet and its buttons, then fills
 * the views from the current track. Button actions go to MusicRadioPresenter, and track changes
 * come back through playerListener into updatePlayerTrack, which also passes Flow covers to an
 * optional listener. The floating button and the sheet take turns: hiding the sheet shows the
 * button, and tapping the button hides it and expands the sheet. AnimationFab is pointed lazily at
 * whichever button is bound, so screens without one skip the animation calls.
 */
package com.app.vfeed.activity;

import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.section.music.DeezerFirstStartDialog;
import com.app.vfeed.section.music.PlaylistsActivity;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.music.main.MusicRadioBaseView;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.app.vfeed.section.music.menu.PlayerDotMenu;
import com.app.vfeed.utils.AnimationFab;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holds the music player shown on every screen: a bottom sheet with the current track and its
 * buttons, and a floating button that opens it. Screens that bind no player views
 * (PlayerBaseActivity_ViewBinding) get no player.
 */
public class PlayerBaseActivity extends AppCompatActivity {

    /**
     * This class never assigns the player views. initPlayerView and updatePlayerTrack treat a null
     * playerView as a screen with no player and then touch none of the others.
     */
    ImageView playButton;
    View skipButton;
    View likeButton;
    View dislikeButton;
    View playlistButton;
    ImageView trackImage;
    TextView trackTitle;
    View playerDots;
    TextView trackSubtitle;
    View musicFloatButton;
    View playerView;

    /**
     * Request code of the playlist picker opened from the player menu.
     */
    private final int PLAYER_ADD_TO_PLAYLIST_RESULT = 76;

    private final AnimationFab animationFab = new AnimationFab();
    /**
     * The button that AnimationFab was last initialised with. prepareFab compares against it so
     * that init runs only when the bound button changes.
     */
    private View animationFabView;
    /**
     * Created on the first resume that has a player; later resumes reuse it, so the sheet keeps
     * its state.
     */
    private BottomSheetBehavior playerBehavior;
    /**
     * Null unless a screen registered a listener; only updatePlayerTrack reads it.
     */
    private FlowImageChangeListener flowImageChangeListener;
    private final MusicRadioPresenter musicRadioPresenter = new MusicRadioPresenter();

    public interface FlowImageChangeListener {
        void onFlowImageChange(String url);
    }

    /**
     * The presenter's view: only its messages are shown.
     */
    private final MusicRadioBaseView playerPresenterView = new MusicRadioBaseView() {
        @Override
        public void initUI() {}

        @Override
        public void setAdapter() {}

        @Override
        public void setDataRadios(ArrayList<Radio> radioList) {}

        @Override
        public void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {}

        @Override
        public void setDataTracks(ArrayList<Track> trackList) {}

        @Override
        public void showError(String content) {
            if (!isFinishing())
                Toast.makeText(PlayerBaseActivity.this, content, Toast.LENGTH_SHORT).show();
        }
    };

    private final DeezerHelper.RadioPlayerListenerTracks playerListener = new DeezerHelper.RadioPlayerListenerTracks() {
        @Override
        public void skipError() {
            // A failed skip opens the account error dialog on this screen.
            new DeezerFirstStartDialog().deezerErrorAccount(PlayerBaseActivity.this, true);
        }

        @Override
        public void onTrackUpdate(Track track) {
            updatePlayerTrack(track);
        }

        @Override
        public void onTrackUpdate(long id) {
            // Only an id is known here, so the track is fetched first; the views update when the
            // lookup answers.
            DeezerHelper.getTrackInfo(id, track -> updatePlayerTrack(track));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The last resumed screen receives the player's events and shows its dialogs.
        DeezerHelper.setCurrentPlayerListener(this, playerListener);
        // Runs on every resume, so the listeners are set again and the views show a track that may
        // have changed while another screen was on top.
        initPlayerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // attach happens on every resume with a player, but the presenter is detached and the
        // animation released only here.
        musicRadioPresenter.detach();
        animationFab.destroy();
    }

    /**
     * Wires the bound player views and shows the current playback state in them.
     */
    public void initPlayerView() {
        if (playerView == null)
            return;
        musicRadioPresenter.attach(playerPresenterView);
        if (playerBehavior == null) {
            playerBehavior = BottomSheetBehavior.from(playerView);
            playerBehavior.setHideable(true);
            // Skip-collapsed makes the sheet go straight between expanded and hidden, so those are
            // the only two states the callbacks below deal with.
            playerBehavior.setSkipCollapsed(true);
            // The sheet starts hidden; the floating button is the way to open it.
            playerBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            playerBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Closing the sheet brings the floating button back, the mirror of the button
                    // hiding itself when tapped.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        showPlayerFab();
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }
        musicFloatButton.setOnClickListener(v -> {
            musicFloatButton.setVisibility(View.GONE);
            playerBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        playButton.setOnClickListener(v -> {
            musicRadioPresenter.playButton();
            // The icon is read back from DeezerHelper.isPLaying right after the toggle.
            updatePlayButton();
        });
        skipButton.setOnClickListener(v -> musicRadioPresenter.skipTrack());
        likeButton.setOnClickListener(v -> likeCurrentTrack());
        dislikeButton.setOnClickListener(v -> {
            // Like and dislike need a current track and a music session; without a session
            // checkMusicAuth opens the sign-in dialog and nothing is sent.
            if (DeezerHelper.getCurrentTrack() != null && checkMusicAuth())
                musicRadioPresenter.dislikeTrack(DeezerHelper.getCurrentTrack());
        });
        playlistButton.setOnClickListener(v -> musicRadioPresenter.playListButton(this));
        playerDots.setOnClickListener(v -> new PlayerDotMenu(playerDots, new PlayerDotMenu.PopupResult() {
            @Override
            public void onChangeRadio() {
                musicRadioPresenter.skipRadio();
            }

            @Override
            public void onSkipBack() {
                musicRadioPresenter.skipTrackBack();
            }

            @Override
            public void onAddToFavorites() {
                likeCurrentTrack();
            }

            @Override
            public void onAddToPLaylist() {
                // The picker is told which track to add; its answer returns both ids to
                // onActivityResult under PLAYER_ADD_TO_PLAYLIST_RESULT.
                if (DeezerHelper.getCurrentTrack() != null && checkMusicAuth())
                    startActivityForResult(new Intent(PlayerBaseActivity.this, PlaylistsActivity.class)
                            .putExtra("add_track_to_playlist", true)
                            .putExtra("track_id", DeezerHelper.getCurrentTrack().getId()), PLAYER_ADD_TO_PLAYLIST_RESULT);
            }
        }));
        // Fills the views from what is playing now; a null track leaves the text unchanged and
        // only updates the play icon.
        updatePlayerTrack(DeezerHelper.getCurrentTrack());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getLongExtra returns 0 for a missing extra, so a missing or zero id adds nothing; a
        // picker that returns no intent is skipped by the null check.
        if (requestCode == PLAYER_ADD_TO_PLAYLIST_RESULT && data != null && data.getLongExtra("playlist_id", 0) != 0
                && data.getLongExtra("track_id", 0) != 0) {
            DeezerHelper.addTrackToPlayList(data.getLongExtra("playlist_id", 0), data.getLongExtra("track_id", 0), null, track -> {
                // The cached playlists are cleared so the next read includes the added track; the
                // confirmation reuses showError to show a toast.
                DeezerHelper.setCurrentPlaylists(null);
                playerPresenterView.showError("Трек добавлен в плейлист");
            });
        }
    }

    /**
     * Likes are the user's own: without a session the sign-in dialog opens instead.
     */
    private boolean checkMusicAuth() {
        if (DeezerHelper.isAuth())
            return true;
        new DeezerFirstStartDialog().showAuth(this);
        return false;
    }

    private void likeCurrentTrack() {
        if (DeezerHelper.getCurrentTrack() != null && checkMusicAuth())
            musicRadioPresenter.likeTrack(DeezerHelper.getCurrentTrack());
    }

    private void updatePlayerTrack(Track track) {
        // Flow covers are passed on before the view checks, so the listener receives them even on
        // a screen without a player or one that is finishing.
        if (track != null && DeezerHelper.getFlowPlaying() && flowImageChangeListener != null)
            flowImageChangeListener.onFlowImageChange(track.getAlbum().getBigImageUrl());
        // There is nothing else to update on a screen with no player views or one that is closing.
        if (playerView == null || isFinishing())
            return;
        updatePlayButton();
        // A null track has still refreshed the play icon above.
        if (track == null)
            return;
        trackTitle.setText(track.getTitle());
        trackSubtitle.setText(track.getArtist().getName());
        String imageURL = track.getAlbum().getBigImageUrl();
        // An album without a cover url shows the bundled image instead of loading an empty path.
        if (imageURL == null || imageURL.isEmpty())
            trackImage.setImageResource(R.drawable.deezer_image);
        else
            Picasso.with(this).load(imageURL).into(trackImage);
        // A new track that arrives while the sheet is hidden makes sure the floating button is
        // visible.
        if (playerBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            showPlayerFab();
    }

    private void updatePlayButton() {
        playButton.setImageResource(DeezerHelper.isPLaying() ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }

    private void showPlayerFab() {
        if (prepareFab()) {
            musicFloatButton.setVisibility(View.VISIBLE);
            animationFab.clearAnimateClose();
            animationFab.open();
        }
    }

    /**
     * Points the animation at this screen's button; false when the screen has none.
     */
    private boolean prepareFab() {
        if (musicFloatButton == null)
            return false;
        // A screen may bind a different button object after recreation; comparing references keeps
        // init to once per button.
        if (animationFabView != musicFloatButton) {
            animationFab.init(musicFloatButton);
            animationFabView = musicFloatButton;
        }
        return true;
    }

    /**
     * Shows the floating button while the player sheet is closed.
     */
    public void showFab() {
        // Before the first resume with a player there is no behavior yet, and that counts as
        // hidden.
        if (playerBehavior == null || playerBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            showPlayerFab();
    }

    public void animateOpenFab() {
        // Called on scroll events (HashTagActivity calls on every onScrolled), and prepareFab
        // makes these calls do nothing on screens without a button.
        if (prepareFab())
            animationFab.open();
    }

    public void animateCloseFab() {
        if (prepareFab())
            animationFab.close();
    }

    /**
     * While Flow plays, the listener gets each new track's cover; null stops it.
     */
    public void setFlowImageChangeListener(FlowImageChangeListener flowImageChangeListener) {
        this.flowImageChangeListener = flowImageChangeListener;
    }
}
