/*
 * Binds MainActivity's drawer views on top of the player views bound by
 * PlayerBaseActivity_ViewBinding. The superclass constructor runs first, then this one looks up
 * both views as required under the root. unbind clears this class's fields and then hands off to
 * the superclass, so each level clears only what it bound.
 */
package com.app.vfeed.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.view.View;

import butterknife.internal.Utils;

import com.app.vfeed.R;

/**
 * ButterKnife binding that injects the drawer's navigationView and the notification ring, and
 * clears them on unbind.
 */
public class MainActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Without an explicit root the window's decor view is searched, so the content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    super(target, source);

    this.target = target;

    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.notificationCounterRing = Utils.findRequiredView(source, R.id.notification_count_menu_ring, "field 'notificationCounterRing'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes a repeated unbind fail here, before either level's fields are
    // touched again.
    this.target = null;

    target.navigationView = null;
    target.notificationCounterRing = null;

    super.unbind();
  }
}
