/*
 * Fills and clears the four view fields of SettingsOnlineActivity by resource id, after passing
 * the target and source to the superclass binding. unbind works once: it drops the target, nulls
 * the four fields and then hands over to the superclass unbind.
 */
package com.app.vfeed.section.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity_ViewBinding;
import com.app.vfeed.utils.SwitchDarkTheme;

public class SettingsOnlineActivity_ViewBinding extends PlayerBaseActivity_ViewBinding {
    private SettingsOnlineActivity target;

    @UiThread
    public SettingsOnlineActivity_ViewBinding(SettingsOnlineActivity target) {
        // With no source given, views are searched for in the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsOnlineActivity_ViewBinding(SettingsOnlineActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws with a message naming the field if the id is absent or the view has
        // another type, so the layout must contain all four views.
        target.markAsReadLayout = Utils.findRequiredViewAsType(source, R.id.mark_as_read_layout, "field 'markAsReadLayout'", RelativeLayout.class);
        target.markAsReadSwitch = Utils.findRequiredViewAsType(source, R.id.mark_as_read_switch, "field 'markAsReadSwitch'", SwitchDarkTheme.class);
        target.showWriteMessageLayout = Utils.findRequiredViewAsType(source, R.id.show_write_message_layout, "field 'showWriteMessageLayout'", RelativeLayout.class);
        target.showWriteMessageSwitch = Utils.findRequiredViewAsType(source, R.id.show_write_message_switch, "field 'showWriteMessageSwitch'", SwitchDarkTheme.class);

    }

    @Override
    public void unbind() {
        SettingsOnlineActivity target = this.target;
        // A second unbind call finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the reference before the fields is what lets the guard above catch repeated
        // calls.
        this.target = null;

        target.markAsReadLayout = null;
        target.markAsReadSwitch = null;
        target.showWriteMessageLayout = null;
        target.showWriteMessageSwitch = null;

        super.unbind();
    }
}
