/*
 * Shows the radio page of the music pager as a grid and starts loading radios only once that page
 * is visible. onResume adds a page listener to the shared ViewPager from MusicPagerHelper. When
 * page 0 is current or later selected, the listener creates the presenter once, attaches this
 * fragment and requests radios, which come back through setDataRadios into the adapter. onPause
 * removes the listener and detaches the presenter, and onDestroy drops it. Adapter clicks start a
 * radio, open the genre list or start the Flow stream, and setFlowImage links the activity's Flow
 * image updates to the adapter.
 */
package com.app.vfeed.section.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.section.music.data.MusicPagerHelper;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.music.main.MusicRadioBaseView;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Фрагмент Радио
 */
public class MusicRadioFragment extends Fragment implements MusicRadioBaseView {

    /**
     * Filled by ButterKnife.bind in onCreateView, so they are unusable before the view exists.
     */
    @BindView(R.id.recycler) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) View progressBar;

    /**
     * Created lazily the first time page 0 is shown and kept across pauses, so radios are
     * requested only once; cleared in onDestroy.
     */
    private MusicRadioPresenter presenter;
    private MusicRadioAdapter adapter;
    /**
     * Kept so onPause can remove exactly the listener that the last onResume added; each resume
     * adds a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public MusicRadioFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means no layout params from the container are applied here; attaching the
        // view is left to the fragment manager.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.music_radio_fragment, null);
        ButterKnife.bind(this, view);
        initUI();

        // If Flow was already playing when the view is rebuilt, the image listener is registered
        // again so cover changes keep reaching the new adapter.
        if (DeezerHelper.getFlowPlaying())
            setFlowImage(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).showFab();
        initPLayer();
    }

    /**
     * Просмотр открытой страницы
     */
    private void initPLayer() {
        // Without a registered pager nothing is loaded, and nothing is tried again until the next
        // resume.
        if (MusicPagerHelper.getViewPager() != null) {
            MusicRadioFragment fragment = this;
            MusicPagerHelper.getViewPager().addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Page 0 is the radio page; selecting any other page does nothing here, so the
                    // presenter stays attached until onPause.
                    if (position == 0) {
                        if (presenter == null) {
                            presenter = new MusicRadioPresenter();
                            presenter.attach(fragment);
                            presenter.getRadios();
                            progressBar.setVisibility(View.VISIBLE);
                        } else
                            presenter.attach(fragment);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Adding a listener does not report the page already on screen, so the current item is
            // checked directly to load on first resume.
            if (MusicPagerHelper.getViewPager().getCurrentItem() == 0) {
                if (presenter == null) {
                    presenter = new MusicRadioPresenter();
                    presenter.attach(fragment);
                    presenter.getRadios();
                    progressBar.setVisibility(View.VISIBLE);
                } else
                    presenter.attach(fragment);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageChangeListener != null && MusicPagerHelper.getViewPager() != null)
            MusicPagerHelper.getViewPager().removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        // Only detached, not cleared, so the next resume re-attaches the same presenter without
        // requesting radios again.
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
        // Passing false sets the activity's Flow image listener to null, so cover updates stop
        // targeting this fragment's adapter.
        setFlowImage(false);
    }

    @Override
    public void initUI() {
        setAdapter();
    }

    @Override
    public void setAdapter() {
        adapter = new MusicRadioAdapter();
        // With 2 spans, positions 0 and 1 return 2 and fill a row each, and every later item
        // returns 1. For example, items 2 and 3 share one row and items 4 and 5 the next.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= 2 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnRadioClickListener(new MusicRadioAdapter.RadioItemClickListener() {
            @Override
            public void onCLick(Radio radio, ArrayList<Radio> radioList, int position) {
                // isAdded guards the getActivity cast inside setFlowImage.
                if (isAdded())
                    setFlowImage(false);
                presenter.startRadio(radio, radioList, position);
            }

            @Override
            public void onGenresListClick() {
                if (isAdded())
                    setFlowImage(false);
                startActivity(new Intent(getActivity(), RadioGenreListActivity.class));
            }

            // Запуск ленты Flow
            @Override
            public void onFlowPlay() {
                // The image listener is set before playback starts so the first Flow cover already
                // reaches the adapter.
                if (isAdded())
                    setFlowImage(true);

                if (DeezerHelper.isAuth()) {
                    // The reply is asynchronous and onDestroy may have cleared the presenter
                    // meanwhile; the playing flag is set only when tracks actually arrived.
                    DeezerHelper.getFlow(tracks -> {
                        if (presenter != null && tracks != null) {
                            presenter.startTracks(tracks, 0);
                            DeezerHelper.setFlowPlaying(true);
                        }
                    });
                } else new DeezerFirstStartDialog().showAuth(getActivity());
            }
        });
    }

    @Override
    public void setDataRadios(ArrayList<Radio> radios) {
        // The progress bar shown when the request started is hidden even if the adapter is
        // missing.
        progressBar.setVisibility(View.GONE);
        if (adapter != null)
            adapter.setData(radios);
    }

    @Override
    public void setDataTracks(ArrayList<Track> tracks) {}

    @Override
    public void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {

    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Изменение картинки Flow
     * @param active true - активировать
     */
    public void setFlowImage(boolean active) {
        // Casts the host to PlayerBaseActivity, so another host activity throws
        // ClassCastException. The listener loads each new url with Picasso into the adapter's Flow
        // view and skips it while the adapter or view is null.
        if (active)
            ((PlayerBaseActivity)getActivity()).setFlowImageChangeListener(url -> {
                if (adapter != null && adapter.getFlowImageView() != null) {
                    Picasso.with(getActivity()).load(url).into(adapter.getFlowImageView());
                }
            });
        else
            ((PlayerBaseActivity)getActivity()).setFlowImageChangeListener(null);
    }

}
