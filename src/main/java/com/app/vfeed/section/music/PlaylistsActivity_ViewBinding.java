package com.app.vfeed.section.music;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class PlaylistsActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private PlaylistsActivity target;

  @UiThread
  public PlaylistsActivity_ViewBinding(PlaylistsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaylistsActivity_ViewBinding(PlaylistsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.noPlaylistsText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noPlaylistsText'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaylistsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noPlaylistsText = null;

    super.unbind();
  }
}
