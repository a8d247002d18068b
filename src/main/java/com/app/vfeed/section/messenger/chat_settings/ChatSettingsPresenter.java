/*
 * Presenter behind the chat settings screen: it turns user actions into VK API requests and passes
 * the parsed results back to the attached ChatSettingsActivity. attach must come before any call
 * that touches the view. detach clears the view, so later callbacks that check for null do
 * nothing, and it disposes the push-settings loader. Member and photo changes end in getData,
 * which reloads the chat and gives the view a member list, a title and a photo list. Mute changes
 * go through setDontDisturb, whose completion re-runs getPushSettings so the view shows the new
 * state.
 */
package com.app.vfeed.section.messenger.chat_settings;

import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.section.messenger.GetPushSettings;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingsPresenter {

    private ChatSettingsActivity view;
    /**
     * Latest loader started by getPushSettings. Each call replaces it, and detach calls onDestroy
     * on the current one.
     */
    private GetPushSettings getPushSettings;

    public void attach(ChatSettingsActivity view){
        this.view = view;
    }

    public void detach(){
        view = null;

        if(getPushSettings != null){
            getPushSettings.onDestroy();
        }
    }

    /**
     * Adds userId to the chat. On completion, if a view is still attached, it reloads the chat
     * through getData so the new member appears, then shows a confirmation toast.
     */
    public void addUser(String userId, String chatId, String userFirstName, String userLastName) {
        VKRequest request = new VKRequest("messages.addChatUser",
                VKParameters.from("chat_id", chatId, "user_id", userId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if(view != null){
                    getData(chatId);

                    view.showToast("Приглашение в группу отправлено");
                }
            }
        });
    }

    /**
     * Uses only the first attachment, and an empty list does nothing. SetChatPhoto uploads from
     * the attachment's getUrl value and calls getData once the photo is set, so the screen
     * refreshes then. The toast appears at once, before the upload finishes.
     */
    public void setChatImage(ArrayList<AttachmentModel> attachmentModels, String chatId) {
        if(attachmentModels.size() > 0){
            new SetChatPhoto().set(attachmentModels.get(0).getUrl(), chatId, () -> getData(chatId));

            view.showToast("Обновляется фотография беседы");
        }
    }

    /**
     * Loads the notification state for a chat or a user. A null result is shown as the defaults
     * sound 1 and disabledUntil 0.
     */
    public void getPushSettings(boolean isChat, String id){
        getPushSettings = new GetPushSettings();
        getPushSettings.get(isChat, id, new GetPushSettings.ResultListener() {
            @Override
            public void onSuccess(int sound, long disabledUntil) {
                if(view != null){
                    view.setPushSettings(sound, disabledUntil);
                }
            }

            @Override
            public void onNull() {
                if(view != null){
                    view.setPushSettings(1, 0);
                }
            }
        });
    }

    public void setSoundSetting(String id, boolean sound){

        // Sends the sound flag as 1 or 0, together with this device's ANDROID_ID, so the setting
        // is tied to this device. The response is not read.
        int soundSetting = 0;
        if (sound) soundSetting = 1;

        VKRequest request = new VKRequest("account.setSilenceMode",
                VKParameters.from("peer_id", id, "sound", soundSetting,
                        "device_id", Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID)));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
            }
        });
    }

    /**
     * Fetches the chat with photo_100, online and sex for each member. It builds the title, a
     * photo list and a member list for view.setData. A JSONException, for example a missing
     * required member field, aborts the whole parse, and then setData is not called.
     */
    public void getData(String chatId) {
        final VKRequest request = new VKRequest("messages.getChat",
                VKParameters.from("chat_id", chatId, "fields", "photo_100, online, sex"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (view != null) {
                    // Id of the signed-in account, used below to decide which members may be
                    // removed.
                    String ownerId = SharedHelper.getString("ownerId", "");

                    ArrayList<User> users = new ArrayList<>();
                    String chatName = "";
                    ArrayList<String> chatPhoto = new ArrayList<>();
                    try {
                        JSONObject chat = response.json.getJSONObject("response");

                        // The title and the photo_100 of the chat are optional; without them the
                        // name stays empty and the photo list starts empty.
                        if (!chat.isNull("title")) {
                            chatName = chat.getString("title");
                        }

                        if (!chat.isNull("photo_100")) {
                            chatPhoto.add(chat.getString("photo_100"));
                        }

                        if (!chat.isNull("users")) {
                            JSONArray usersArray = chat.getJSONArray("users");
                            // Empty placeholder at index 0, because the adapter draws position 0
                            // as the add-member row. Member i is therefore stored at position i +
                            // 1.
                            users.add(new User()); // нужно чтобы не съезжал список
                            for (int i = 0; i < usersArray.length(); i++) {

                                // With no chat photo, the photos of the first four members (i =
                                // 0..3) stand in. A six-member chat with no photo gives 4 entries,
                                // while a chat that has a photo gives exactly that one entry.
                                if(chat.isNull("photo_100") && i < 4){
                                    chatPhoto.add(usersArray.getJSONObject(i).getString("photo_100"));
                                }

                                int position = i+1; // нужно чтобы не съезжал список

                                users.add(new User());
                                users.get(position).setFirstName(usersArray.getJSONObject(i).getString("first_name"));
                                users.get(position).setLastName(usersArray.getJSONObject(i).getString("last_name"));
                                users.get(position).setPhoto100(usersArray.getJSONObject(i).getString("photo_100"));
                                users.get(position).setId(usersArray.getJSONObject(i).getString("id"));
                                users.get(position).setOnline(usersArray.getJSONObject(i).getString("online"));

                                if (!usersArray.getJSONObject(i).isNull("online_mobile")) {
                                    users.get(position).setOnlineMobile(usersArray.getJSONObject(i).getString("online_mobile"));
                                }

                                // A member whose invited_by equals their own id is labelled as the
                                // creator. Otherwise the inner loop finds the inviter among the
                                // members and writes the inviter's name, with one of two verb
                                // forms chosen by whether the inviter's sex is "1". If the inviter
                                // is not in the list, no description is set.
                                if (usersArray.getJSONObject(i).getString("invited_by").equals(usersArray.getJSONObject(i).getString("id"))) {
                                    users.get(position).setDescription("Создатель беседы");
                                } else {
                                    for (int j = 0; j < usersArray.length(); j++) {
                                        if (usersArray.getJSONObject(i).getString("invited_by").equals(usersArray.getJSONObject(j).getString("id"))) {
                                            String invite = "пригласила";
                                            if (!usersArray.getJSONObject(j).getString("sex").equals("1")) invite = "пригласил";
                                            users.get(position).setDescription(invite + " " + usersArray.getJSONObject(j).getString("first_name") +
                                                    " " + usersArray.getJSONObject(j).getString("last_name"));
                                            // Setting j to the last index ends the loop after this
                                            // pass, so only the first matching inviter is used.
                                            j = usersArray.length() - 1;
                                        }
                                    }
                                }

                                // A member can be removed when the signed-in account is the chat
                                // admin or invited that member, but never on the account's own
                                // row. Example: if admin_id equals ownerId, every other member
                                // becomes removable.
                                if ((chat.getString("admin_id").equals(ownerId) || usersArray.getJSONObject(i).getString("invited_by").equals(ownerId))
                                        && !users.get(position).getId().equals(ownerId)) {
                                    users.get(position).setCanDelete(true);
                                }
                            }

                        }
                        view.setData(users, chatName, chatPhoto);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Renames the chat. The view only gets a toast; the title on screen is not reloaded here.
     */
    public void changeChatName(String chatId, final String newName) {
        VKRequest request = new VKRequest("messages.editChat", VKParameters.from(
                "chat_id", chatId, "title", newName));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if(view != null){
                    view.showToast("Название изменено");
                }
            }
        });
    }

    public void dialogSetDontDisturbTime(boolean isChat, String id, String textNOw){
        // Chooses the dialog from the current mute label. When textNOw equals the fixed label
        // checked here, a yes/no dialog offers to clear the mute by sending time 0. Otherwise a
        // chooser maps four options to durations.
        if(textNOw.equals("навсегда")) {
            // Both branches use view as the dialog's context, so a view must be attached.
            AlertDialog.Builder builder = new AlertDialog.Builder(view);
            View dialogView = view.getLayoutInflater().inflate(R.layout.chat_setting_dialog_cancel_time, null);
            builder.setView(dialogView);

            builder.setPositiveButton("Да", (dialog, which) -> setDontDisturb(isChat, id, 0));
            builder.setNegativeButton("Нет", (dialog, which) -> {

            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(view);
            View dialogView = view.getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
            builder.setView(dialogView);

            TextView hour = (TextView) dialogView.findViewById(R.id.one_hour);
            TextView day = (TextView) dialogView.findViewById(R.id.one_day);
            TextView week = (TextView) dialogView.findViewById(R.id.one_week);
            TextView forever = (TextView) dialogView.findViewById(R.id.forever);

            // Each option closes the dialog before sending. 3600 s is one hour, 86400 s is one day
            // (24 × 3600), 604800 s is one week (7 × 86400), and the forever option sends -1.
            AlertDialog dialog = builder.create();

            hour.setOnClickListener(v -> {
                dialog.cancel();
                setDontDisturb(isChat, id, 3600);
            });

            day.setOnClickListener(v -> {
                dialog.cancel();
                setDontDisturb(isChat, id, 86400);
            });

            week.setOnClickListener(v -> {
                dialog.cancel();
                setDontDisturb(isChat, id, 604800);
            });

            forever.setOnClickListener(v -> {
                dialog.cancel();
                setDontDisturb(isChat, id, -1);
            });

            dialog.show();
        }
    }

    private void setDontDisturb(boolean isChat, String id, int time){
        // Builds peer_id: a chat id is offset by 2000000000, so chat id 5 becomes 2000000005, and
        // a user id is sent unchanged. A non-numeric id throws NumberFormatException before any
        // request is made. On completion the push settings are reloaded so the view reflects the
        // change.
        int idInt = 2000000000+Integer.valueOf(id);
        if(!isChat) idInt = Integer.valueOf(id);

        VKRequest request = new VKRequest("account.setSilenceMode",
                VKParameters.from("peer_id", idInt, "time", time,
                        "device_id", Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID)));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                getPushSettings(isChat, id);
            }
        });
    }

    public void removeUserFromChat(String chatId, User user){
        // Asks the server to drop the member. This method does not update the view or the adapter.
        VKRequest request = new VKRequest("messages.removeChatUser",
                VKParameters.from("chat_id", chatId, "user_id", user.getId()));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

            }
        });
    }
}
