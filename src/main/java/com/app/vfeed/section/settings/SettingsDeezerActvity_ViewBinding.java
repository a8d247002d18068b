/*
 * Binds SettingsDeezerActvity's view fields. The one-argument constructor uses the window's decor
 * view as the lookup root. The two-argument one lets the superclass bind first, then finds each
 * view by id and casts it to the field's type. unbind nulls the fields and the stored target
 * before calling the superclass, so a second unbind throws IllegalStateException.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class SettingsDeezerActvity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  private SettingsDeezerActvity target;

  @UiThread
  public SettingsDeezerActvity_ViewBinding(SettingsDeezerActvity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsDeezerActvity_ViewBinding(SettingsDeezerActvity target, View source) {
    super(target, source);

    this.target = target;

    target.userImageView = Utils.findRequiredViewAsType(source, R.id.user_image_deezer, "field 'userImageView'", ImageView.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.user_name_deezer, "field 'usernameView'", TextView.class);
    target.accountStatusView = Utils.findRequiredViewAsType(source, R.id.account_status_deezer, "field 'accountStatusView'", TextView.class);
    target.faqDeezerView = Utils.findRequiredViewAsType(source, R.id.faq_deezer, "field 'faqDeezerView'", TextView.class);
    target.exitDeezerButton = Utils.findRequiredViewAsType(source, R.id.exit_button_deezer, "field 'exitDeezerButton'", TextView.class);
    // buySubscriptionLayout is a plain View field, so it needs no typed lookup.
    target.buySubscriptionLayout = Utils.findRequiredView(source, R.id.buy_subscription_layout, "field 'buySubscriptionLayout'");
  }

  @Override
  public void unbind() {
    SettingsDeezerActvity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userImageView = null;
    target.usernameView = null;
    target.accountStatusView = null;
    target.faqDeezerView = null;
    target.exitDeezerButton = null;
    target.buySubscriptionLayout = null;

    super.unbind();
  }
}
