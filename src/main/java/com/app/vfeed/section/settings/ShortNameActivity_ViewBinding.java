/*
 * Binds the short-name screen's input, texts, progress bar, root layout and divider into
 * ShortNameActivity on top of the base player binding, and nulls them on unbind. Six views are
 * found and cast to their declared types. The divider is looked up without a type. Every id must
 * be present or binding throws, and unbind throws if it runs a second time.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;

public class ShortNameActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
    private ShortNameActivity target;

    @UiThread
    public ShortNameActivity_ViewBinding(ShortNameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShortNameActivity_ViewBinding(ShortNameActivity target, View source) {
        super(target, source);

        this.target = target;

        target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.checkResult = Utils.findRequiredViewAsType(source, R.id.check_result, "field 'checkResult'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // The root RelativeLayout comes from R.id.layout_short_name. The cast fails if the layout
        // uses another container type there.
        target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_short_name, "field 'layoutMain'", RelativeLayout.class);
        target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", TextView.class);
        // The divider is bound as a plain View, so any view type with this id is accepted.
        target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    }

    @Override
    public void unbind() {
        ShortNameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.input = null;
        target.description = null;
        target.checkResult = null;
        target.progressBar = null;
        target.layoutMain = null;
        target.link = null;
        target.line = null;

        // Base-class fields are cleared after this class's own.
        super.unbind();
    }
}
