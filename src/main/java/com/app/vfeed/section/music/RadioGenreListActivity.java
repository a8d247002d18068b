package com.app.vfeed.section.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.section.music.main.MusicRadioBaseView;
import com.app.vfeed.section.music.main.MusicRadioPresenter;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The genres with their radios: a header row per genre, then its radios. A tap plays the radio.
 */
public class RadioGenreListActivity extends SlideMenuActivity implements MusicRadioBaseView {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    private MusicRadioPresenter presenter;
    private GenreRadioAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setTitle("Жанры");
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        adapter = new GenreRadioAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setDataGenres(ArrayList<Radio> radios, ArrayList<Genre> genres) {
        adapter.setData(radios, genres);
    }

    @Override
    public void setDataRadios(ArrayList<Radio> radioList) {
    }

    @Override
    public void setDataTracks(ArrayList<Track> trackList) {
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rows follow the presenter's parallel lists: a genre where the radio is null, else a radio.
     */
    private class GenreRadioAdapter extends RecyclerView.Adapter<GenreRadioAdapter.ViewHolder> {

        private final int ITEM_GENRE = 0;
        private final int ITEM_RADIO = 1;

        private ArrayList<Radio> radios = new ArrayList<>();
        private ArrayList<Genre> genres = new ArrayList<>();
        /**
         * The radios alone, the list the player steps through.
         */
        private final ArrayList<Radio> radioList = new ArrayList<>();

        void setData(ArrayList<Radio> radios, ArrayList<Genre> genres) {
            this.radios = radios;
            this.genres = genres;
            radioList.clear();
            for (Radio radio : radios)
                if (radio != null)
                    radioList.add(radio);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return radios.get(position) == null ? ITEM_GENRE : ITEM_RADIO;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    viewType == ITEM_GENRE ? R.layout.music_header_radio_list_item : R.layout.music_radio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == ITEM_GENRE) {
                holder.title.setText(genres.get(position).getName());
                holder.image.setVisibility(View.GONE);
            } else {
                Radio radio = radios.get(position);
                holder.title.setText(radio.getTitle());
                if (radio.getBigImageUrl() != null && !radio.getBigImageUrl().isEmpty())
                    Picasso.with(holder.image.getContext()).load(radio.getBigImageUrl()).into(holder.image);
                else {
                    Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
                    holder.image.setImageResource(R.drawable.deezer_image);
                }
                holder.itemView.setOnClickListener(v ->
                        presenter.startRadio(radio, radioList, radioList.indexOf(radio)));
            }
        }

        @Override
        public int getItemCount() {
            return radios.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView image;

            ViewHolder(View itemView) {
                super(itemView);
                View genreTitle = itemView.findViewById(R.id.genres_button);
                title = (TextView) (genreTitle != null ? genreTitle : itemView.findViewById(R.id.radio_title));
                View arrow = itemView.findViewById(R.id.mucic_arrow_section);
                image = (ImageView) (arrow != null ? arrow : itemView.findViewById(R.id.radio_image));
            }
        }
    }
}
