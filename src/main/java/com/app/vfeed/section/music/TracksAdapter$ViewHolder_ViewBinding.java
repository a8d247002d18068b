/*
 * Fills a TracksAdapter.ViewHolder's view fields from its inflated item view and clears them again
 * on unbind. The constructor looks up each id once against the source view. Plain View fields use
 * findViewById, and typed fields go through ButterKnife's optional lookup, so an id missing from
 * the current layout leaves that field null instead of failing. unbind can run only once per
 * binding, and afterwards the holder keeps no view references.
 */
package com.app.vfeed.section.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class TracksAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are assigned. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private TracksAdapter.ViewHolder target;

  @UiThread
  public TracksAdapter$ViewHolder_ViewBinding(TracksAdapter.ViewHolder target, View source) {
    // Kept so that unbind can reach the same holder later.
    this.target = target;

    // The optional lookup returns null when the layout has no such id and casts the found view to
    // the given class. The quoted field name is used only in error messages.
    target.trackImage = Utils.findOptionalViewAsType(source, R.id.track_image, "field 'trackImage'", ImageView.class);
    target.trackTitle = Utils.findOptionalViewAsType(source, R.id.track_title, "field 'trackTitle'", TextView.class);
    target.trackSubtitle = Utils.findOptionalViewAsType(source, R.id.track_subtitle, "field 'trackSubtitle'", TextView.class);
    target.topVIew = source.findViewById(R.id.top_view);
    target.bottomVIew = source.findViewById(R.id.bottom_view);
    target.searchDelimiter = Utils.findOptionalViewAsType(source, R.id.search_delimiter, "field 'searchDelimiter'", TextView.class);
    target.leftView = source.findViewById(R.id.left_view);
    target.dotMenuButton = source.findViewById(R.id.dot_menu);
    target.addTrackVIew = source.findViewById(R.id.add_track);
    // playlistTitle reads the genres_button id and playlistTitleLayout reads genres_layout, so
    // these field names do not match the ids they are bound to.
    target.playlistTitle = Utils.findOptionalViewAsType(source, R.id.genres_button, "field 'playlistTitle'", TextView.class);
    target.playlistTitleLayout = source.findViewById(R.id.genres_layout);
    target.recyclerViewPlaylist = Utils.findOptionalViewAsType(source, R.id.recycler, "field 'recyclerViewPlaylist'", RecyclerView.class);
    target.playlistImage = Utils.findOptionalViewAsType(source, R.id.playlist_image, "field 'playlistImage'", ImageView.class);
    target.mucicArrowSection = Utils.findOptionalViewAsType(source, R.id.mucic_arrow_section, "field 'mucicArrowSection'", ImageView.class);
    target.playlistTitleHide = Utils.findOptionalViewAsType(source, R.id.playlist_title, "field 'playlistTitleHide'", TextView.class);
    target.playlistSubtitleHide = Utils.findOptionalViewAsType(source, R.id.playlist_subtitle, "field 'playlistSubtitleHide'", TextView.class);
    target.palylistItemLayout = source.findViewById(R.id.palylist_item_layout);
    target.singlePlaylistTitle = Utils.findOptionalViewAsType(source, R.id.single_playlist_title, "field 'singlePlaylistTitle'", TextView.class);
    target.singlePlaylistCount = Utils.findOptionalViewAsType(source, R.id.single_playlist_count, "field 'singlePlaylistCount'", TextView.class);
    target.singlePlaylistOwner = Utils.findOptionalViewAsType(source, R.id.single_playlist_owner, "field 'singlePlaylistOwner'", TextView.class);
    target.singlePlaylistDotMenu = source.findViewById(R.id.single_playlist_dot_menu);
  }

  @Override
  @CallSuper
  public void unbind() {
    TracksAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the views of the layout it was bound
    // to.
    target.trackImage = null;
    target.trackTitle = null;
    target.trackSubtitle = null;
    target.topVIew = null;
    target.bottomVIew = null;
    target.searchDelimiter = null;
    target.leftView = null;
    target.dotMenuButton = null;
    target.addTrackVIew = null;
    target.playlistTitle = null;
    target.playlistTitleLayout = null;
    target.recyclerViewPlaylist = null;
    target.playlistImage = null;
    target.mucicArrowSection = null;
    target.playlistTitleHide = null;
    target.playlistSubtitleHide = null;
    target.palylistItemLayout = null;
    target.singlePlaylistTitle = null;
    target.singlePlaylistCount = null;
    target.singlePlaylistOwner = null;
    target.singlePlaylistDotMenu = null;
  }
}
