/*
 * Connects SettingsAppActivity's three switch fields to their layout views by id, after letting
 * PlayerBaseActivity_ViewBinding bind with the same root view. unbind nulls them again.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class SettingsAppActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private SettingsAppActivity target;

  @UiThread
  public SettingsAppActivity_ViewBinding(SettingsAppActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsAppActivity_ViewBinding(SettingsAppActivity target, View source) {
    super(target, source);

    this.target = target;

    target.messageApp = Utils.findRequiredViewAsType(source, R.id.message_app, "field 'messageApp'", Switch.class);
    target.messageAppSound = Utils.findRequiredViewAsType(source, R.id.message_app_sound, "field 'messageAppSound'", Switch.class);
    target.messageAppVibrate = Utils.findRequiredViewAsType(source, R.id.message_app_vibrate, "field 'messageAppVibrate'", Switch.class);
  }

  @Override
  public void unbind() {
    SettingsAppActivity target = this.target;
    // Calling unbind twice throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageApp = null;
    target.messageAppSound = null;
    target.messageAppVibrate = null;

    super.unbind();
  }
}
