/*
 * Binds the fragment's recycler view when constructed and clears it in unbind, chained to the base
 * fragment binding through the super calls in both directions.
 */
package com.app.vfeed.section.communities;

import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment_ViewBinding;

public class SubscriptionsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SubscriptionsFragment target;

  @UiThread
  public SubscriptionsFragment_ViewBinding(SubscriptionsFragment target, View source) {
    super(target, source);

    this.target = target;

    // The lookup throws an exception with this field label if R.id.recycler is missing from source
    // or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SubscriptionsFragment target = this.target;
    // Nulling target here makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // The base binding is released only after this class has cleared its own field.
    super.unbind();
  }
}
