/*
 * Binds the added-videos fragment's list and empty-state text into VideoAddedFragment from the
 * given root view, and nulls both on unbind. Unlike the activity bindings, it implements Unbinder
 * directly and has no decor-view constructor.
 */
package com.app.vfeed.section.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class VideoAddedFragment_ViewBinding implements Unbinder {
  private VideoAddedFragment target;

  @UiThread
  public VideoAddedFragment_ViewBinding(VideoAddedFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrdersText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoAddedFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noOrdersText = null;
  }
}
