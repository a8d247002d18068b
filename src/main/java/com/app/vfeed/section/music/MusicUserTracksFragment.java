/*
 * Shows the user's favourite tracks and playlists on page 1 of the music pager, a sign-in screen
 * when there is no Deezer session, and a search menu. onResume adds a page listener; selecting
 * page 1 creates or re-attaches the presenter, runs authCheck and turns the options menu on, and
 * other pages turn it off. authCheck either shows the sign-in screen or asks the presenter for
 * user tracks, which return through setDataTracks. setDataTracks pairs them with cached or fetched
 * playlists and copies the adapter's tracks into playlistTracks for local search. Results from the
 * playlist screens come back through onActivityResult, told apart by two request codes.
 */
package com.app.vfeed.section.music;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.section.music.api.Provider;
import com.app.vfeed.section.music.data.MusicPagerHelper;
import com.app.vfeed.section.music.data.PlaylistDataHelper;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.music.main.MusicRadioBaseView;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.app.vfeed.section.music.model.PlayListWithTracksModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.event.DialogListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Моя музыка
 */
public class MusicUserTracksFragment extends Fragment implements MusicRadioBaseView {

    @BindView(R.id.recycler) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) View progressBar;
    @BindView(R.id.first_screen_my_music) View firstScreenView;
    @BindView(R.id.start_button) View authButton;
    @BindView(R.id.deezer_faq) View deezerFaq;
    @BindView(R.id.text) TextView deezerTextInfo;
    @BindView(R.id.d_logo) ImageView deezerLogoView;

    /**
     * Opened by the FAQ link on the sign-in screen set up in authCheck.
     */
    static final public String URL_FAQ = "https://help.example/deezer-faq";

    private TracksAdapter adapter;
    private MusicRadioPresenter presenter;

    /**
     * onDestroyView calls unbind, which nulls every bound view field, so those fields are null
     * until the next onCreateView.
     */
    private Unbinder unbinder;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Latest search text. Asynchronous search results are applied only if their query still equals
     * it, so late replies for older text are dropped.
     */
    private String currentSearchQuery = "";

    /**
     * Request codes matched in onActivityResult to tell a track-to-playlist pick from a playlist
     * screen returning.
     */
    private final int ADD_TRACK_TO_PLAYLIST_RESULT = 74;
    private final int UPDATE_PLAYLISTS_LIST = 75;

    /**
     * Copy of the adapter's tracks after each load; the local search runs over it and finds
     * nothing until the first load finishes.
     */
    private ArrayList<Track> playlistTracks = new ArrayList<>();

    public MusicUserTracksFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.music_tracks_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page listener is added before showFab; loading starts only when the pager reports a
        // page selection.
        initPLayer();
        ((BaseActivity)getActivity()).showFab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Просмотр открытой страницы
     */
    private void initPLayer() {
        if (MusicPagerHelper.getViewPager() != null) {
            MusicUserTracksFragment fragment = this;
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position 1 is this page. The search menu is offered only while it is
                    // selected.
                    if (position == 1) {
                        if (presenter == null) {
                            presenter = new MusicRadioPresenter();
                            presenter.attach(fragment);
                            // authCheck runs only when the presenter is first created; later
                            // selections just re-attach it.
                            authCheck();
                        } else
                            presenter.attach(fragment);

                        setHasOptionsMenu(true);
                    }
                    else
                        setHasOptionsMenu(false);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            MusicPagerHelper.getViewPager().addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageChangeListener != null && MusicPagerHelper.getViewPager() != null)
            MusicPagerHelper.getViewPager().removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        if (presenter != null)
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

        // The list starts without a spinner; authCheck and the sign-in button show it once a load
        // actually begins.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter() {
        adapter = new TracksAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Нажатие на трек
        adapter.setTrackClickListener((tracks, position) ->
                presenter.startTracks(tracks, position));

        // Нажатие на кнопку Все или Плейлист
        adapter.setPlaylistClickListener(model -> {
            if (isAdded()) {
                // A null model stands for the All button and opens the full playlists screen.
                // Otherwise the model is handed over through PlaylistDataHelper, and only the
                // title goes in the intent.
                if (model != null) {
                    Intent playlistActivity = new Intent(getActivity(), MusicPlaylistActivity.class);
                    playlistActivity.putExtra("title", model.getPlaylist().getTitle());
                    PlaylistDataHelper.setPlayListWithTracksModel(model);
                    // Using UPDATE_PLAYLISTS_LIST makes onActivityResult reload the user's tracks
                    // when the screen returns.
                    startActivityForResult(playlistActivity, UPDATE_PLAYLISTS_LIST);
                } else
                    startActivityForResult(new Intent(getActivity(), PlaylistsActivity.class), UPDATE_PLAYLISTS_LIST);
            }

        });

        // Нажатие на 3 точки
        adapter.setOnDotMenuClickListener(true, new TracksAdapter.OnDotMenuClickListener() {

            @Override
            public void onDelete(Track track, int position) {
                // Removes the track from favourites on an io thread and handles the reply on the
                // main thread. The row at position is removed only when the reply is exactly
                // "true"; errors are only printed.
                Provider.get()
                        .dislikeTrack(DeezerHelper.getAccessToken(), track.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            if (isAdded() && s != null && !s.isEmpty() && s.equals("true")) {
                                showError("Удалено из избранного");
                                adapter.removeItem(position);
                            }
                        }, throwable -> throwable.printStackTrace());
            }

            @Override
            public void onAddToFavorites(Track track) {
                // Opens the playlists screen in pick mode with the track id; the chosen playlist
                // id and the track id come back to onActivityResult.
                startActivityForResult(new Intent(getActivity(), PlaylistsActivity.class)
                        .putExtra("add_track_to_playlist", true)
                        .putExtra("track_id", track.getId()), ADD_TRACK_TO_PLAYLIST_RESULT);
            }
        });
    }

    /**
     * Обновление списка треков
     *
     * @param requestCode - код запроса
     * @param resultCode - код результата
     * @param data - данные
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both ids must be nonzero. Since 0 is the default for a missing extra, a pick that
        // returns no ids is ignored.
        if (requestCode == ADD_TRACK_TO_PLAYLIST_RESULT && data != null && data.getLongExtra("playlist_id", 0) != 0
                    && data.getLongExtra("track_id", 0) != 0) { // Добавлено в плейлист (добавить трек в плейлист)
            long trackID = data.getLongExtra("track_id", 0);
            long playlistID = data.getLongExtra("playlist_id", 0);

            DeezerHelper.addTrackToPlayList(playlistID, trackID, null, success -> {
                if (isAdded()) {
                    showError("Трек добавлен в плейлист");

                    // The current tracks are copied before setData replaces the adapter's
                    // contents, so they can be reused with the new playlists.
                    final ArrayList<Track> tracks = new ArrayList<>(adapter.getTracks());

                    // Clearing the cached playlists forces a fresh fetch that includes the added
                    // track. Until it returns, the list shows the tracks with an empty playlist
                    // row.
                    DeezerHelper.setCurrentPlaylists(null);
                    adapter.setData(tracks, new ArrayList<PlayListWithTracksModel>());
                    DeezerHelper.getUserPlaylists(playlists -> {
                        if (adapter != null && isAdded())
                            adapter.setData(tracks, playlists);
                        playlistTracks = new ArrayList<>(adapter.getTracks());
                    });
                }
            });
        } else if (requestCode == UPDATE_PLAYLISTS_LIST) { // Обновить плейлист
            if (presenter != null) {
                if (adapter != null) {
                    if (presenter == null) {
                        presenter = new MusicRadioPresenter();
                        presenter.attach(this);
                        authCheck();
                    } else
                        presenter.attach(this);

                    setHasOptionsMenu(true);
                    // Reloads tracks, and through setDataTracks the playlists, after the playlist
                    // screen may have changed them.
                    presenter.getUserTracks();
                }
            }

            setHasOptionsMenu(true);
        }
    }

    @Override
    public void setDataTracks(ArrayList<Track> tracks) {
        progressBar.setVisibility(View.GONE);
        // Cached playlists are reused when present. Otherwise the tracks are shown at once with
        // empty playlists and shown again once the fetch returns.
        if (DeezerHelper.getCurrentPlaylists() != null) {
            adapter.setData(tracks, DeezerHelper.getCurrentPlaylists());
            playlistTracks = new ArrayList<>(adapter.getTracks());
        } else {
            adapter.setData(tracks, new ArrayList<PlayListWithTracksModel>());
            DeezerHelper.getUserPlaylists(playlists -> {
                if (adapter != null && isAdded())
                    adapter.setData(tracks, playlists);
                // The local-search copy is refreshed after the second setData, so it matches what
                // the list now holds.
                playlistTracks = new ArrayList<>(adapter.getTracks());
            });
        }
    }

    /**
     * Проверка авторизации
     */
    private void authCheck() {
        // isAdded guards the getActivity and getResources calls below.
        if (isAdded()) {
            // Не авторизован в Deezer
            if (!DeezerHelper.isAuth()) {
                recyclerView.setVisibility(View.GONE);
                firstScreenView.setVisibility(View.VISIBLE);

                // Вопрос-ответ
                deezerFaq.setOnClickListener(v -> new Browser(getActivity(), URL_FAQ));

                // Настройка кнопки авторизации
                authButton.setOnClickListener(view -> {
                    // The spinner and list are shown as soon as sign-in starts, before its result
                    // is known.
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    DeezerHelper.auth(getActivity(), new DialogListener() {
                        @Override
                        public void onComplete(Bundle values) {
                            if (isAdded()) {
                                firstScreenView.setVisibility(View.GONE);
                                // The session is saved before tracks are requested.
                                DeezerHelper.saveStore(getActivity());
                                if (presenter != null)
                                    presenter.getUserTracks();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                // Cancelling sends the pager back to page 0. That fires this
                                // fragment's page listener with position 0, which turns the search
                                // menu off.
                                if (MusicPagerHelper.getViewPager() != null)
                                    MusicPagerHelper.getViewPager().setCurrentItem(0);
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                showError("Необходимо авторизоваться в Deezer");
                                if (MusicPagerHelper.getViewPager() != null)
                                    MusicPagerHelper.getViewPager().setCurrentItem(0);
                            }
                        }
                    });
                });

                // In night mode the hint text colour and the logo are swapped for night versions.
                if (DisplayMetrics.isNightMode()) {
                    deezerTextInfo.setTextColor(getResources().getColor(R.color.subtitle_gray));
                    deezerLogoView.setImageDrawable(getResources().getDrawable(R.drawable.deezer_logo_night));
                }
            } else { // Авторизован в Deezer
                // Null-checked because the bound views are cleared after onDestroyView.
                if (firstScreenView != null)
                    firstScreenView.setVisibility(View.GONE);
                if (presenter != null)
                    presenter.getUserTracks();
            }
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setDataRadios(ArrayList<Radio> radios) {}

    @Override
    public void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView perform its default submit action; results are
                // driven only by text changes.
                return false;
            }

            // Изменение текста поиска
            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored before any request starts, so each callback compares its query against
                // the newest text.
                currentSearchQuery = newText;
                // Empty text leaves search mode, and authCheck reloads the user's tracks when a
                // session exists.
                if (newText.equals("")) {
                    adapter.setSearchType(false);
                    authCheck();
                } else {
                    adapter.setSearchType(true);

                    // The Deezer search runs first, then a local search over playlistTracks. Local
                    // hits are placed first and their count is recorded; for example, 3 local hits
                    // and 20 remote give 23 rows, with remote hits at 3 to 22.
                    DeezerHelper.getSearchTracks(newText, tracks -> {
                        // Сначала локальные результаты, затем найденные в Deezer
                        new TracksLocalSearch(newText, playlistTracks, localResults -> {
                            if (newText.equals(currentSearchQuery)) {
                                adapter.setLocalSearchSize(localResults.size());
                                localResults.addAll(tracks);
                                adapter.setData(localResults);
                                // Adding a found track likes it on the server. Any reply other
                                // than "true", or an error, opens the sign-in dialog.
                                adapter.setAddTrackListener((foundTracks, position) -> Provider.get()
                                        .likeTrack(DeezerHelper.getAccessToken(), foundTracks.get(position).getId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(s -> {
                                            if (isAdded()) {
                                                if (s != null && !s.isEmpty() && s.equals("true"))
                                                    showError("Трек добавлен в плейлист");
                                                else new DeezerFirstStartDialog().showAuth(getActivity());
                                            }
                                        }, throwable -> {
                                            if (isAdded()) {
                                                new DeezerFirstStartDialog().showAuth(getActivity());
                                            }
                                        }));
                            }
                        });
                    });
                }
                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true from both lets the search view expand and collapse normally.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    }
}
