/*
 * Connects SettingsAccountActivity's annotated view fields to the views in its layout by id, and
 * clears them again. The one-argument constructor uses the activity window's decor view as the
 * root and delegates to the two-argument one. That constructor first lets
 * PlayerBaseActivity_ViewBinding bind with the same root, then assigns each field. unbind may run
 * only once: it drops the stored target, nulls each field, then calls the parent's unbind.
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

public class SettingsAccountActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private SettingsAccountActivity target;

  @UiThread
  public SettingsAccountActivity_ViewBinding(SettingsAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsAccountActivity_ViewBinding(SettingsAccountActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type. The quoted field
    // description names the field in the error raised when the view is missing or has another
    // type.
    target.changePassword = Utils.findRequiredViewAsType(source, R.id.change_password, "field 'changePassword'", TextView.class);
    target.screenName = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'screenName'", TextView.class);
    target.showInWallLayout = Utils.findRequiredViewAsType(source, R.id.show_in_wall_layout, "field 'showInWallLayout'", RelativeLayout.class);
    target.showInWallTv = Utils.findRequiredViewAsType(source, R.id.show_in_wall_tv, "field 'showInWallTv'", TextView.class);
    target.commentAccessSwitch = Utils.findRequiredViewAsType(source, R.id.comment_access_switch, "field 'commentAccessSwitch'", SwitchDarkTheme.class);
    target.commentAccessLayout = Utils.findRequiredViewAsType(source, R.id.comment_access_layout, "field 'commentAccessLayout'", RelativeLayout.class);
    target.commentFromGroupLayout = Utils.findRequiredViewAsType(source, R.id.comment_from_group_layout, "field 'commentFromGroupLayout'", RelativeLayout.class);
    target.commentFromGroupTv = Utils.findRequiredViewAsType(source, R.id.comment_from_group_tv, "field 'commentFromGroupTv'", TextView.class);
    target.newsFilter = Utils.findRequiredViewAsType(source, R.id.news_filter, "field 'newsFilter'", TextView.class);
    target.screenNameLayout = Utils.findRequiredViewAsType(source, R.id.screen_name_layout, "field 'screenNameLayout'", RelativeLayout.class);
    // Uses the non-casting lookup because deezerSection is declared as a plain View.
    target.deezerSection = Utils.findRequiredView(source, R.id.deezer_section, "field 'deezerSection'");
    target.editAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'editAccount'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAccountActivity target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changePassword = null;
    target.screenName = null;
    target.showInWallLayout = null;
    target.showInWallTv = null;
    target.commentAccessSwitch = null;
    target.commentAccessLayout = null;
    target.commentFromGroupLayout = null;
    target.commentFromGroupTv = null;
    target.newsFilter = null;
    target.screenNameLayout = null;
    target.deezerSection = null;
    target.editAccount = null;

    // The parent's bindings are released only after this class's own fields have been cleared.
    super.unbind();
  }
}
