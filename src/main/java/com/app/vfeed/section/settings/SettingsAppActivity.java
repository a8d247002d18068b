/*
 * Shows three switches for in-app message notifications (on/off, sound and vibration) and mirrors
 * each one to SettingsShared. onCreate binds the views with ButterKnife and then calls init. init
 * loads every switch from its stored value and attaches a listener that writes the new value back
 * on each toggle.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class SettingsAppActivity extends SlideMenuActivity {

    @NonNull
    @BindView(R.id.message_app)
    Switch messageApp;
    @NonNull
    @BindView(R.id.message_app_sound)
    Switch messageAppSound;
    @NonNull
    @BindView(R.id.message_app_vibrate)
    Switch messageAppVibrate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_app);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        init();
    }

    private void init() {
        // Each switch is set from storage before its listener is attached, so loading the stored
        // state does not trigger a write back to SettingsShared.
        messageApp.setChecked(SettingsShared.isAppMessagesActive());
        messageApp.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsAppMessagesActive(isChecked));
        messageAppSound.setChecked(SettingsShared.isSoundAppMessages());
        messageAppSound.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsSoundAppMessages(isChecked));
        messageAppVibrate.setChecked(SettingsShared.isVibrateAppMessages());
        messageAppVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsVibrateAppMessages(isChecked));
    }
}
