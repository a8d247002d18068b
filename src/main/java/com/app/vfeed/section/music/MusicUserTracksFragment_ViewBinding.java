/*
 * Binds MusicUserTracksFragment's view fields to views found by id in its inflated layout, and
 * clears them again. The constructor looks up each id, failing with the quoted field description
 * if a view is missing or has the wrong type. unbind nulls every field and the stored target, so a
 * second unbind call throws IllegalStateException.
 */
package com.app.vfeed.section.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class MusicUserTracksFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks bindings that were already cleared.
   */
  private MusicUserTracksFragment target;

  @UiThread
  public MusicUserTracksFragment_ViewBinding(MusicUserTracksFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.firstScreenView = Utils.findRequiredView(source, R.id.first_screen_my_music, "field 'firstScreenView'");
    target.authButton = Utils.findRequiredView(source, R.id.start_button, "field 'authButton'");
    target.deezerFaq = Utils.findRequiredView(source, R.id.deezer_faq, "field 'deezerFaq'");
    target.deezerTextInfo = Utils.findRequiredViewAsType(source, R.id.text, "field 'deezerTextInfo'", TextView.class);
    target.deezerLogoView = Utils.findRequiredViewAsType(source, R.id.d_logo, "field 'deezerLogoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicUserTracksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.firstScreenView = null;
    target.authButton = null;
    target.deezerFaq = null;
    target.deezerTextInfo = null;
    target.deezerLogoView = null;
  }
}
