/*
 * Wires the edit-account activity's fields to views from its layout and clears them again. The
 * one-argument constructor uses the activity window's decor view as the root. The two-argument
 * constructor lets the parent binding handle its own views first, then looks up each field by
 * resource id. unbind reverses this, clearing this class's fields before the parent's and
 * rejecting a second call.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.makeramen.roundedimageview.RoundedImageView;

public class EditAccountActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind. A null value here marks the bindings as already
   * cleared.
   */
  private EditAccountActivity target;

  @UiThread
  public EditAccountActivity_ViewBinding(EditAccountActivity target) {
    // The decor view is the root of the whole window, so every id below is searched for across the
    // full activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditAccountActivity_ViewBinding(EditAccountActivity target, View source) {
    // The parent binding runs first, so the fields it binds on the same activity are set before
    // the ones below.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class. The quoted field name appears in that error message.
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'inputFirstName'", EditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'inputLastName'", EditText.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'userImage'", RoundedImageView.class);
    target.radioMale = Utils.findRequiredViewAsType(source, R.id.radio_male, "field 'radioMale'", RadioButton.class);
    target.radioFemale = Utils.findRequiredViewAsType(source, R.id.radio_female, "field 'radioFemale'", RadioButton.class);
    target.layoutMale = Utils.findRequiredViewAsType(source, R.id.layout_male, "field 'layoutMale'", RelativeLayout.class);
    target.layoutFemale = Utils.findRequiredViewAsType(source, R.id.layout_female, "field 'layoutFemale'", RelativeLayout.class);
    target.bDate = Utils.findRequiredViewAsType(source, R.id.b_date, "field 'bDate'", TextView.class);
    target.bDayType = Utils.findRequiredViewAsType(source, R.id.b_day_type, "field 'bDayType'", TextView.class);
    target.relation = Utils.findRequiredViewAsType(source, R.id.relation, "field 'relation'", TextView.class);
    target.partnerImage = Utils.findRequiredViewAsType(source, R.id.partner_image, "field 'partnerImage'", RoundedImageView.class);
    target.choosePartner = Utils.findRequiredViewAsType(source, R.id.choose_partner, "field 'choosePartner'", TextView.class);
    target.partnerLayout = Utils.findRequiredViewAsType(source, R.id.partner_layout, "field 'partnerLayout'", RelativeLayout.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.homeTown = Utils.findRequiredViewAsType(source, R.id.home_town, "field 'homeTown'", EditText.class);
    // The field name is used exactly as the activity declares it, so it must match the declaration
    // character for character.
    target.scrollLayouut = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'scrollLayouut'", ScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EditAccountActivity target = this.target;
    // A second unbind fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so an exception thrown later in unbind still leaves
    // this binding marked as cleared.
    this.target = null;

    target.inputFirstName = null;
    target.inputLastName = null;
    target.userImage = null;
    target.radioMale = null;
    target.radioFemale = null;
    target.layoutMale = null;
    target.layoutFemale = null;
    target.bDate = null;
    target.bDayType = null;
    target.relation = null;
    target.partnerImage = null;
    target.choosePartner = null;
    target.partnerLayout = null;
    target.country = null;
    target.city = null;
    target.homeTown = null;
    target.scrollLayouut = null;
    target.progressBar = null;

    // The parent clears its own fields last, after every field this class owns is already null.
    super.unbind();
  }
}
