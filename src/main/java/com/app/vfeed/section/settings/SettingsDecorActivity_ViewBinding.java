/*
 * Connects each view-bound field of SettingsDecorActivity to its view by id at construction and
 * clears those fields on unbind. A lookup fails at once with an exception naming the field if its
 * view is missing or, for typed fields, is of the wrong class. The superclass binding runs first
 * on construction and last on unbind.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.makeramen.roundedimageview.RoundedImageView;

public class SettingsDecorActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private SettingsDecorActivity target;

  @UiThread
  public SettingsDecorActivity_ViewBinding(SettingsDecorActivity target) {
    // With no explicit source, views are looked up in the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsDecorActivity_ViewBinding(SettingsDecorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.themeLayout = Utils.findRequiredView(source, R.id.theme_layout, "field 'themeLayout'");
    target.themeTv = Utils.findRequiredViewAsType(source, R.id.theme, "field 'themeTv'", TextView.class);
    target.fontSizeLayout = Utils.findRequiredView(source, R.id.font_size_layout, "field 'fontSizeLayout'");
    target.fontSizeTv = Utils.findRequiredViewAsType(source, R.id.font_size, "field 'fontSizeTv'", TextView.class);
    target.barBackground = Utils.findRequiredView(source, R.id.bar_background_tv, "field 'barBackground'");
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", RoundedImageView.class);
    target.userImageLayout = Utils.findRequiredView(source, R.id.user_image_layout, "field 'userImageLayout'");
    target.messengerBackground = Utils.findRequiredView(source, R.id.dialog_image_layout, "field 'messengerBackground'");
    target.messengerImage = Utils.findRequiredViewAsType(source, R.id.dialog_image, "field 'messengerImage'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    SettingsDecorActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once bindings are cleared.
    target.themeLayout = null;
    target.themeTv = null;
    target.fontSizeLayout = null;
    target.fontSizeTv = null;
    target.barBackground = null;
    target.userImage = null;
    target.userImageLayout = null;
    target.messengerBackground = null;
    target.messengerImage = null;

    super.unbind();
  }
}
