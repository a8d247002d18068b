/*
 * Looks up PhotosAllFragment's grid and empty-text view by id in the inflated layout and assigns
 * them to its fields; unbind nulls them again, and both steps chain to the BaseFragment binding.
 */
package com.app.vfeed.section.photo;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment_ViewBinding;

public class PhotosAllFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PhotosAllFragment target;

  @UiThread
  public PhotosAllFragment_ViewBinding(PhotosAllFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'gridView'", RecyclerView.class);
    target.noOrderText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrderText'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotosAllFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.noOrderText = null;

    // The parent's bindings are cleared only after this class's own fields.
    super.unbind();
  }
}
