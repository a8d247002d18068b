/*
 * Looks up PhotosUserFragment's grid and empty-text view by id in the inflated layout and assigns
 * them to its fields, then nulls them on unbind; it implements Unbinder itself and has no parent
 * binding to chain to.
 */
package com.app.vfeed.section.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.vfeed.R;

public class PhotosUserFragment_ViewBinding implements Unbinder {
    private PhotosUserFragment target;

    @UiThread
    public PhotosUserFragment_ViewBinding(PhotosUserFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type.
        target.gridView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'gridView'", RecyclerView.class);
        target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrdersText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotosUserFragment target = this.target;
        // A second unbind call throws, because target is nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
        target.noOrdersText = null;
    }
}
