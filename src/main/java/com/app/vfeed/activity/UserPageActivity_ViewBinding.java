/*
 * Adds UserPageActivity's collapsing toolbar to the player views bound by the superclass. The
 * superclass binds first and is unbound last, after this class has cleared its own field.
 */
package com.app.vfeed.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.app.vfeed.R;

/**
 * ButterKnife binding that injects collapsingToolbar and clears it on unbind.
 */
public class UserPageActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private UserPageActivity target;

  @UiThread
  public UserPageActivity_ViewBinding(UserPageActivity target) {
    // The decor view is the search root, so the content view must be set before this runs, or the
    // required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPageActivity_ViewBinding(UserPageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.main_collapsing, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
  }

  @Override
  public void unbind() {
    UserPageActivity target = this.target;
    // The target is nulled before clearing, so a second unbind throws here before reaching the
    // superclass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbar = null;

    super.unbind();
  }
}
