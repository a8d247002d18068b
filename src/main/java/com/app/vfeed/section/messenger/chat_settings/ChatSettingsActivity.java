/*
 * Settings screen for a group chat: the editable name, up to four chat photos, the member list,
 * push sound and do-not-disturb, leaving the chat and browsing its attachments. init reads the
 * chat id from the launching intent, wires the views and creates ChatSettingsPresenter, then asks
 * it for the chat data and push settings. setData and setPushSettings are the public methods that
 * put such results on screen. User actions such as rename, sound, do-not-disturb, member removal,
 * a new photo or a new member go back through the presenter. Leaving the chat is the exception: it
 * sends a VK request directly. Results from the gallery and the friend picker come back through
 * onActivityResult.
 */
package com.app.vfeed.section.messenger.chat_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.post.AttachGalleryActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.section.friends.ActivityFriendsAttach;
import com.app.vfeed.section.messenger.attachments.AttachmentsDialogActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.Variables;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class ChatSettingsActivity extends SlideMenuActivity {
    private ChatSettingsPresenter presenter;
    private String chatId;
    private EditText chatName;
    private RelativeLayout dontDisturbLayout, leaveChat, attachLayout;
    private RecyclerView recyclerView;
    private CardView imageLayout;
    private ImageView chatPhoto, chatPhoto2, chatPhoto3, chatPhoto4;
    private TextView dontDisturbTv;
    private Switch soundSwitch;
    /**
     * Last chat name known to the screen, set by setData and after each rename is sent. The Enter
     * handler compares against it so an unchanged name is not resent. It stays null until setData
     * runs, and no rename is sent while it is null.
     */
    private String nameString;
    private ChatSettingsUsersAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        ButterKnife.bind(this);
        setTitle("Настройки");
        initSlideMenu(R.color.transparent, R.color.transparent);

        init();
    }

    private void init() {
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, and that null is then passed
            // to every presenter call below.
            chatId = getIntent().getStringExtra("chatId");

            dontDisturbTv = (TextView) findViewById(R.id.dont_disturb_tv);
            soundSwitch = (Switch) findViewById(R.id.sound_switch);
            dontDisturbLayout = (RelativeLayout) findViewById(R.id.dond_disturb_layout);
            // The listener reads presenter only when clicked. presenter is assigned further down
            // in init, before any click can run.
            dontDisturbLayout.setOnClickListener(v -> presenter.dialogSetDontDisturbTime(true, chatId, dontDisturbTv.getText().toString()));
            imageLayout = (CardView) findViewById(R.id.image_layout);
            leaveChat = (RelativeLayout) findViewById(R.id.leave_chat);
            chatPhoto = (ImageView) findViewById(R.id.user_image);
            chatPhoto2 = (ImageView) findViewById(R.id.chat_2);
            chatPhoto3 = (ImageView) findViewById(R.id.chat_3);
            chatPhoto4 = (ImageView) findViewById(R.id.chat_4);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            chatName = (EditText) findViewById(R.id.name_chat_et);
            attachLayout = (RelativeLayout) findViewById(R.id.attach_layout);

            leaveChat.setOnClickListener(v -> {
                // Removes the account stored under "ownerId" in SharedHelper from this chat
                // through the VK API. Only the completion callback is handled, and it shows a
                // toast.
                VKRequest request = new VKRequest("messages.removeChatUser", VKParameters.from("chat_id", chatId, "user_id", SharedHelper.getString("ownerId", "")));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        showToast("Вы покинули беседу");
                    }
                });
            });
            // Opens the gallery in single-photo mode. The chosen photo returns through
            // onActivityResult and is passed to presenter.setChatImage.
            imageLayout.setOnClickListener(v -> {
                Intent intent = new Intent(this, AttachGalleryActivity.class);
                intent.putExtra("singlePhoto", true);
                startActivityForResult(intent, Variables.ATTACH_GALLERY_RESULT);
            });
            attachLayout.setOnClickListener(v -> {
                Intent intent = new Intent(this, AttachmentsDialogActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            });

            chatName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Turns on touch focus at the first touch. Returning false leaves the touch to
                    // the EditText's own handling, so the cursor and keyboard still appear.
                    chatName.setFocusableInTouchMode(true);
                    return false;
                }
            });
            chatName.setOnKeyListener((v, keyCode, event) -> {
                // Enter or D-pad center on key down commits the name. For example, with nameString
                // "Team" and text "Team 2", one rename is sent and nameString becomes "Team 2";
                // pressing Enter again sends nothing. The keyboard is hidden either way, and
                // returning false lets the EditText process the key too.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (nameString != null) {
                                if (!nameString.equals(chatName.getText().toString())) {
                                    presenter.changeChatName(chatId, chatName.getText().toString());
                                    nameString = chatName.getText().toString();
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            });

            // Created after every view field is assigned, so setData and setPushSettings find
            // their views ready whenever they run.
            presenter = new ChatSettingsPresenter();
            presenter.attach(this);
            presenter.getData(chatId);
            presenter.getPushSettings(true, chatId);

        }
        // Runs whether or not an intent was found, since it sits outside that check.
        if (DisplayMetrics.isNightMode()) {
            findViewById(R.id.scroll_view).setBackgroundColor(getResources().getColor(R.color.night_mode_background));

        }
    }

    public void setPushSettings(int isSound, long disabledDate) {

        // The listener is removed while the switch is set from loaded values, so setChecked does
        // not trigger setSoundSetting; it is restored at the end. An isSound value other than 0 or
        // 1 leaves the switch as it was.
        soundSwitch.setOnCheckedChangeListener(null);
        switch (isSound) {
            case 0:
                soundSwitch.setChecked(false);
                break;
            case 1:
                soundSwitch.setChecked(true);
                break;
        }

        // disabledDate picks the label. 0 means do-not-disturb is off, a positive value is shown
        // as "until" plus DateChange's formatting of that value, and a negative value means
        // forever.
        if (disabledDate == 0) {
            dontDisturbTv.setText("Отключено");
        } else if (disabledDate > 0) {
            dontDisturbTv.setText("до " + new DateChange().get(disabledDate));
        } else {
            dontDisturbTv.setText("навсегда");

        }
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The chat id is offset by 2000000000 before sending, so chatId "5" becomes
            // "2000000005". Integer.valueOf throws if chatId is not a number.
            presenter.setSoundSetting(String.valueOf(2000000000 + Integer.valueOf(chatId)), isChecked);
        });
    }

    public void setData(ArrayList<User> users, String chatMame, ArrayList<String> photoUrl) {
        // Baseline for the Enter handler's unchanged-name check.
        nameString = chatMame;

        chatName.setText(chatMame);
        // Each extra URL reveals one more tile. With two URLs, the first two images load and tiles
        // three and four keep their layout visibility. The third URL makes the layout_chat
        // container visible rather than chatPhoto3 itself.
        if (photoUrl.size() > 0) {
            Picasso.with(this).load(photoUrl.get(0)).into(chatPhoto);
        }
        if (photoUrl.size() > 1) {
            chatPhoto2.setVisibility(View.VISIBLE);
            Picasso.with(this).load(photoUrl.get(1)).into(chatPhoto2);
        }
        if (photoUrl.size() > 2) {
            findViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
            Picasso.with(this).load(photoUrl.get(2)).into(chatPhoto3);
        }
        if (photoUrl.size() > 3) {
            chatPhoto4.setVisibility(View.VISIBLE);
            Picasso.with(this).load(photoUrl.get(3)).into(chatPhoto4);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each call replaces any earlier adapter with a new one, so the list shows only the latest
        // users.
        adapter = new ChatSettingsUsersAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(position -> {
            // Only the first row reacts to clicks. It opens the friend picker with request code
            // RESULT_ATTACH_FRIENDS.
            if (position == 0) {
                startActivityForResult(new Intent(this, ActivityFriendsAttach.class), Variables.RESULT_ATTACH_FRIENDS);
            }
        });
        // Removal goes through a confirmation dialog instead of happening at once.
        adapter.setRemoveUserListener(user -> {
            deleteDialog(user);
        });
        adapter.setUsers(users);
    }

    private void deleteDialog(User user) {
        // Reuses a shared alert layout. The repost buttons and the two extra buttons are hidden,
        // leaving only the yes/no pair.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        TextView titleAlert = (TextView) promptsView.findViewById(R.id.title_alert);
        titleAlert.setText("Исключить пользователя?");
        CheckBox deleteForAll = (CheckBox) promptsView.findViewById(R.id.delete_for_all_checkbox);
        View btnOk = promptsView.findViewById(R.id.button_ok_alert);
        View btnCancel = promptsView.findViewById(R.id.button_cancel_alert);
        promptsView.findViewById(R.id.button_repost_in_wall).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost_in_message).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_4).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_5).setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        ((TextView) btnOk).setText("Да");
        ((TextView) btnCancel).setText("Нет");

        btnCancel.setOnClickListener(v -> {
            alert.cancel();
        });
        btnOk.setOnClickListener(v -> {
            // The row leaves the adapter before the presenter request is made, so the list changes
            // at once whatever that request's outcome.
            adapter.removeItem(user);
            presenter.removeUserFromChat(chatId, user);


            alert.cancel();
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when a launched screen returns without a result intent, is
        // ignored.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // Dispatch is on resultCode, so the launched screens must return ATTACH_GALLERY_RESULT or
            // RESULT_ATTACH_FRIENDS as their result code. The request code is not checked.
            switch (resultCode) {
                case Variables.ATTACH_GALLERY_RESULT:
                    // The gallery returns a serializable list of AttachmentModel under "model".
                    // The friend picker branch below passes the picked user's id, first name and
                    // last name on with the chat id.
                    ArrayList<AttachmentModel> attachmentModels = (ArrayList<AttachmentModel>) bundle.getSerializable("model");
                    presenter.setChatImage(attachmentModels, chatId);
                    break;
                case Variables.RESULT_ATTACH_FRIENDS:
                    presenter.addUser(bundle.getString("userId"), chatId, bundle.getString("userFirstName"), bundle.getString("userLastName"));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
