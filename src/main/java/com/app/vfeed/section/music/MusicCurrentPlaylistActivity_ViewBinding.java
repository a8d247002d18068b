/*
 * Binds the activity's recycler view on top of the player base activity binding, and clears it
 * before the base binding in unbind. The one-argument constructor searches the window's decor
 * view, so views anywhere in the window can be found.
 */
package com.app.vfeed.section.music;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class MusicCurrentPlaylistActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private MusicCurrentPlaylistActivity target;

  @UiThread
  public MusicCurrentPlaylistActivity_ViewBinding(MusicCurrentPlaylistActivity target) {
    // The decor view is the root of the whole window, so it contains every view the activity has
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicCurrentPlaylistActivity_ViewBinding(MusicCurrentPlaylistActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws an exception with the quoted field label if R.id.recycler is missing or is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MusicCurrentPlaylistActivity target = this.target;
    // A second unbind throws here, before the base binding is released again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
