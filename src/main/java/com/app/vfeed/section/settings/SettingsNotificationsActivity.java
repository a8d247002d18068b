/*
 * Notification settings hub: initUI attaches a click handler to each row, and each handler only
 * starts another settings screen, so this class keeps no state of its own. Messages and group
 * chats both open SettingsMessagesActivity and are told apart by the "isChat" extra. Eleven event
 * types open SettingsLikesActivity and differ only in the "title" extra. The in-app row opens
 * SettingsAppActivity.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

/**
 * Настройки пуш уведомлений
 */
public class SettingsNotificationsActivity extends SlideMenuActivity {



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);
        // initUI must run after setContentView, since each findViewById needs the inflated layout;
        // a row id absent from the layout would make its setOnClickListener call throw a
        // NullPointerException.
        initUI();
    }

    /**
     * Создает вью
     */
    private void initUI() {

        // No extras are passed here, so SettingsMessagesActivity sees isChat as false and keeps
        // its default title; unlike most rows in this method, no flag is added.
        findViewById(R.id.messages_notification_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsMessagesActivity.class)));

        // Setting isChat to true makes the same screen show the "Групповые чаты" title, while the
        // stored message settings it edits are the same as for the messages row.
        findViewById(R.id.chats_notification_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsMessagesActivity.class);
            intent.putExtra("isChat", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // From here to the upcoming-events row, every handler starts SettingsLikesActivity with
        // the NEW_TASK flag and a title read from string resources at click time. The title string
        // is the only thing that differs between these intents, so adding an event type means one
        // more block of this shape with its own string.
        findViewById(R.id.likes_notification_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_likes));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.share_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_share));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.comment_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_comments));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.mention_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_reply));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.mention_chat_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_reply_chat));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.wall_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_wall));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.friends_request_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_friends_requests));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.invitation_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_group_requests));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.photo_mention_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_photo_mention));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        findViewById(R.id.bday_notifications_settings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_birthdays));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Upcoming events reuse the same screen, and the view id and string resource share one
        // name.
        findViewById(R.id.settings_upcoming_events).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsLikesActivity.class);
            intent.putExtra("title", getResources().getString(R.string.settings_upcoming_events));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // In-app notifications have their own screen and, like the messages row, get no extra and
        // no flag.
        findViewById(R.id.inapp_notification_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsAppActivity.class)));
    }
}
