/*
 * Binds the news filter screen's list, empty-state text and progress bar into NewsFilterActivity
 * after the base player binding has run, and nulls them on unbind. Each id must exist in the
 * layout with the expected type, or binding fails. The decor-view constructor lets the activity
 * bind itself once its content view is set.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class NewsFilterActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
    private NewsFilterActivity target;

    @UiThread
    public NewsFilterActivity_ViewBinding(NewsFilterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewsFilterActivity_ViewBinding(NewsFilterActivity target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.noOrderText = Utils.findRequiredViewAsType(source, R.id.noOrdersText, "field 'noOrderText'", TextView.class);
        // The field name progeressBar is spelled as the activity declares it; the quoted string
        // only feeds the error message.
        target.progeressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progeressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        NewsFilterActivity target = this.target;
        // Unbinding twice throws, so callers must pair each binding with exactly one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.noOrderText = null;
        target.progeressBar = null;

        super.unbind();
    }
}
