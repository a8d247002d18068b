/*
 * Settings screen with two rows, each a tappable layout holding a switch, backed by the
 * mark-as-read and show-write-message booleans in SettingsShared. onCreate inflates the layout,
 * binds the views, sets up the slide menu and then calls initUI. initUI copies each stored value
 * into its switch, then makes a tap on the row flip both the switch and the stored value.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.utils.SwitchDarkTheme;

public class SettingsOnlineActivity extends SlideMenuActivity {

    @BindView(R.id.mark_as_read_layout) RelativeLayout markAsReadLayout;
    @BindView(R.id.mark_as_read_switch) SwitchDarkTheme markAsReadSwitch;
    @BindView(R.id.show_write_message_layout) RelativeLayout showWriteMessageLayout;
    @BindView(R.id.show_write_message_switch) SwitchDarkTheme showWriteMessageSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_online);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);

        initUI();
    }

    private void initUI(){
        //mark messages as read
        markAsReadSwitch.setChecked(SettingsShared.isMarkMessagesAsRead());
        markAsReadLayout.setOnClickListener(view -> {
            // Both lines negate the stored value as it was before this tap; swapping them would
            // make the switch read the newly stored value and show the old state again.
            markAsReadSwitch.setChecked(!SettingsShared.isMarkMessagesAsRead());
            SettingsShared.setMarkMessagesAsRead(!SettingsShared.isMarkMessagesAsRead());
        });

        //show write message
        showWriteMessageSwitch.setChecked(SettingsShared.isShowWriteMessage());
        showWriteMessageLayout.setOnClickListener(view -> {
            showWriteMessageSwitch.setChecked(!SettingsShared.isShowWriteMessage());
            SettingsShared.setShowWriteMessage(!SettingsShared.isShowWriteMessage());
        });
    }
}
