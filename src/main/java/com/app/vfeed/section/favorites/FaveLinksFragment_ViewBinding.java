/*
 * Attaches the favourite links fragment's recycler view and empty-list text from a root view, and
 * nulls both again in unbind.
 */
package com.app.vfeed.section.favorites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class FaveLinksFragment_ViewBinding implements Unbinder {
  private FaveLinksFragment target;

  @UiThread
  public FaveLinksFragment_ViewBinding(FaveLinksFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field label when its id is missing from source or the
    // view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrdersText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaveLinksFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noOrdersText = null;
  }
}
