/*
 * Generated ButterKnife binder that fills SettingsMainActivity's annotated view fields and clears
 * them again. The one-argument constructor uses the window's decor view as the search root. The
 * two-argument one first lets the parent binder bind its own fields, then looks up each view by
 * id. Utils.findRequiredViewAsType throws an exception naming the field when a view is missing or
 * of the wrong type, so the layout and the field types must agree.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.app.vfeed.utils.SwitchDarkTheme;

public class SettingsMainActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  /**
   * Held only so that unbind can reach the fields; it is null after unbind.
   */
  private SettingsMainActivity target;

  @UiThread
  public SettingsMainActivity_ViewBinding(SettingsMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsMainActivity_ViewBinding(SettingsMainActivity target, View source) {
    super(target, source);

    this.target = target;

    target.clearCachePicasso = Utils.findRequiredViewAsType(source, R.id.clear_cashe_picasso, "field 'clearCachePicasso'", TextView.class);
    target.clearCacheMessages = Utils.findRequiredViewAsType(source, R.id.clear_cashe_messages, "field 'clearCacheMessages'", TextView.class);
    target.browserSwitch = Utils.findRequiredViewAsType(source, R.id.browser_switch, "field 'browserSwitch'", SwitchDarkTheme.class);
    target.resizeUploadPhotoSwitch = Utils.findRequiredViewAsType(source, R.id.resize_upload_photo, "field 'resizeUploadPhotoSwitch'", SwitchDarkTheme.class);
    target.gifAutoPlaySwitch = Utils.findRequiredViewAsType(source, R.id.gif_auto_play_switch, "field 'gifAutoPlaySwitch'", SwitchDarkTheme.class);
    target.gifAutoPlayLayout = Utils.findRequiredViewAsType(source, R.id.gif_auto_play_layout, "field 'gifAutoPlayLayout'", RelativeLayout.class);
    target.gifAutoPlayType = Utils.findRequiredViewAsType(source, R.id.gif_auto_play_type, "field 'gifAutoPlayType'", TextView.class);
    target.bigImageLayout = Utils.findRequiredViewAsType(source, R.id.big_image_layout, "field 'bigImageLayout'", RelativeLayout.class);
    target.bigImageTv = Utils.findRequiredViewAsType(source, R.id.big_image_tv, "field 'bigImageTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsMainActivity target = this.target;
    // A second unbind fails here rather than nulling nothing. The target reference is cleared
    // before its fields, and the parent unbinds last, the reverse of construction.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clearCachePicasso = null;
    target.clearCacheMessages = null;
    target.browserSwitch = null;
    target.resizeUploadPhotoSwitch = null;
    target.gifAutoPlaySwitch = null;
    target.gifAutoPlayLayout = null;
    target.gifAutoPlayType = null;
    target.bigImageLayout = null;
    target.bigImageTv = null;

    super.unbind();
  }
}
