package com.app.vfeed.section.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class MusicRadioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MusicRadioAdapter.ViewHolder target;

  @UiThread
  public MusicRadioAdapter$ViewHolder_ViewBinding(MusicRadioAdapter.ViewHolder target, View source) {
    this.target = target;

    target.flowImage = Utils.findOptionalViewAsType(source, R.id.flow_image, "field 'flowImage'", ImageView.class);
    target.genresTitle = Utils.findOptionalViewAsType(source, R.id.genres_button, "field 'genresTitle'", TextView.class);
    target.mucicArrowSection = Utils.findOptionalViewAsType(source, R.id.mucic_arrow_section, "field 'mucicArrowSection'", ImageView.class);
    target.radioImage = Utils.findOptionalViewAsType(source, R.id.radio_image, "field 'radioImage'", ImageView.class);
    target.radioTitle = Utils.findOptionalViewAsType(source, R.id.radio_title, "field 'radioTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicRadioAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flowImage = null;
    target.genresTitle = null;
    target.mucicArrowSection = null;
    target.radioImage = null;
    target.radioTitle = null;
  }
}
