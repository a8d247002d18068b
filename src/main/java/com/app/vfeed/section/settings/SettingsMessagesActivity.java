/*
 * Push and in-app message settings screen: each switch, and the text-in-push radio pair, is loaded
 * from SettingsShared and writes every change back immediately. The same screen serves group chats
 * when opened with the "isChat" extra, which only changes the title; the controls read and write
 * the same settings either way.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RadioButton;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

/**
 * Настройки пуш сообщений
 */
public class SettingsMessagesActivity extends SlideMenuActivity  {

    private boolean isChat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, which leaves the title unchanged.
        isChat = getIntent().getBooleanExtra("isChat", false);
        setContentView(R.layout.activity_settings_messages);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);

        if(isChat) setTitle("Групповые чаты");
        initUI();
    }

    /**
     * Создает вью
     */
    private void initUI() {
        Switch messagePush = findViewById(R.id.message_push);
        // Each control is set before its listener is attached, so loading the stored value does
        // not fire a save.
        messagePush.setChecked(SettingsShared.isPushMessagesActive());
        messagePush.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsPushMessagesActive(isChecked));

        Switch messagePushSound = findViewById(R.id.message_push_sound);
        messagePushSound.setChecked(SettingsShared.isSoundPushMessages());
        messagePushSound.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsSoundPushMessages(isChecked));

        Switch messagePushVibrate = findViewById(R.id.message_push_vibrate);
        messagePushVibrate.setChecked(SettingsShared.isVibratePushMessages());
        messagePushVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsVibratePushMessages(isChecked));

        RadioButton textPushOn = findViewById(R.id.text_push_on);
        RadioButton textPushOff = findViewById(R.id.text_push_off);

        // Both buttons come from the same flag, so exactly one starts checked.
        textPushOn.setChecked(SettingsShared.isTextInPushMessages());
        textPushOff.setChecked(!SettingsShared.isTextInPushMessages());

        // Click listeners are used rather than a group: each click stores its value and unchecks
        // the other button by hand. Clicking an already checked button stores the same value
        // again.
        textPushOn.setOnClickListener(v -> {
            SettingsShared.setIsTextInPushMessages(true);
            textPushOff.setChecked(false);
        });

        textPushOff.setOnClickListener(v -> {
            SettingsShared.setIsTextInPushMessages(false);
            textPushOn.setChecked(false);
        });

        Switch messageApp = findViewById(R.id.message_app);
        messageApp.setChecked(SettingsShared.isAppMessagesActive());
        messageApp.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsAppMessagesActive(isChecked));

        Switch messageAppSound = findViewById(R.id.message_app_sound);
        messageAppSound.setChecked(SettingsShared.isSoundAppMessages());
        messageAppSound.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsSoundAppMessages(isChecked));

        Switch messageAppVibrate = findViewById(R.id.message_app_vibrate);
        messageAppVibrate.setChecked(SettingsShared.isVibrateAppMessages());
        messageAppVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsShared.setIsVibrateAppMessages(isChecked));
    }
}
