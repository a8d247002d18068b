/*
 * Binds SettingsLikesActivity's eight view fields by id. The one-argument constructor searches the
 * window's decor view. The two-argument one runs the superclass binding first, then assigns each
 * field with a typed lookup, including SwitchDarkTheme for the switch. unbind nulls every field
 * and the stored target before calling the superclass, and calling it again throws
 * IllegalStateException.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.app.vfeed.utils.SwitchDarkTheme;

public class SettingsLikesActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private SettingsLikesActivity target;

  @UiThread
  public SettingsLikesActivity_ViewBinding(SettingsLikesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsLikesActivity_ViewBinding(SettingsLikesActivity target, View source) {
    // The superclass binding runs first, so its fields are set before this class's own.
    super(target, source);

    this.target = target;

    target.buttonAll = Utils.findRequiredViewAsType(source, R.id.button_all, "field 'buttonAll'", RadioButton.class);
    target.buttonFriends = Utils.findRequiredViewAsType(source, R.id.button_friends, "field 'buttonFriends'", RadioButton.class);
    target.buttonNo = Utils.findRequiredViewAsType(source, R.id.button_no, "field 'buttonNo'", RadioButton.class);
    target.layoutAll = Utils.findRequiredViewAsType(source, R.id.layout_button_all, "field 'layoutAll'", RelativeLayout.class);
    target.layoutFriends = Utils.findRequiredViewAsType(source, R.id.layout_button_friends, "field 'layoutFriends'", RelativeLayout.class);
    target.layoutNo = Utils.findRequiredViewAsType(source, R.id.layout_button_no, "field 'layoutNo'", RelativeLayout.class);
    target.switchShowInReply = Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'switchShowInReply'", SwitchDarkTheme.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsLikesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind stops at the check above and does
    // no further work.
    this.target = null;

    target.buttonAll = null;
    target.buttonFriends = null;
    target.buttonNo = null;
    target.layoutAll = null;
    target.layoutFriends = null;
    target.layoutNo = null;
    target.switchShowInReply = null;
    target.description = null;

    super.unbind();
  }
}
