/*
 * Connects a dialogs-list fragment to DialogsModel. It loads conversations from a local cache and
 * then from the network, keeps the list current through a LongPollHelper, and handles taps,
 * long-presses and search. Callers attach a view first. The load callbacks check the view for
 * null, so results that arrive after detachView are dropped, and detachView also stops long
 * polling. loadDialogs(int) shows cached dialogs only into an empty list, then replaces them with
 * network results and rewrites the cache. It then starts long polling, whose events trigger
 * reloads or online-status updates. Long-press actions and search call VK API methods directly
 * through VKRequest.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.section.messenger.LongPollHelper;
import com.app.vfeed.section.messenger.messenger.GlobalMessageModel;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogsPresenter {
    /**
     * Owns the single DialogsModel used for cache reads and writes, network paging,
     * important-message loading and message search.
     */
    private DialogsModel model = new DialogsModel();
    private DialogsFragment view;
    /**
     * At most one helper is kept: initLongPoolListener destroys the previous instance before
     * creating a new one.
     */
    private LongPollHelper longPollHelper;
    /**
     * Set through setAttachmentModelFvdMessage and passed unchanged to MessengerActivity on the
     * next item tap; it may still be null at that point.
     */
    private AttachmentModel attachmentModel;
    /**
     * Request code for the MessengerActivity launch, so the fragment can recognise the result in
     * its activity-result handling.
     */
    private final int FWD_MESSAGE = 991;

    /**
     * Must be called before itemClick, itemLongClick or clearHistoryDialog, because those
     * dereference view without a null check.
     */
    public void attachView(DialogsFragment view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        // Long polling is stopped here as well, so no reload is started for a detached view.
        destroyLongPoll();
    }

    public void destroyLongPoll() {
        // Does nothing if polling was never started; the field is not cleared, so a later call
        // invokes destroy on the same instance again.
        if (longPollHelper != null)
            longPollHelper.destroy();
    }

    /**
     * Cache first, then network: cached rows fill an empty list quickly, and the network page for
     * offset 0 then replaces whatever is shown.
     */
    public void loadDialogs(final int count) {
        try {
            // getFromDB can throw Realm exceptions synchronously; both catch blocks below fall
            // back to a network-only load with the same steps.
            model.getFromDB(dialogsModels -> {
                if (view != null) {
                    view.hideProgressBar();
                    // Cached rows are shown only when the adapter is empty, so a reload started by
                    // long polling does not replace a filled list with older cached data.
                    if (dialogsModels != null && view.getAdapterCount() == 0)
                        view.showDialogs(dialogsModels);

                    model.getData(count, 0, networkDialogs -> {
                        if (view != null) {
                            view.showDialogs(networkDialogs);
                            // The cache is cleared before the new page is written, so afterwards
                            // it holds only the latest first page.
                            model.clearDB(() -> model.addToDB(networkDialogs));
                        }
                    });

                    // Polling is restarted as soon as the network request is issued, not after it
                    // returns; each call to this method replaces the helper.
                    initLongPoolListener();
                }
            });
        } catch (io.realm.exceptions.RealmFileException e) {
            // Cache unavailable: the progress bar is hidden inside the network callback instead,
            // because the cache callback never ran.
            e.printStackTrace();
            model.getData(count, 0, networkDialogs -> {
                if (view != null) {
                    view.hideProgressBar();
                    view.showDialogs(networkDialogs);
                    // Writing to the cache may fail the same way reading did; the error is only
                    // logged so the dialogs stay on screen.
                    try {
                        model.clearDB(() -> model.addToDB(networkDialogs));
                    } catch (io.realm.exceptions.RealmError er) {
                        er.printStackTrace();
                    } catch (io.realm.exceptions.RealmFileException er) {
                        er.printStackTrace();
                    }
                    initLongPoolListener();
                }
            });
        } catch (io.realm.exceptions.RealmError e) {
            // Same network-only fallback as for RealmFileException, used when Realm raises a
            // RealmError instead.
            e.printStackTrace();
            model.getData(count, 0, networkDialogs -> {
                if (view != null) {
                    view.hideProgressBar();
                    view.showDialogs(networkDialogs);
                    try {
                        model.clearDB(() -> model.addToDB(networkDialogs));
                    } catch (io.realm.exceptions.RealmError er) {
                        er.printStackTrace();
                    } catch (io.realm.exceptions.RealmFileException er) {
                        er.printStackTrace();
                    }
                    initLongPoolListener();
                }
            });
        }
    }

    public void initLongPoolListener() {
        if (longPollHelper != null)
            longPollHelper.destroy();

        // The callback gets either new message models plus a list of event records, or null
        // models, which means the whole list is reloaded.
        longPollHelper = new LongPollHelper((messengerModelsLP, longPollActs) -> {
            if (view != null) {
                // A null message list triggers a fresh first page of 20 dialogs.
                if (messengerModelsLP == null)
                    loadDialogs(20);
                else {
                    addLongPollMessage(messengerModelsLP);

                    // Reloads reuse the current adapter size so the list keeps its length; with 35
                    // rows shown, loadDialogs(35) is called.
                    for (int i = 0; i < longPollActs.size(); i++) {
                        switch (longPollActs.get(i).getCode()) {
                            case 2:
                                loadDialogs(view.getAdapterCount());
                            case 6:
                                loadDialogs(view.getAdapterCount());
                                break;
                            case 7:
                                if (view != null)
                                    loadDialogs(view.getAdapterCount());
                                break;
                            case 8:
                                // Codes 8, 9, 61 and 62 are passed to the view as status values 0,
                                // 1, 2 and 3, together with the event's user id or chat id.
                                view.setOnlineStatusLongPoll(0, longPollActs.get(i).getId());
                                break;
                            case 9:
                                view.setOnlineStatusLongPoll(1, longPollActs.get(i).getId());
                                break;
                            case 61:
                                view.setOnlineStatusLongPoll(2, longPollActs.get(i).getId());
                                break;
                            case 62:
                                // Events without a chat id are skipped; a chat id must be numeric
                                // or Integer.valueOf throws NumberFormatException.
                                if (longPollActs.get(i).getChatId() != null)
                                    view.setOnlineStatusLongPoll(3, Integer.valueOf(longPollActs.get(i).getChatId()));
                                break;
                        }
                    }
                }

            }

        });
    }

    private void addLongPollMessage(ArrayList<GlobalMessageModel> messengerModels) {
        // An empty batch is ignored, so the adapter is not touched when a poll event carried no
        // messages.
        if (view != null && messengerModels.size() > 0)
            view.addLongPollMessages(messengerModels);
    }

    /**
     * Paging variant: rows are appended to the list and added to the cache without clearing it, so
     * the cache grows with each page loaded.
     */
    public void loadDialogs(int count, int offset) {
        model.getData(count, offset, dialogsModels -> {
            if (view != null) {
                view.addDialogs(dialogsModels);
                model.addToDB(dialogsModels);
            }
        });
    }

    /**
     * Offset 0 replaces the list and any other offset appends to it; important dialogs are never
     * written to the cache.
     */
    public void getImportant(final int offset) {
        model.getImportant(offset, dialogsModels -> {
            if (view != null) {
                if (offset == 0)
                    view.showDialogs(dialogsModels);
                else
                    view.addDialogs(dialogsModels);
            }

        });
    }

    /**
     * Reuses the alert_dialog_view layout and relabels its two repost buttons as "clear history"
     * and "mark as read"; the title is hidden.
     */
    public void itemLongClick(DialogsModel dialogsModel) {
        LayoutInflater li = LayoutInflater.from(view.getContext());
        final View promptsView = li.inflate(R.layout.alert_dialog_view, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                view.getContext());
        builder.setView(promptsView);
        builder.setCancelable(true);
        final android.support.v7.app.AlertDialog alert = builder.create();
        promptsView.findViewById(R.id.title_alert).setVisibility(View.GONE);
        final TextView clearHistory = (TextView) promptsView.findViewById(R.id.button_repost_in_wall);
        final TextView markAsRead = (TextView) promptsView.findViewById(R.id.button_repost_in_message);
        clearHistory.setText("Очистить историю");
        markAsRead.setText("Пометить как прочитанное");

        clearHistory.setOnClickListener(v -> {
            clearHistoryDialog(dialogsModel);
            alert.cancel();
        });

        markAsRead.setOnClickListener(v -> {
            String userId = dialogsModel.getUserId();
            String chatId = dialogsModel.getChatId();
            // userId is parsed before chatId is checked, so it must be a numeric string even for
            // chat dialogs.
            int peerId = Integer.valueOf(userId);
            // chat peer ids are offset by 2000000000
            if (chatId != null)
                peerId = 2000000000 + Integer.valueOf(chatId);

            // For a chat with chatId "12", peer_id becomes 2000000012; for a private dialog it is
            // the user id itself.
            VKRequest messages = new VKRequest("messages.markAsRead",
                    VKParameters.from("peer_id", peerId));
            messages.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    // The toast uses the context from DisplayMetrics, not the fragment, but it is
                    // shown only while a view is still attached.
                    if (view != null)
                        android.widget.Toast.makeText(DisplayMetrics.getContext(), "Помеченно как прочитанное", Toast.LENGTH_SHORT).show();
                }
            });

            alert.cancel();
        });

        alert.show();
    }

    /**
     * Confirmation step before deleting: the same layout is reused with the two repost buttons
     * hidden and the title plus OK and Cancel shown.
     */
    private void clearHistoryDialog(DialogsModel dialogsModel) {
        LayoutInflater li = LayoutInflater.from(view.getContext());
        final View promptsView = li.inflate(R.layout.alert_dialog_view, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                view.getContext());
        builder.setView(promptsView);
        builder.setCancelable(true);
        final android.support.v7.app.AlertDialog alert = builder.create();

        promptsView.findViewById(R.id.title_alert).setVisibility(View.VISIBLE);
        promptsView.findViewById(R.id.button_repost_in_message).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost_in_wall).setVisibility(View.GONE);
        ((TextView) promptsView.findViewById(R.id.title_alert)).setText("Очистить историю?");
        promptsView.findViewById(R.id.button_cancel_alert).setVisibility(View.VISIBLE);
        promptsView.findViewById(R.id.button_ok_alert).setVisibility(View.VISIBLE);
        promptsView.findViewById(R.id.button_ok_alert).setOnClickListener(v -> {
            // Peer id is built the same way as in itemLongClick: a chat id of "7" gives
            // 2000000007.
            String userID = dialogsModel.getUserId();
            String chatID = dialogsModel.getChatId();
            int peerId = Integer.valueOf(userID);
            if (chatID != null)
                peerId = 2000000000 + Integer.valueOf(chatID);

            VKRequest vkRequest = new VKRequest("messages.deleteDialog",
                    VKParameters.from("peer_id", peerId));
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    if (view != null) {
                        Toast.makeText(DisplayMetrics.getContext(), "История очищена", Toast.LENGTH_SHORT).show();
                        // After a successful delete, the first 20 dialogs are reloaded through the
                        // cache-then-network path, which also restarts long polling.
                        loadDialogs(20);
                    }
                }
            });
            alert.cancel();
        });

        promptsView.findViewById(R.id.button_cancel_alert).setOnClickListener(v -> alert.cancel());

        alert.show();
    }

    /**
     * Opens MessengerActivity for the tapped dialog. The bundle keys are the contract that the
     * activity reads, so renaming one here requires the same change there.
     */
    public void itemClick(DialogsModel dialogsModel) {
        try {
            Intent intent = new Intent(view.getContext(), MessengerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("attachmentModel", attachmentModel);
            bundle.putString("userID", dialogsModel.getUserId());
            bundle.putString("chatID", dialogsModel.getChatId());
            bundle.putString("chatUsersCount", dialogsModel.getChatUsersCount());
            bundle.putString("online", dialogsModel.getOnline());
            bundle.putString("onlineMobile", dialogsModel.getOnlineMobile());
            bundle.putString("userPhoto", dialogsModel.getPhoto100());
            bundle.putLong("lastSeen", dialogsModel.getLastSeen());
            bundle.putString("sex", dialogsModel.getUserSex());
            bundle.putString("title", dialogsModel.getFirstName() + " " + dialogsModel.getLastName());
            // Without a message id, the activity gets an empty start id and simpleMessage set to
            // true.
            if (dialogsModel.getId() != null) {
                bundle.putString("startMessageId", dialogsModel.getId());
                bundle.putBoolean("simpleMessage", dialogsModel.isSimpleMessage());
            } else {
                bundle.putString("startMessageId", "");
                bundle.putBoolean("simpleMessage", true);
            }

            // chatPhotos is added only when a second member photo exists, holding photos 2, 3 and
            // 4 in that order; photo 3 or 4 alone is not sent.
            if (dialogsModel.getChatPhoto2() != null) {
                ArrayList<String> chatPhotos = new ArrayList<>();
                chatPhotos.add(dialogsModel.getChatPhoto2());
                if (dialogsModel.getChatPhoto3() != null)
                    chatPhotos.add(dialogsModel.getChatPhoto3());
                if (dialogsModel.getChatPhoto4() != null)
                    chatPhotos.add(dialogsModel.getChatPhoto4());
                bundle.putStringArrayList("chatPhotos", chatPhotos);
            }
            intent.putExtras(bundle);
            view.startActivityForResult(intent, FWD_MESSAGE);
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the attachment that the next itemClick forwards to MessengerActivity.
     */
    public void setAttachmentModelFvdMessage(AttachmentModel attachmentModelFvdMessage) {
        attachmentModel = attachmentModelFvdMessage;
    }

    /**
     * Calls the execute.messages_search_all method. It builds a lookup of chat-member photos and
     * turns the returned dialogs into DialogsModel rows. It then asks the model for matching
     * messages and reports both lists together through searchResult.
     */
    public void searchMessages(String q, SearchResult searchResult) {
        VKRequest vkRequest = new VKRequest("execute.messages_search_all", VKParameters.from("q", q));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<User> chatUsers = new ArrayList<>();
                    // chatUsers is optional; without it, chats that lack their own photo get no
                    // member photos.
                    if (!response.json.getJSONObject("response").isNull("chatUsers")) {
                        JSONArray jsonChatUsers = response.json.getJSONObject("response").getJSONArray("chatUsers");
                        for (int i = 0; i < jsonChatUsers.length(); i++) {
                            chatUsers.add(new User());
                            chatUsers.get(i).setId(jsonChatUsers.getJSONObject(i).getString("id"));
                            chatUsers.get(i).setPhoto100(jsonChatUsers.getJSONObject(i).getString("photo_100"));
                        }
                    }


                    // The dialogs array is required: if it is missing, getJSONArray throws and the
                    // catch block reports two empty lists.
                    JSONArray dialogsJson = response.json.getJSONObject("response").getJSONArray("dialogs");

                    ArrayList<DialogsModel> dialogsModels = new ArrayList<>();
                    for (int i = 0; i < dialogsJson.length(); i++) {
                        dialogsModels.add(new DialogsModel());
                        dialogsModels.get(i).setUserId(dialogsJson.getJSONObject(i).getString("id"));
                        // Name precedence: first_name plus last_name, otherwise name; a title,
                        // when present, overwrites both, so a titled chat shows the title with an
                        // empty last name.
                        if (!dialogsJson.getJSONObject(i).isNull("first_name")) {
                            dialogsModels.get(i).setFirstName(dialogsJson.getJSONObject(i).getString("first_name"));
                            dialogsModels.get(i).setLastName(dialogsJson.getJSONObject(i).getString("last_name"));
                        } else if (!dialogsJson.getJSONObject(i).isNull("name"))
                            dialogsModels.get(i).setFirstName(dialogsJson.getJSONObject(i).getString("name"));

                        if (!dialogsJson.getJSONObject(i).isNull("title")) {
                            dialogsModels.get(i).setFirstName(dialogsJson.getJSONObject(i).getString("title"));
                            dialogsModels.get(i).setLastName("");
                        }
                        // For chats the same id is stored as both userId and chatId, which is what
                        // the chatId-based peer id logic elsewhere expects.
                        if ("chat".equals(dialogsJson.getJSONObject(i).optString("type")))
                            dialogsModels.get(i).setChatId(dialogsJson.getJSONObject(i).getString("id"));
                        if (!dialogsJson.getJSONObject(i).isNull("photo_100"))
                            dialogsModels.get(i).setPhoto100(dialogsJson.getJSONObject(i).getString("photo_100"));
                        else if (dialogsJson.getJSONObject(i).getString("type").equals("chat")) {
                            // The first four member ids map to the main photo and chat photos 2 to
                            // 4 through a linear scan of chatUsers; setting j to the last index
                            // ends the scan after the first match.
                            JSONArray usersChatIdsJson = dialogsJson.getJSONObject(i).getJSONArray("users");
                            if (usersChatIdsJson.length() > 0)
                                for (int j = 0; j < chatUsers.size(); j++)
                                    if (chatUsers.get(j).getId().equals(usersChatIdsJson.get(0).toString())) {
                                        dialogsModels.get(i).setPhoto100(chatUsers.get(j).getPhoto100());
                                        j = chatUsers.size() - 1;
                                    }
                            if (usersChatIdsJson.length() > 1)
                                for (int j = 0; j < chatUsers.size(); j++)
                                    if (chatUsers.get(j).getId().equals(usersChatIdsJson.get(1).toString())) {
                                        dialogsModels.get(i).setChatPhoto2(chatUsers.get(j).getPhoto100());
                                        j = chatUsers.size() - 1;
                                    }
                            if (usersChatIdsJson.length() > 2)
                                for (int j = 0; j < chatUsers.size(); j++)
                                    if (chatUsers.get(j).getId().equals(usersChatIdsJson.get(2).toString())) {
                                        dialogsModels.get(i).setChatPhoto3(chatUsers.get(j).getPhoto100());
                                        j = chatUsers.size() - 1;
                                    }
                            if (usersChatIdsJson.length() > 3)
                                for (int j = 0; j < chatUsers.size(); j++)
                                    if (chatUsers.get(j).getId().equals(usersChatIdsJson.get(3).toString())) {
                                        dialogsModels.get(i).setChatPhoto4(chatUsers.get(j).getPhoto100());
                                        j = chatUsers.size() - 1;
                                    }

                        }
                        if (!dialogsJson.getJSONObject(i).isNull("online"))
                            dialogsModels.get(i).setOnline(dialogsJson.getJSONObject(i).getString("online"));
                        if (!dialogsJson.getJSONObject(i).isNull("online_mobile"))
                            dialogsModels.get(i).setOnlineMobile(dialogsJson.getJSONObject(i).getString("online_mobile"));
                    }
                    // The search callback fires only after this second model query returns, so the
                    // dialogs and messages arrive together.
                    model.getSearchData(q, messages -> searchResult.onResult(dialogsModels, messages));
                } catch (JSONException e) {
                    e.printStackTrace();
                    searchResult.onResult(new ArrayList<>(), new ArrayList<>());
                }
            }
        });
    }

    /**
     * Receives the dialogs matched by name and the matched messages; both lists are empty when the
     * response cannot be parsed.
     */
    public interface SearchResult {
        void onResult(ArrayList<DialogsModel> dialogs, ArrayList<DialogsModel> messages);
    }
}
