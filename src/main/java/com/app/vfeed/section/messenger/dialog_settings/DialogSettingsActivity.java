/*
 * A per-dialog settings screen that rebuilds its views, listeners and presenter on every resume,
 * keyed by the "userId" intent extra. Three local switches store their state in SharedHelper under
 * keys suffixed with that id, so each dialog keeps its own values. Push sound and do-not-disturb
 * state come from ChatSettingsPresenter: init() asks for them, and the presenter answers through
 * setPushSettings. Toggling the sound switch sends the new value back through the same presenter.
 */
package com.app.vfeed.section.messenger.dialog_settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.section.messenger.attachments.AttachmentsDialogActivity;
import com.app.vfeed.section.messenger.chat_settings.ChatSettingsActivity;
import com.app.vfeed.section.messenger.chat_settings.ChatSettingsPresenter;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.ResizeWidthAnimation;
import com.app.vfeed.utils.SharedHelper;

public class DialogSettingsActivity extends ChatSettingsActivity {
    private Switch soundSwitch;
    private TextView dontDisturbTv;
    private RelativeLayout dontDisturbLayout;
    private ChatSettingsPresenter presenter;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_settings);

        setTitle("Настройки");
        initSlideMenu(R.color.transparent, R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    /**
     * Runs from onResume, so every return to the screen re-reads the extra, re-binds all listeners
     * and replaces the presenter.
     */
    private void init() {
        userId = getIntent().getStringExtra("userId");

        // Вложения
        findViewById(R.id.attach_layout).setOnClickListener((View v) -> {
            Intent attachmentsActivity = new Intent(this, AttachmentsDialogActivity.class);
            attachmentsActivity.putExtra("userId", userId);
            // The attachments screen is started as a new task, with the dialog id passed under the
            // same "userId" key this screen reads.
            attachmentsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(attachmentsActivity);
        });

        // Не беспокоить
        dontDisturbTv = (TextView) findViewById(R.id.dont_disturb_tv);

        // Вкл/выкл уведомления
        soundSwitch = (Switch) findViewById(R.id.sound_switch);

        // Не беспокоить
        dontDisturbLayout = (RelativeLayout) findViewById(R.id.dond_disturb_layout);
        // The presenter gets the label currently shown in dontDisturbTv, which setPushSettings
        // fills in. The presenter is assigned further down in init(), before any click can arrive.
        dontDisturbLayout.setOnClickListener(s ->
                presenter.dialogSetDontDisturbTime(false,
                        userId,
                        dontDisturbTv.getText().toString()));

        Switch switchSettings = (Switch) findViewById(R.id.settings_switch);
        TextView readMessagesTv = (TextView) findViewById(R.id.read_messages_tv);
        Switch readMessagesSwitch = (Switch) findViewById(R.id.read_messages_switch);
        TextView noteAboutTypingTv = (TextView) findViewById(R.id.note_about_typing_tv);
        Switch noteAboutTypingSwitch = (Switch) findViewById(R.id.note_about_typing_switch);
        RelativeLayout layoutSettings = (RelativeLayout) findViewById(R.id.layout_setting);

        // The keys end with userId, so switching for one dialog never changes another. Both
        // switches default to on when nothing is stored yet.
        readMessagesSwitch.setChecked(SharedHelper.getBoolean("dialogReadMessageCustomSwitch" + userId, true));
        readMessagesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedHelper.set("dialogReadMessageCustomSwitch" + userId, isChecked);
        });

        noteAboutTypingSwitch.setChecked(SharedHelper.getBoolean("dialogNoteAboutTypingCustomSwitch" + userId, true));
        noteAboutTypingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedHelper.set("dialogNoteAboutTypingCustomSwitch" + userId, isChecked);
        });

        // 224 dp is the expanded height of the settings block and 120 dp the collapsed one, both
        // converted to pixels for this display.
        int heightSettings = new PxToDp().dpToPx(DisplayMetrics.getContext(), 224);
        int heightSettingsMin = new PxToDp().dpToPx(DisplayMetrics.getContext(), 120);

        // The stored expanded state is applied by setting the height directly, with no animation.
        // This runs before the listener below is attached, so restoring the switch neither
        // animates nor writes the value back.
        if (SharedHelper.getBoolean("dialogSettingsCustomSwitch" + userId, false)) {
            switchSettings.setChecked(true);
            layoutSettings.getLayoutParams().height = heightSettings;
        }

        switchSettings.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                changeHeightAnimate(layoutSettings, heightSettings);
            } else {
                changeHeightAnimate(layoutSettings, heightSettingsMin);
            }

            SharedHelper.set("dialogSettingsCustomSwitch" + userId, isChecked);
        });

        // A new presenter is made on each resume. Its answer to getPushSettings arrives later
        // through setPushSettings.
        presenter = new ChatSettingsPresenter();
        presenter.attach(this);
        presenter.getPushSettings(false, getIntent().getStringExtra("userId"));

        // In night mode the three sections and the root get night colours. The root uses the
        // separator colour.
        if (DisplayMetrics.isNightMode()) {
            findViewById(R.id.attach_layout).setBackgroundColor(getResources().getColor(R.color.night_mode_background));
            findViewById(R.id.layout_notifi).setBackgroundColor(getResources().getColor(R.color.night_mode_background));
            findViewById(R.id.layout_setting).setBackgroundColor(getResources().getColor(R.color.night_mode_background));
            findViewById(R.id.main_layout).setBackgroundColor(getResources().getColor(R.color.night_mode_separator));
        }
    }

    @Override
    public void setPushSettings(int soundSwitchValue, long dontDisturbTvValue) {
        // The listener is removed first so that setting the switch from server values does not
        // call setSoundSetting. It is restored at the end of this method.
        soundSwitch.setOnCheckedChangeListener(null);
        // Only 0 and 1 change the switch. Any other value leaves its current state.
        switch(soundSwitchValue){
            case 0: soundSwitch.setChecked(false); break;
            case 1: soundSwitch.setChecked(true); break;
        }

        // 0 means do-not-disturb is off, a positive value is shown as "until" plus the time
        // formatted by DateChange, and a negative value means forever.
        if (dontDisturbTvValue == 0) {
            dontDisturbTv.setText("Отключено");
        } else if (dontDisturbTvValue > 0) {
            dontDisturbTv.setText("до " + new DateChange().get(dontDisturbTvValue));
        } else {
            dontDisturbTv.setText("навсегда");
        }

        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            presenter.setSoundSetting(userId, isChecked);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the presenter from the latest resume is held in the field, so that is the one
        // detached here.
        presenter.detach();
    }

    private void changeHeightAnimate(View v, int h) {
        // The animation is given the view, its current width and the target height h, and runs for
        // 150 ms.
        ResizeWidthAnimation anim = new ResizeWidthAnimation(v, v.getWidth(), h);
        anim.setDuration(150);
        v.startAnimation(anim);
    }
}
