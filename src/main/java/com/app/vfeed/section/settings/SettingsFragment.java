/*
 * Inflates the settings hub, sets the activity title and wires each of the eight rows so that a
 * tap starts its own settings activity.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;

/**
 * Settings hub shown in MainActivity: each row opens one settings screen.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Настройки");

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        setRow(view, R.id.settings_main, SettingsMainActivity.class);
        setRow(view, R.id.settings_account, SettingsAccountActivity.class);
        setRow(view, R.id.settings_decor, SettingsDecorActivity.class);
        setRow(view, R.id.settings_online, SettingsOnlineActivity.class);
        setRow(view, R.id.settings_notifications, SettingsNotificationsActivity.class);
        setRow(view, R.id.settings_black_list, SettingsBlackList.class);
        setRow(view, R.id.settings_pin, SettingsPinActivity.class);
        setRow(view, R.id.settings_feedback, FeedbackActivity.class);

        return view;
    }

    /**
     * The listener captures the target class and builds a fresh Intent from getActivity() on every
     * tap. If an id is missing from fragment_settings, findViewById returns null and onCreateView
     * fails.
     */
    private void setRow(View view, int id, Class<?> activity) {
        view.findViewById(id).setOnClickListener(v -> startActivity(new Intent(getActivity(), activity)));
    }
}
