/*
 * Copies a RecyclerView and an empty-state TextView from an inflated layout into the fields of a
 * favourite-photos fragment, and clears those fields again on unbind. The constructor must run
 * first, and unbind can succeed only once for each binding.
 */
package com.app.vfeed.section.favorites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class FavePhotosFragment_ViewBinding implements Unbinder {
  private FavePhotosFragment target;

  @UiThread
  public FavePhotosFragment_ViewBinding(FavePhotosFragment target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'gridView'", RecyclerView.class);
    target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrdersText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavePhotosFragment target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.noOrdersText = null;
  }
}
