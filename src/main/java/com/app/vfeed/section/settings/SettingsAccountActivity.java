/*
 * Shows and edits account settings: it reads the wall-post default and wall-comment access through
 * the VK API method account.getInfo, writes changes with account.setInfo, keeps the
 * comment-from-group choice only in SettingsShared, and changes the password with
 * account.changePassword. onCreate binds the views with ButterKnife and then calls initUI, which
 * attaches the click handlers. The wall and comment-access handlers are attached only inside
 * getInfo's callback, after the current server values have been shown. getInfo and the two setters
 * report back through the private Result callback. The views change only when a setter's response
 * is "1". The wall label's text is itself the state that showInWallDialog reads to preselect its
 * radio button.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.firebase.PushSettings;
import com.app.vfeed.utils.AccessToken;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.SwitchDarkTheme;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAccountActivity extends SlideMenuActivity {

    @BindView(R.id.change_password)
    TextView changePassword;
    @BindView(R.id.screen_name)
    TextView screenName;
    @BindView(R.id.show_in_wall_layout)
    RelativeLayout showInWallLayout;
    /**
     * Holds "Все записи" or "Мои записи". showInWallDialog compares this text to choose its
     * preselected option, so the strings here, in getInfo and in the dialog must stay identical.
     */
    @BindView(R.id.show_in_wall_tv)
    TextView showInWallTv;
    /**
     * Checked means the server reported no_wall_replies as 0. Only getInfo and a successful
     * setCommentAccess change it.
     */
    @BindView(R.id.comment_access_switch)
    SwitchDarkTheme commentAccessSwitch;
    @BindView(R.id.comment_access_layout)
    RelativeLayout commentAccessLayout;
    @BindView(R.id.comment_from_group_layout)
    RelativeLayout commentFromGroupLayout;
    @BindView(R.id.comment_from_group_tv)
    TextView commentFromGroupTv;
    @BindView(R.id.news_filter)
    TextView newsFilter;
    @BindView(R.id.screen_name_layout)
    RelativeLayout screenNameLayout;
    @BindView(R.id.deezer_section)
    View deezerSection;
    @BindView(R.id.edit_account)
    TextView editAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_account);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is re-read on every resume rather than once in onCreate, so a value
        // stored in SharedHelper while another screen was in front is shown on return. "-" appears
        // when nothing is stored.
        setAccountData();
        screenName.setText(SharedHelper.getString("screen_name", "-"));
    }

    private void initUI() {
        changePassword.setOnClickListener(view -> changePasswordDialog());
        // These two handlers are attached only after the first account.getInfo response arrives,
        // so the switch and label already show server values when a tap is possible.
        getInfo(ok -> {
            showInWallLayout.setOnClickListener(view -> showInWallDialog());
            commentAccessLayout.setOnClickListener(view -> {
                // The switch is not flipped here; it changes only after the server confirms.
                // Example: unchecked switch, tap, newVal = true, setCommentAccess sends value 0, a
                // "1" response checks the switch.
                boolean newVal = !commentAccessSwitch.isChecked();
                setCommentAccess(newVal, result -> {
                    if (result)
                        commentAccessSwitch.setChecked(newVal);
                });
            });
        });
        screenNameLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, ShortNameActivity.class);
            // Passes the currently displayed name, which is "-" if none was stored.
            intent.putExtra("shortName", screenName.getText().toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // The comment-owner choice is local only, so its label can be filled immediately, without
        // waiting for a request.
        setTextCommentOwner();
        commentFromGroupLayout.setOnClickListener(view -> commentFromGroupDialog());
        newsFilter.setOnClickListener(v -> startActivity(new Intent(this, NewsFilterActivity.class)));
        editAccount.setOnClickListener(v -> startActivity(new Intent(this, EditAccountActivity.class)));
        deezerSection.setOnClickListener(view -> startActivity(new Intent(this, SettingsDeezerActvity.class)));
    }


    private void commentFromGroupDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Reuses the time-picker dialog layout. The title and two of its rows are hidden, and the
        // one_day and one_week rows are relabelled as the two choices.
        final View dialogView = inflater.inflate(R.layout.chat_setting_dialog_set_time, null);

        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);
        dialogView.findViewById(R.id.one_hour).setVisibility(View.GONE);
        // Here the one_day row means "my communities" and the one_week row means "everywhere", the
        // reverse of the mapping in showInWallDialog.
        TextView my = dialogView.findViewById(R.id.one_day);
        TextView all = dialogView.findViewById(R.id.one_week);
        my.setText("Только в Моих сообществах");
        all.setText("Везде");

        RelativeLayout layoutAll = dialogView.findViewById(R.id.layout_one_week);
        RelativeLayout layoutMy = dialogView.findViewById(R.id.layout_one_day);
        RadioButton radioAll = dialogView.findViewById(R.id.radio_one_week);
        RadioButton radioMy = dialogView.findViewById(R.id.radio_one_day);

        radioAll.setVisibility(View.VISIBLE);
        radioMy.setVisibility(View.VISIBLE);

        // Preselects from the stored flag: false selects "my communities", true selects
        // "everywhere".
        if (!SettingsShared.isCommentGroupOwner()) {
            radioMy.setChecked(true);
            radioAll.setChecked(false);
        } else {
            radioMy.setChecked(false);
            radioAll.setChecked(true);
        }

        final AlertDialog alertDialog = dialogBuilder.create();

        layoutAll.setOnClickListener(view -> {
            alertDialog.cancel();
            // Saved only to SettingsShared, with no server request, so the screen label is
            // refreshed right away.
            SettingsShared.setCommentGroupOwner(true);
            setTextCommentOwner();
            radioMy.setChecked(false);
            radioAll.setChecked(true);
        });

        layoutMy.setOnClickListener(view -> {
            alertDialog.cancel();
            SettingsShared.setCommentGroupOwner(false);
            setTextCommentOwner();
            radioMy.setChecked(true);
            radioAll.setChecked(false);
        });

        alertDialog.show();
    }

    private void setTextCommentOwner() {
        if (SettingsShared.isCommentGroupOwner())
            commentFromGroupTv.setText("Везде");
        else
            commentFromGroupTv.setText("Только в Моих сообществах");
    }

    /**
     * Requests both fields in one account.getInfo call and updates the label and switch from the
     * "response" object. A field that is null or absent leaves its view unchanged.
     */
    private void getInfo(Result result) {
        VKRequest getInfoReq = new VKRequest("account.getInfo", VKParameters.from("fields", "own_posts_default,no_wall_replies"));
        getInfoReq.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject res = response.json.getJSONObject("response");

                    if (!res.isNull("own_posts_default")) {
                        // 0 maps to "Все записи" and any other number to "Мои записи", matching
                        // the values setShowInWall sends.
                        if (res.getInt("own_posts_default") == 0)
                            showInWallTv.setText("Все записи");
                        else
                            showInWallTv.setText("Мои записи");

                    }
                    if (!res.isNull("no_wall_replies"))
                        commentAccessSwitch.setChecked(res.getInt("no_wall_replies") == 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a JSONException, so the dependent click handlers are attached
                // even when parsing failed. The ok flag is always true here.
                result.onResult(true);
            }
        });
    }

    /**
     * Callback for the asynchronous VK requests in this class; ok tells whether the server
     * reported success.
     */
    private interface Result {
        void onResult(boolean ok);
    }

    /**
     * Inverts the flag for the server: access = true sends no_wall_replies = 0, and access = false
     * sends 1.
     */
    private void setCommentAccess(boolean access, Result result) {
        int b = 1;
        if (access)
            b = 0;
        VKRequest request = new VKRequest("account.setInfo", VKParameters.from("name", "no_wall_replies", "value", b));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // org.json's getString also returns a numeric 1 as "1". Any other value, or a
                    // missing "response" key, falls through to onResult(false).
                    if (response.json.getString("response").equals("1")) {
                        result.onResult(true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.onResult(false);
            }
        });
    }

    /**
     * all = true sends own_posts_default = 0, the value getInfo shows as "Все записи". all = false
     * sends 1.
     */
    private void setShowInWall(boolean all, Result result) {
        int b = 1;
        if (all)
            b = 0;
        VKRequest request = new VKRequest("account.setInfo", VKParameters.from("name", "own_posts_default", "value", b));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (response.json.getString("response").equals("1")) {
                        result.onResult(true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.onResult(false);
            }
        });
    }

    private void showInWallDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.chat_setting_dialog_set_time, null);

        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);
        dialogView.findViewById(R.id.one_hour).setVisibility(View.GONE);
        // In this dialog one_day means "all posts" and one_week means "my posts", the reverse of
        // commentFromGroupDialog.
        TextView all = dialogView.findViewById(R.id.one_day);
        TextView my = dialogView.findViewById(R.id.one_week);
        all.setText("Все записи");
        my.setText("Мои записи");

        RelativeLayout layoutAll = dialogView.findViewById(R.id.layout_one_day);
        RelativeLayout layoutMy = dialogView.findViewById(R.id.layout_one_week);
        RadioButton radioAll = dialogView.findViewById(R.id.radio_one_day);
        RadioButton radioMy = dialogView.findViewById(R.id.radio_one_week);

        radioAll.setVisibility(View.VISIBLE);
        radioMy.setVisibility(View.VISIBLE);

        // The option is chosen from the label text, so any label other than "Мои записи",
        // including the layout's initial text, preselects "all posts".
        if (showInWallTv.getText().toString().equals("Мои записи")) {
            radioMy.setChecked(true);
            radioAll.setChecked(false);
        } else {
            radioMy.setChecked(false);
            radioAll.setChecked(true);
        }

        final AlertDialog alertDialog = dialogBuilder.create();

        layoutAll.setOnClickListener(view -> {
            // The dialog closes before the request. The label changes only on a confirmed "1", so
            // a failed call leaves the old label in place.
            alertDialog.cancel();
            setShowInWall(true, result -> {
                if (result) {
                    showInWallTv.setText("Все записи");
                    radioMy.setChecked(false);
                    radioAll.setChecked(true);
                }
            });
        });

        layoutMy.setOnClickListener(view -> {
            alertDialog.cancel();
            setShowInWall(false, result -> {
                if (result) {
                    showInWallTv.setText("Мои записи");
                    radioMy.setChecked(true);
                    radioAll.setChecked(false);
                }
            });
        });

        alertDialog.show();
    }

    private void changePasswordDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_change_password, null);

        dialogBuilder.setView(dialogView);

        final EditText oldPass, newPass, retryPass;

        oldPass = dialogView.findViewById(R.id.old_pass);
        newPass = dialogView.findViewById(R.id.new_pass);
        retryPass = dialogView.findViewById(R.id.retry_pass);

        // A mismatch between the new and repeated password shows a toast and sends nothing.
        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

            // If the old or new field is empty, the tap closes the dialog and does nothing else.
            // The repeat field needs no separate emptiness check, because it must equal the
            // non-empty new password.
            if (oldPass.length() > 0 && newPass.length() > 0) {
                if (newPass.getText().toString().equals(retryPass.getText().toString()))
                    changePasswordRequest(oldPass.getText().toString(), newPass.getText().toString());
                else {
                    showToast("Пароли не совпадают");
                }
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A successful response carries a new token. That token replaces the stored account session
     * and push registration is repeated. A missing token, or a parse error, counts as failure.
     */
    private void changePasswordRequest(String oldPass, String newPass) {
        VKRequest request = new VKRequest("account.changePassword", VKParameters.from("old_password", oldPass, "new_password", newPass));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (!response.json.getJSONObject("response").isNull("token")) {
                        String token = response.json.getJSONObject("response").getString("token");
                        // The saved ownerId keys the stored account entry, which is removed and
                        // then added back with the new token.
                        String ownerId = SharedHelper.getString("ownerId", "");
                        VKSdk.logout();
                        AccessToken.removeAccount(ownerId);
                        AccessToken.addNewAccount(token, ownerId);
                        // The new token is installed only after logout and the account swap, so
                        // the sequence ends with the new session active.
                        AccessToken.set(DisplayMetrics.getContext(), token);
                        PushSettings pushSettings = new PushSettings();
                        pushSettings.register();
                        // The response can arrive after the user has left the screen, so no toast
                        // is shown once the activity is finishing.
                        if (!isFinishing())
                            showToast("Пароль успешно изменен");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the response has no token or could not be parsed.
                if (!isFinishing())
                    showToast("Пароль не изменен");
            }
        });
    }
}
