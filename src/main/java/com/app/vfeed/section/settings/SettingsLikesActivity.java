/*
 * Edits one notification category, chosen by matching the "title" extra against settings string
 * resources; there are eleven categories, such as likes, shares, comments and birthdays. For the
 * matched category, init reads a boolean for the switch and an int (ALL, FRIENDS or NO) for the
 * radio options from SettingsShared, then attaches listeners that write changes back. A radio
 * choice is stored locally and also sent to the VK API method account.setPushSettings under a
 * category key, with getValue turning the int into the API's string. The switch only updates local
 * storage. A title matching no category leaves the screen titled but with no listeners.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SwitchDarkTheme;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class SettingsLikesActivity extends SlideMenuActivity {

    @NonNull
    @BindView(R.id.switch_push)
    SwitchDarkTheme switchShowInReply;

    @NonNull
    @BindView(R.id.layout_button_all)
    RelativeLayout layoutAll;
    @NonNull
    @BindView(R.id.layout_button_friends)
    RelativeLayout layoutFriends;
    @NonNull
    @BindView(R.id.layout_button_no)
    RelativeLayout layoutNo;
    @NonNull
    @BindView(R.id.button_all)
    RadioButton buttonAll;
    @NonNull
    @BindView(R.id.button_friends)
    RadioButton buttonFriends;
    @NonNull
    @BindView(R.id.button_no)
    RadioButton buttonNo;

    @NonNull
    @BindView(R.id.description_tv)
    TextView description;

    /**
     * Receives ALL, FRIENDS or NO when a row or its radio button is tapped. Each init branch
     * supplies one that saves and sends the choice.
     */
    private interface ButtonClickListener {
        void onClick(int result);
    }

    /**
     * Receives the switch's new checked state.
     */
    private interface SwitchChangeListener {
        void onChange(boolean result);
    }

    /**
     * These codes are what SettingsShared stores for the radio choice, and they are the cases in
     * setButtons, buttonClick and getValue, so changing them changes how stored values are read.
     */
    private final int ALL = 0;
    private final int FRIENDS = 1;
    private final int NO = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_likes);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        // Without a title no category can be chosen, so the screen closes at once.
        if (getIntent().getStringExtra("title") != null) {
            init(getIntent().getStringExtra("title"));
        } else {
            finish();
        }
    }

    /**
     * The caller must pass exactly the localized title text of a category; the same string becomes
     * the screen title.
     */
    private void init(@NonNull String typePage) {
        setTitle(typePage);
        if (typePage.equals(getResources().getString(R.string.settings_likes))) {
            // Initial state is applied before switchChange attaches its listener, so this
            // setChecked doesn't fire a write-back of the same value.
            setSwitch(SettingsShared.isShowLikes());
            setButtons(SettingsShared.isPushLikes());
            buttonClick(result -> {
                SettingsShared.setPushLikes(result);
                // For example, choosing FRIENDS stores 1 and sends key "like" with value
                // "fr_of_fr".
                setSetting("like", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowLikes(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_share))) {
            setSwitch(SettingsShared.isShowShare());
            setButtons(SettingsShared.isPushShare());
            buttonClick(result -> {
                SettingsShared.setPushShare(result);
                setSetting("repost", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowShare(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_comments))) {
            setSwitch(SettingsShared.isShowComments());
            setButtons(SettingsShared.isPushComments());
            buttonClick(result -> {
                SettingsShared.setPushComments(result);
                setSetting("comment", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowComments(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_reply))) {
            setSwitch(SettingsShared.isShowReply());
            setButtons(SettingsShared.isPushReply());
            buttonClick(result -> {
                SettingsShared.setPushReply(result);
                setSetting("reply", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowReply(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_reply_chat))) {
            setSwitch(SettingsShared.isShowMention());
            setButtons(SettingsShared.isPushMention());
            buttonClick(result -> {
                SettingsShared.setPushMention(result);
                setSetting("chat", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowMention(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_wall))) {
            setSwitch(SettingsShared.isShowNewWall());
            setButtons(SettingsShared.isPushNewWall());
            buttonClick(result -> {
                SettingsShared.setPushNewWall(result);
                setSetting("wall_post", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowNewWall(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_friends_requests))) {
            setSwitch(SettingsShared.isShowFriendsAdd());
            setButtons(SettingsShared.isPushFriendsAdd());
            buttonClick(result -> {
                SettingsShared.setPushFriendsAdd(result);
                setSetting("friend", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowFriendsAdd(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_group_requests))) {
            setSwitch(SettingsShared.isShowGroupInvite());
            setButtons(SettingsShared.isPushGroupInvite());
            buttonClick(result -> {
                SettingsShared.setPushGroupInvite(result);
                setSetting("group_invite", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowGroupInvite(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_photo_mention))) {
            setSwitch(SettingsShared.isShowPhotoMark());
            setButtons(SettingsShared.isPushPhotoMark());
            buttonClick(result -> {
                SettingsShared.setPushPhotoMark(result);
                setSetting("tag_photo", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowPhotoMark(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_birthdays))) {
            setSwitch(SettingsShared.isShowBDay());
            setButtons(SettingsShared.isPushBDay());
            buttonClick(result -> {
                SettingsShared.setPushBDay(result);
                setSetting("birthday", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowBDay(result));
        } else if (typePage.equals(getResources().getString(R.string.settings_upcoming_events))) {
            setSwitch(SettingsShared.isShowEvents());
            setButtons(SettingsShared.isPushEvents());
            buttonClick(result -> {
                SettingsShared.setPushEvents(result);
                setSetting("event_soon", getValue(result));
            });
            switchChange(result -> SettingsShared.setShowEvents(result));
        }
    }

    /**
     * Reflects the stored choice at startup. A value outside 0 to 2 matches no case, so nothing is
     * checked and the description is unchanged.
     */
    private void setButtons(int result) {
        switch (result) {
            case ALL:
                buttonAll.setChecked(true);
                buttonNo.setChecked(false);
                description.setText(getResources().getString(R.string.settings_show_all));
                break;
            case FRIENDS:
                buttonAll.setChecked(false);
                buttonFriends.setChecked(true);
                buttonNo.setChecked(false);
                description.setText(getResources().getString(R.string.settings_show_friends));
                break;
            case NO:
                buttonAll.setChecked(false);
                buttonNo.setChecked(true);
                description.setText(getResources().getString(R.string.settings_show_no));
                break;
        }
    }

    private void setSwitch(boolean result) {
        switchShowInReply.setChecked(result);
    }

    /**
     * Each option has two click targets, the whole row and its radio button, and both act alike.
     * They report the code first, then check only that button and show the matching description.
     */
    private void buttonClick(@NonNull ButtonClickListener buttonClickListener) {
        layoutAll.setOnClickListener((View view) -> {
            buttonClickListener.onClick(ALL);
            buttonAll.setChecked(true);
            buttonFriends.setChecked(false);
            buttonNo.setChecked(false);
            description.setText(getResources().getString(R.string.settings_show_all));
        });
        buttonAll.setOnClickListener((View view) -> {
            buttonClickListener.onClick(ALL);
            buttonAll.setChecked(true);
            buttonFriends.setChecked(false);
            buttonNo.setChecked(false);
            description.setText(getResources().getString(R.string.settings_show_all));
        });

        layoutFriends.setOnClickListener((View view) -> {
            buttonClickListener.onClick(FRIENDS);
            buttonAll.setChecked(false);
            buttonFriends.setChecked(true);
            buttonNo.setChecked(false);
            description.setText(getResources().getString(R.string.settings_show_friends));
        });
        buttonFriends.setOnClickListener((View view) -> {
            buttonClickListener.onClick(FRIENDS);
            buttonAll.setChecked(false);
            buttonFriends.setChecked(true);
            buttonNo.setChecked(false);
            description.setText(getResources().getString(R.string.settings_show_friends));
        });

        layoutNo.setOnClickListener((View view) -> {
            buttonClickListener.onClick(NO);
            buttonAll.setChecked(false);
            buttonFriends.setChecked(false);
            buttonNo.setChecked(true);
            description.setText(getResources().getString(R.string.settings_show_no));
        });
        buttonNo.setOnClickListener((View view) -> {
            buttonClickListener.onClick(NO);
            buttonAll.setChecked(false);
            buttonFriends.setChecked(false);
            buttonNo.setChecked(true);
            description.setText(getResources().getString(R.string.settings_show_no));
        });
    }

    private void switchChange(@NonNull SwitchChangeListener switchChangeListener) {
        // Fires on every change of the checked state, including ones made in code after this
        // point.
        switchShowInReply.setOnCheckedChangeListener((compoundButton, b) -> switchChangeListener.onChange(b));
    }

    /**
     * The device is identified by Settings.Secure.ANDROID_ID, read through the context from
     * DisplayMetrics.getContext(). The listener overrides nothing, so the result isn't acted on
     * here.
     */
    private void setSetting(@NonNull String key, @NonNull String value) {
        VKRequest request = new VKRequest("account.setPushSettings", VKParameters.from("device_id", Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), "key", key, "value", value));
        request.executeWithListener(new VKRequest.VKRequestListener() {});
    }

    /**
     * ALL gives "on", FRIENDS "fr_of_fr", NO "off"; any other value falls back to "off".
     */
    private String getValue(int result) {
        String v = "off";
        switch (result) {
            case ALL:
                v = "on";
                break;
            case FRIENDS:
                v = "fr_of_fr";
                break;
            case NO:
                v = "off";
                break;
        }
        return v;
    }
}
