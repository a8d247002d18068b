/*
 * Binds the video albums fragment's progress bar, empty-state text and list into
 * VideoAlbumsFragment from the given root view, and nulls them on unbind. It implements Unbinder
 * directly, so the fragment must keep the instance and call unbind exactly once.
 */
package com.app.vfeed.section.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class VideoAlbumsFragment_ViewBinding implements Unbinder {
  private VideoAlbumsFragment target;

  @UiThread
  public VideoAlbumsFragment_ViewBinding(VideoAlbumsFragment target, View source) {
    this.target = target;

    // The short field name pb is bound to R.id.progress_bar.
    target.pb = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'pb'", ProgressBar.class);
    target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrdersText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoAlbumsFragment target = this.target;
    // Unbinding twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
    target.noOrdersText = null;
    target.recyclerView = null;
  }
}
