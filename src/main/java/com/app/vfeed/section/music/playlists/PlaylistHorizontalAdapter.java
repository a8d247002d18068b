/*
 * Feeds a horizontal list of playlists: each row shows the playlist's large image, its title and a
 * track-count subtitle. A tap hands the matching model to an optional listener. The list given to
 * the constructor is held as the same reference, not copied, and it backs getItemCount and every
 * bind and click lookup; a null list becomes an empty one. The view holder is an inner class so
 * its click handler can read the adapter's list and listener.
 */
package com.app.vfeed.section.music.playlists;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.section.music.model.PlayListWithTracksModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistHorizontalAdapter extends RecyclerView.Adapter<PlaylistHorizontalAdapter.ViewHolder> {

    private ArrayList<PlayListWithTracksModel> playlists;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PlaylistHorizontalAdapter(ArrayList<PlayListWithTracksModel> list) {
        playlists = list;
        if (playlists == null)
            playlists = new ArrayList<>();
    }

    @Override
    public PlaylistHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout width and height of the row's root element are not turned
        // into layout params here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_playlist_item, null);
        return new PlaylistHorizontalAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaylistHorizontalAdapter.ViewHolder holder, final int position) {
        // Picasso loads the big image URL asynchronously into the row's ImageView. A recycled
        // holder has its earlier request replaced by this one.
        Picasso.with(holder.playlistImage.getContext()).load(playlists.get(position).getPlaylist().getBigImageUrl()).into(holder.playlistImage);
        holder.playlistTitle.setText(playlists.get(position).getPlaylist().getTitle());
        String normalNoun = "трек";
        String twoToFourNoun = "трека";
        String in5To20 = "треков";
        String lastNormalNoun = "треков";

        // The four noun forms and the playlist's track count go to EndOfWords, whose returned text
        // becomes the word part of the subtitle.
        String text = new EndOfWords(normalNoun, twoToFourNoun, in5To20, lastNormalNoun).
                setEndOfWords(playlists.get(position).getTracks().size());
        String num = "";
        if (playlists.get(position).getTracks().size() == 0)
            num = String.valueOf(playlists.get(position).getTracks().size() + " ");
        holder.playlistSubtitle.setText(num + text);

        // Night mode switches the title to the white colour resource.
        if (DisplayMetrics.isNightMode()) {
            holder.playlistTitle.setTextColor(holder.playlistTitle.getResources().getColor(R.color.vk_white));
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }


    /**
     * Holds the row's three views, which ButterKnife fills through the generated binding; the
     * whole row is the click target.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.playlist_image)
        ImageView playlistImage;
        @BindView(R.id.playlist_title)
        TextView playlistTitle;
        @BindView(R.id.playlist_subtitle)
        TextView playlistSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Binding runs in the constructor, so the fields are set before any onBindViewHolder
            // call uses them.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {

            if (itemClickListener != null) {
                // getAdapterPosition maps the tapped row to its current index in the shared list,
                // so the listener gets the model shown in that row.
                itemClickListener.onClick(playlists.get(getAdapterPosition()));
            }

        }
    }

    /**
     * Callback for a tapped playlist; it receives the model taken from the adapter's list.
     */
    public interface ItemClickListener {
        void onClick(PlayListWithTracksModel item);
    }
}
