/*
 * Binds the collapsing toolbar view into GroupPageActivity, searching the window's decor view when
 * no source is given and failing if the view is missing; unbind clears that field, then lets the
 * parent binding clear its own.
 */
package com.app.vfeed.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.app.vfeed.R;

public class GroupPageActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private GroupPageActivity target;

  @UiThread
  public GroupPageActivity_ViewBinding(GroupPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupPageActivity_ViewBinding(GroupPageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
  }

  @Override
  public void unbind() {
    GroupPageActivity target = this.target;
    // A second unbind throws instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbar = null;

    super.unbind();
  }
}
