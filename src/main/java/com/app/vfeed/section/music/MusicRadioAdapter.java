package com.app.vfeed.section.music;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.garlemex.sdk.model.Radio;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Row 0 is the Flow tile, row 1 the genres header and every later row a radio, so adapter position
 * p shows radios index p - delta.
 */
public class MusicRadioAdapter extends RecyclerView.Adapter<MusicRadioAdapter.ViewHolder> {

    public interface RadioItemClickListener {
        void onCLick(Radio radio, ArrayList<Radio> radioList, int position);

        void onGenresListClick();

        void onFlowPlay();
    }

    private final int ITEM_FLOW = 0;
    private final int ITEM_GENRES = 1;
    private final int ITEM_RADIO = 2;
    private final int delta = 2;

    private ArrayList<Radio> radios = new ArrayList<>();
    private RadioItemClickListener onRadioClickListener;
    private ImageView flowImageView;

    public void setOnRadioClickListener(RadioItemClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    public void setData(ArrayList<Radio> radios) {
        this.radios = radios;
        notifyDataSetChanged();
    }

    /**
     * The Flow tile's image, null until the tile is bound.
     */
    public ImageView getFlowImageView() {
        return flowImageView;
    }

    @Override
    public int getItemViewType(int position) {
        return position < delta ? position : ITEM_RADIO;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case ITEM_FLOW:
                layout = R.layout.music_flow_item;
                break;
            case ITEM_GENRES:
                layout = R.layout.music_header_radio_list_item;
                break;
            default:
                layout = R.layout.music_radio_item;
                break;
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_FLOW:
                flowImageView = holder.flowImage;
                break;
            case ITEM_GENRES:
                holder.genresTitle.setText(R.string.radio_genres_title);
                if (DisplayMetrics.isNightMode()) {
                    holder.genresTitle.setTextColor(holder.genresTitle.getResources().getColor(R.color.vk_white));
                    holder.mucicArrowSection.setColorFilter(holder.mucicArrowSection.getResources().getColor(R.color.vk_white));
                }
                break;
            default:
                Radio radio = radios.get(position - delta);
                holder.radioTitle.setText(radio.getTitle());
                if (radio.getBigImageUrl() != null && !radio.getBigImageUrl().isEmpty())
                    Picasso.with(holder.radioImage.getContext()).load(radio.getBigImageUrl()).into(holder.radioImage);
                else {
                    Picasso.with(holder.radioImage.getContext()).cancelRequest(holder.radioImage);
                    holder.radioImage.setImageResource(R.drawable.deezer_image);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return radios == null ? delta : radios.size() + delta;
    }

    /**
     * Every binding is optional: the holder serves the three row layouts.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Nullable
        @BindView(R.id.flow_image)
        ImageView flowImage;

        @Nullable
        @BindView(R.id.genres_button)
        TextView genresTitle;

        @Nullable
        @BindView(R.id.mucic_arrow_section)
        ImageView mucicArrowSection;

        @Nullable
        @BindView(R.id.radio_image)
        ImageView radioImage;

        @Nullable
        @BindView(R.id.radio_title)
        TextView radioTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (onRadioClickListener == null || position == RecyclerView.NO_POSITION)
                return;
            switch (getItemViewType()) {
                case ITEM_FLOW:
                    onRadioClickListener.onFlowPlay();
                    break;
                case ITEM_GENRES:
                    onRadioClickListener.onGenresListClick();
                    break;
                default:
                    onRadioClickListener.onCLick(radios.get(position - delta), radios, position - delta);
                    break;
            }
        }
    }
}
