/*
 * Binds the three views of a playlist row to the holder's fields by resource id, and clears them
 * again on unbind. The constructor stores the holder and fills its fields. unbind may run once; a
 * second call throws.
 */
package com.app.vfeed.section.music.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class PlaylistHorizontalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlaylistHorizontalAdapter.ViewHolder target;

  @UiThread
  public PlaylistHorizontalAdapter$ViewHolder_ViewBinding(PlaylistHorizontalAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the inflated row or the view has
    // another class, so the layout and the field types must match. The string names the field in
    // that error.
    target.playlistImage = Utils.findRequiredViewAsType(source, R.id.playlist_image, "field 'playlistImage'", ImageView.class);
    target.playlistTitle = Utils.findRequiredViewAsType(source, R.id.playlist_title, "field 'playlistTitle'", TextView.class);
    target.playlistSubtitle = Utils.findRequiredViewAsType(source, R.id.playlist_subtitle, "field 'playlistSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistHorizontalAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran. The holder is kept in a local first, so its fields
    // can still be cleared after the reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playlistImage = null;
    target.playlistTitle = null;
    target.playlistSubtitle = null;
  }
}
