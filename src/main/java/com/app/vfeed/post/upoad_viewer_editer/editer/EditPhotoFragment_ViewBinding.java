/*
 * Copies views from an inflated layout into the view fields of an EditPhotoFragment and later
 * clears them, following ButterKnife's Unbinder contract. The constructor must run first, then
 * unbind exactly once.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class EditPhotoFragment_ViewBinding implements Unbinder {
  private EditPhotoFragment target;

  @UiThread
  public EditPhotoFragment_ViewBinding(EditPhotoFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, so layout changes to these ids fail
    // at bind time.
    target.ivPhotoView = Utils.findRequiredViewAsType(source, R.id.ivPhotoView, "field 'ivPhotoView'", ImageView.class);
    // Bound as plain View, so no type check applies.
    target.ivLoading = Utils.findRequiredView(source, R.id.ivLoadingEdit, "field 'ivLoading'");
    target.listEdit = Utils.findRequiredViewAsType(source, R.id.listEdit, "field 'listEdit'", RecyclerView.class);
    target.saveButton = Utils.findRequiredView(source, R.id.ivCheck, "field 'saveButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoFragment target = this.target;
    // Nulling target below makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhotoView = null;
    target.ivLoading = null;
    target.listEdit = null;
    target.saveButton = null;
  }
}
