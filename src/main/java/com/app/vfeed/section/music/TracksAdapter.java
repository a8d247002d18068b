/*
 * Feeds a RecyclerView with a list of tracks, which may be preceded by header rows whose count is
 * held in delta. The setData overload chooses delta: 0 for tracks only, 1 for a single playlist
 * header row, and 2 for a title row plus a row holding a horizontal list of playlists.
 * getItemViewType, onBindViewHolder, the holder's click handler and removeItem all convert between
 * adapter positions and track indices by adding or subtracting delta. Listeners and search flags
 * are read at bind or click time, so the caller can set them before or after the data.
 */
package com.app.vfeed.section.music;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.section.music.model.PlayListWithTracksModel;
import com.app.vfeed.section.music.playlists.PlaylistHorizontalAdapter;
import com.app.vfeed.section.music.playlists.PlaylistHorizontalHelper;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.PxToDp;
import com.garlemex.sdk.model.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

    public interface OnDotMenuClickListener {
        void onAddToFavorites(Track track);

        void onDelete(Track track, int position);
    }

    /**
     * Number of header rows placed before the first track: 0, 1 or 2. Only the setData overloads
     * assign it.
     */
    private int delta;

    private final int ITEM_TITLE = 0;
    private final int ITEM_PLAYLISTS = 1;
    private final int ITEM_TRACK = 2;
    private final int ITEM_SINGLE_PLAYLIST = 3;
    /**
     * When true, rows are treated as search results. Indices below localSearchSize are local
     * matches and the rest are general results.
     */
    private boolean searchType;

    private View.OnClickListener singlePlaylistDotClickListener;

    private OnTrackClickListener onClickListener;
    private PlaylistHorizontalAdapter.ItemClickListener playlistClickListener;
    private ArrayList<Track> tracks = new ArrayList<>();
    private ArrayList<PlayListWithTracksModel> playlists = new ArrayList<>();
    private PlayListWithTracksModel playlist;

    private OnDotMenuClickListener onDotMenuClickListener;

    public void setSinglePlaylistDotClickListener(View.OnClickListener singlePlaylistDotClickListener) {
        this.singlePlaylistDotClickListener = singlePlaylistDotClickListener;
    }

    /**
     * Decides whether the popup menu offers the delete item. It is set together with its listener.
     */
    private boolean canDeleteTrack;

    public void setOnDotMenuClickListener(boolean canDeleteTrack, OnDotMenuClickListener onDotMenuClickListener) {
        this.onDotMenuClickListener = onDotMenuClickListener;
        this.canDeleteTrack = canDeleteTrack;
    }

    public void setPlaylistClickListener(PlaylistHorizontalAdapter.ItemClickListener playlistClickListener) {
        this.playlistClickListener = playlistClickListener;
    }

    private OnTrackClickListener addTrackListener;

    public void setTrackClickListener(OnTrackClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setAddTrackListener(OnTrackClickListener addTrackListener) {
        this.addTrackListener = addTrackListener;
    }

    public void setSearchType(boolean searchType) {
        this.searchType = searchType;
    }

    /**
     * Number of leading tracks that came from the local search. It is compared against track
     * indices, not adapter positions.
     */
    private int localSearchSize;

    public void setLocalSearchSize(int localSearchSize) {
        this.localSearchSize = localSearchSize;
    }

    /**
     * Tracks only. The playlists and playlist fields keep their old values, but with delta 0 they
     * are never read.
     */
    public void setData(ArrayList<Track> tracks) {
        this.tracks = tracks;
        this.delta = 0;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Track> tracks, ArrayList<PlayListWithTracksModel> playlists) {
        this.tracks = tracks;
        this.playlists = playlists;
        // Two header rows: a title row at position 0 and the horizontal playlist row at position
        // 1.
        this.delta = 2;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Track> tracks, PlayListWithTracksModel playlist) {
        this.tracks = tracks;
        this.playlist = playlist;
        // One header row at position 0 shows this playlist.
        this.delta = 1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        switch (viewType) {
            case ITEM_PLAYLISTS:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view, null));
                break;
            case ITEM_SINGLE_PLAYLIST:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_playlist_item, null));
                break;
            case ITEM_TITLE:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_header_radio_list_item, null));
                break;
            default:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_track_item, null));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with delta 2: position 0 is the title row, 1 is the playlist row, and 5 is a
        // track row showing track index 3.
        if (delta == 0)
            return ITEM_TRACK;
        else if (delta == 1)
            switch (position) {
                case 0:
                    return ITEM_SINGLE_PLAYLIST;
                default:
                    return ITEM_TRACK;
            }
        else
            switch (position) {
                case 0:
                    return ITEM_TITLE;
                case 1:
                    return ITEM_PLAYLISTS;
                default:
                    return ITEM_TRACK;
            }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int _position) {
        // Track index for track rows. On header rows it is negative and is not used.
        int position = _position - delta;

        // True exactly for track rows: every row when delta is 0, rows after the first when delta
        // is 1, and rows after the second when delta is 2.
        if (delta == 0 || _position > 1 || (_position > 0 && delta == 1)) {
            String imageURL = tracks.get(position).getAlbum().getBigImageUrl();
            // Falls back to a bundled drawable when the album has no image URL. Otherwise Picasso
            // loads the URL asynchronously.
            if (imageURL == null || imageURL.isEmpty()) {
                holder.trackImage.setImageDrawable(
                        holder.trackImage.getContext().getResources().getDrawable(R.drawable.deezer_image));
            } else
                Picasso.with(holder.trackImage.getContext()).load(tracks.get(position).getAlbum().getBigImageUrl()).into(holder.trackImage);

            holder.trackTitle.setText(tracks.get(position).getTitle());
            holder.trackSubtitle.setText(tracks.get(position).getArtist().getName());
            if (DisplayMetrics.isNightMode())
                holder.trackTitle.setTextColor(holder.trackTitle.getContext().getResources().getColor(R.color.night_mode_white_text));
            else
                holder.trackTitle.setTextColor(holder.trackTitle.getContext().getResources().getColor(R.color.black));
            holder.trackSubtitle.setTextColor(holder.trackSubtitle.getContext().getResources().getColor(R.color.like_count_text_color));
            // Track rows always hide these spacer views because the holder may be recycled from a
            // row that had them visible.
            holder.topVIew.setVisibility(View.GONE);
            holder.bottomVIew.setVisibility(View.GONE);
            holder.leftView.setVisibility(View.GONE);
            holder.dotMenuButton.setVisibility(View.VISIBLE);
            setDotPopupMenu(holder.dotMenuButton, tracks.get(position), position);
            // In search mode, results past the local block get an add button instead of the dot
            // menu. Every other row shows the dot menu and hides the add button.
            holder.addTrackVIew.setVisibility(searchType && position >= localSearchSize ? View.VISIBLE : View.GONE);
            holder.dotMenuButton.setVisibility(searchType && position >= localSearchSize ? View.GONE : View.VISIBLE);
            // Outside search mode no listener is attached here, so a recycled holder can keep a
            // click listener set during an earlier search bind.
            if (searchType)
                holder.addTrackVIew.setOnClickListener(view -> {
                    if (addTrackListener != null)
                        addTrackListener.onCLick(tracks, position);
                });
            // A delimiter label sits above the first local match and above the first general
            // result. Example with localSearchSize 3: index 0 gets the first label, index 3 gets
            // the second, and the rest hide it. With localSearchSize 0, index 0 fails the first
            // test and gets the second label.
            if (searchType && position < localSearchSize && position == 0) {
                holder.searchDelimiter.setVisibility(View.VISIBLE);
                holder.searchDelimiter.setText("Найдено в плейлисте");
            } else if (searchType && position == localSearchSize) {
                holder.searchDelimiter.setVisibility(View.VISIBLE);
                holder.searchDelimiter.setText("Общие результаты поиска");
            } else
                holder.searchDelimiter.setVisibility(View.GONE);
        } else if (delta == 2) {
            switch (_position) {
                case 0:
                    // Title row: adds an 8 dp top padding converted to pixels.
                    holder.playlistTitleLayout.setPadding(0, new PxToDp().dpToPx(holder.playlistTitleLayout.getContext(), 8), 0, 0);
                    holder.playlistTitle.setText(R.string.playlists_title);
                    break;
                case 1:
                    holder.recyclerViewPlaylist.setPadding(new PxToDp().dpToPx(holder.recyclerViewPlaylist.getContext(), 6), 0, 0, 0);
                    // Playlist row: rebuilds the horizontal adapter on every bind, wrapping the
                    // outer listener so it is looked up only when an item is clicked.
                    new PlaylistHorizontalHelper().setAdapter(holder.recyclerViewPlaylist, playlists, playListWithTracksModel -> {
                        if (playlistClickListener != null)
                            playlistClickListener.onClick(playListWithTracksModel);
                    });
                    break;
            }
        } else {
            Picasso.with(holder.playlistImage.getContext()).load(playlist.getPlaylist().getBigImageUrl())
                    .into(holder.playlistImage);
            // The generic playlist title and subtitle are hidden in favour of the single playlist
            // text views.
            holder.playlistTitleHide.setVisibility(View.GONE);
            holder.playlistSubtitleHide.setVisibility(View.GONE);
            int padding = new PxToDp().dpToPx(holder.palylistItemLayout.getContext(), 12);
            // The left padding is half the others. For example, if dpToPx returns 36, the padding
            // is 18 on the left and 36 on the other sides.
            holder.palylistItemLayout.setPadding(padding / 2, padding, padding, padding);
            holder.singlePlaylistTitle.setVisibility(View.VISIBLE);
            holder.singlePlaylistTitle.setText(playlist.getPlaylist().getTitle());
            holder.singlePlaylistCount.setVisibility(View.VISIBLE);
            holder.singlePlaylistDotMenu.setVisibility(View.VISIBLE);
            holder.singlePlaylistOwner.setVisibility(View.VISIBLE);
            holder.singlePlaylistOwner.setText(playlist.getPlaylist().getCreator().getName());
            // The listener is read at click time, so a listener set after binding still takes
            // effect.
            holder.singlePlaylistDotMenu.setOnClickListener(view -> {
                if (singlePlaylistDotClickListener != null)
                    singlePlaylistDotClickListener.onClick(view);
            });

            // The track count is passed to EndOfWords together with four word forms. Its result
            // becomes the count label.
            String text = new EndOfWords("трек", "трека", "треков", "треков")
                    .setEndOfWords(playlist.getTracks().size());
            String count = "";
            if (playlist.getTracks().size() == 0)
                count = String.valueOf(playlist.getTracks().size() + " ");
            holder.singlePlaylistCount.setText(count + text);

            if (DisplayMetrics.isNightMode())
                holder.singlePlaylistTitle.setTextColor(holder.singlePlaylistTitle.getResources().getColor(R.color.vk_white));
        }
        // Runs after every branch. Only title rows bind playlistTitle and mucicArrowSection, so
        // the view type check guards against null fields on other rows.
        if (DisplayMetrics.isNightMode() && getItemViewType(_position) == ITEM_TITLE) {
            holder.playlistTitle.setTextColor(holder.playlistTitle.getResources().getColor(R.color.vk_white));
            holder.mucicArrowSection.setColorFilter(holder.mucicArrowSection.getResources().getColor(R.color.vk_white));
        }
    }

    @Override
    public int getItemCount() {
        // With no track list, only the header rows are counted.
        if (tracks == null)
            return delta;
        else
            return tracks.size() + delta;
    }

    public ArrayList<Track> getTracks() {
        return this.tracks;
    }

    /**
     * One holder class for all four row layouts. Fields absent from the inflated layout stay null,
     * so each bind branch touches only the fields of its own layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Nullable
        @BindView(R.id.track_title)
        TextView trackTitle;
        @Nullable
        @BindView(R.id.track_subtitle)
        TextView trackSubtitle;

        @Nullable
        @BindView(R.id.track_image)
        ImageView trackImage;

        @Nullable
        @BindView(R.id.search_delimiter)
        TextView searchDelimiter;

        @Nullable
        @BindView(R.id.top_view)
        View topVIew;

        @Nullable
        @BindView(R.id.bottom_view)
        View bottomVIew;

        @Nullable
        @BindView(R.id.left_view)
        View leftView;

        @Nullable
        @BindView(R.id.dot_menu)
        View dotMenuButton;

        @Nullable
        @BindView(R.id.add_track)
        View addTrackVIew;

        @Nullable
        @BindView(R.id.genres_button)
        TextView playlistTitle;

        @Nullable
        @BindView(R.id.genres_layout)
        View playlistTitleLayout;

        @Nullable
        @BindView(R.id.recycler)
        RecyclerView recyclerViewPlaylist;

        @Nullable
        @BindView(R.id.playlist_image)
        ImageView playlistImage;

        @Nullable
        @BindView(R.id.mucic_arrow_section)
        ImageView mucicArrowSection;

        @Nullable
        @BindView(R.id.playlist_title)
        TextView playlistTitleHide;

        @Nullable
        @BindView(R.id.playlist_subtitle)
        TextView playlistSubtitleHide;

        @Nullable
        @BindView(R.id.palylist_item_layout)
        View palylistItemLayout;

        @Nullable
        @BindView(R.id.single_playlist_title)
        TextView singlePlaylistTitle;

        @Nullable
        @BindView(R.id.single_playlist_count)
        TextView singlePlaylistCount;

        @Nullable
        @BindView(R.id.single_playlist_owner)
        TextView singlePlaylistOwner;

        @Nullable
        @BindView(R.id.single_playlist_dot_menu)
        View singlePlaylistDotMenu;


        public ViewHolder(View itemView) {
            super(itemView);
            // Binds whichever annotated ids exist in this layout. The rest stay null because every
            // field is marked @Nullable.
            ButterKnife.bind(this, itemView);
            // Each row is clickable, and onClick decides what the click means from the adapter
            // position.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The track row test matches onBindViewHolder. The listener gets the whole list plus
            // the track index, for example adapter position 4 with delta 2 gives index 2. A click
            // on the title row with delta 2 passes null to the playlist listener.
            if (onClickListener != null && (delta == 0 || getAdapterPosition() > 1 || (delta == 1 && getAdapterPosition() > 0)))
                onClickListener.onCLick(tracks, getAdapterPosition() - delta);
            else if (delta == 2 && getAdapterPosition() == 0 && playlistClickListener != null)
                playlistClickListener.onClick(null);
        }
    }


    public interface OnTrackClickListener {
        /**
         * Receives the full current list and an index into it, not an adapter position.
         */
        void onCLick(ArrayList<Track> tracks, int position);
    }


    /**
     * Attaches a popup to a track row's dot button. The track and index are captured at bind time,
     * so they stay correct only while rows are rebound after the list changes.
     */
    private void setDotPopupMenu(View button, Track track, int position) {

        button.setOnClickListener(v -> {

            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(button.getContext(), button);

            // Menu item id 0 means delete and is added only when canDeleteTrack is set. Id 1
            // always adds the track to a playlist.
            if (canDeleteTrack)
                popup.getMenu().add(0, 0, 0, "Удалить");

            popup.getMenu().add(0, 1, 0, "Добавить в плейлист");

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case 0:
                        if (onDotMenuClickListener != null)
                            onDotMenuClickListener.onDelete(track, position);
                        break;
                    case 1:
                        if (onDotMenuClickListener != null)
                            onDotMenuClickListener.onAddToFavorites(track);
                        break;
                }
                // Returning true marks the click as handled for every item.
                return true;
            });

            popup.show();
        });
    }

    /**
     * Removes one track by index and tells the RecyclerView the matching adapter row is gone.
     */
    public void removeItem(int position) {
        // An index at or past the end is ignored.
        if (tracks.size() > position) {
            tracks.remove(position);
            // The adapter row is the track index plus delta. For example, removing track 3 with
            // delta 2 removes row 5.
            notifyItemRemoved(position + delta);
            // Rebinds the rows that shifted up, so their captured indices in the popup and add
            // listeners match the list again.
            notifyItemRangeChanged(position + delta, tracks.size() - position);
        }
    }

}
