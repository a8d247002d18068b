/*
 * Connects PhotoAlbumsFragment's grid and empty-text fields to views found by id in the inflated
 * layout, and clears them again on unbind.
 */
package com.app.vfeed.section.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class PhotoAlbumsFragment_ViewBinding implements Unbinder {
  private PhotoAlbumsFragment target;

  @UiThread
  public PhotoAlbumsFragment_ViewBinding(PhotoAlbumsFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, naming the field in the message.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'gridView'", RecyclerView.class);
    target.noOrderText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrderText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoAlbumsFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.noOrderText = null;
  }
}
