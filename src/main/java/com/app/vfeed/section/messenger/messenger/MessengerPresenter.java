/*
 * Runs one conversation screen, either a one-to-one dialog or a chat, between MessengerActivity,
 * MessengerModel, the VK SDK and a background send service. Loading shows the Realm cache first,
 * then fetches server history through the model, passes each batch through VoiceLayouts, replays
 * queued outgoing messages and restarts the long-poll listener, which feeds new messages and
 * status events back to the view. Sending builds a placeholder, queues it in
 * ParcelSharedSentMessage and starts BackgroundSendMessageService, whose broadcast result triggers
 * another history refresh. Every async callback checks the shared view field, which detachView
 * sets to null, so attachView must run before any loading call.
 */
package com.app.vfeed.section.messenger.messenger;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.section.messenger.LongPollHelper;
import com.app.vfeed.section.messenger.chat_settings.ChatSettingsActivity;
import com.app.vfeed.section.messenger.dialog_settings.DialogSettingsActivity;
import com.app.vfeed.section.messenger.dialogsList.FvdFlag;
import com.app.vfeed.section.messenger.messenger.background_send_message.BackgroundSendMessageReceiver;
import com.app.vfeed.section.messenger.messenger.background_send_message.BackgroundSendMessageResult;
import com.app.vfeed.section.messenger.messenger.background_send_message.BackgroundSendMessageService;
import com.app.vfeed.section.messenger.messenger.background_send_message.ParcelSharedSentMessage;
import com.app.vfeed.section.messenger.messenger.background_send_message.SendAttachesDataHelper;
import com.app.vfeed.section.messenger.messenger.background_send_message.SentMessageModel;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.OnlineCheck;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;

public class MessengerPresenter {

    /**
     * Registered in attachView for "intentSendNewMessageResult" broadcasts and unregistered in
     * detachView.
     */
    private BackgroundSendMessageReceiver backgroundSendMessageReceiver;
    /**
     * Null until attachView and again after detachView; callbacks that arrive later check it and
     * do nothing when it is null.
     */
    private MessengerActivity view;
    private MessengerModel model;
    /**
     * Anchor message id sent with every history request; it is replaced by history results and by
     * background send results, and "" clears it.
     */
    private String startMessageId;
    /**
     * A non-null chatID selects chat mode everywhere in this class; otherwise userID identifies
     * the peer.
     */
    private String userID,chatID;
    /**
     * Replaced by each startLongpollListener call, which destroys the previous helper first, so
     * one listener stays active at a time.
     */
    private LongPollHelper longPollHelper;

    /**
     * Result code that forwardItems hands back to the calling activity along with the forwarded
     * ids.
     */
    private final int FWD_MESSAGE = 991;

    public MessengerPresenter() {
        model = new MessengerModel();
    }

    /**
     * Must run before loadMessages and the send methods, because they all read the ids and the
     * view set here.
     */
    public void attachView(MessengerActivity _view, String _userID, String _chatID, String _startMessageId) {
        view = _view;
        userID = _userID;
        chatID = _chatID;
        // Only the first attach sets the anchor, so a presenter reattached to a new activity keeps
        // its current position.
        if (startMessageId == null) {
            startMessageId = _startMessageId;
        }
        backgroundSendMessageReceiver = new BackgroundSendMessageReceiver();
        IntentFilter intentFilter = new IntentFilter("intentSendNewMessageResult");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // If the receiver cannot be registered, the screen is closed instead of running without
        // send results.
        try {
            view.registerReceiver(backgroundSendMessageReceiver, intentFilter);
        } catch (Exception e) {
            if (_view != null) {
                _view.finish();
            }
        }
        // The result is the message id reported by the send service; after a successful send the
        // history is refreshed with saveToDB false, so the cache is not rewritten.
        backgroundSendMessageReceiver.setResultListener(new BackgroundSendMessageResult() {
            @Override
            public void onResult(String result) {
                if (view != null) {
                    // Null, "" and "0" all clear the anchor; other values go through
                    // Integer.valueOf, so "0042" is stored as "42".
                    if (result != null && !result.isEmpty() && !result.equals("0")) {
                        startMessageId = String.valueOf(Integer.valueOf(result));
                    } else {
                        startMessageId = "";
                    }
                    getHistory(false);
                }
            }

            @Override
            public void onError() {
                if (view != null) {
                    view.lastMessagesError();
                }
            }
        });

        // The numeric user id doubles as the notification id, so opening a dialog cancels its
        // notification; chats skip this, and a non-numeric id is only logged.
        if (_userID != null) {
            try {
                int notificationId = Integer.valueOf(_userID);
                NotificationManager notificationManager = (NotificationManager) _view.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters only when both receiver and view exist, since unregisterReceiver needs the
     * activity that registered it.
     */
    public void detachView() {
        if (backgroundSendMessageReceiver != null && view != null) {
            view.unregisterReceiver(backgroundSendMessageReceiver);
        }
        view = null;
        destroyLongPoll();
        // Deletes every queued outgoing message, so nothing left unsent is replayed the next time
        // a dialog opens.
        ParcelSharedSentMessage parcelSharedSentMessage = new ParcelSharedSentMessage();
        parcelSharedSentMessage.deleteAll();
    }

    /**
     * The next getHistory call then asks for history without an anchor.
     */
    public void clearStartMessageId() {
        startMessageId = "";
    }

    /**
     * Cache first, then network: cached messages are shown only if present, and getHistory(true)
     * always follows so the server copy replaces the cache.
     */
    public void loadMessages() {
        try {
            model.getFromDB(userID, chatID, new MessengerModel.GlobalDataMessagesResult() {
                @Override
                public void onResult(ArrayList<GlobalMessageModel> messages) {
                    if (view != null) {
                        if (messages.size() > 0) {
                            VoiceLayouts voiceLayouts = new VoiceLayouts();
                            voiceLayouts.voiceViews(messages, new VoiceLayouts.OnVoiceViews() {
                                @Override
                                public void onViews(ArrayList<GlobalMessageModel> messages) {
                                    if (view != null && messages != null) {
                                        // Reading the cache marks the dialog as read only when the
                                        // per-dialog or global setting allows it.
                                        if (isMarkAsRead(userID)) {
                                            markAsRead();
                                        }
                                        view.showMessages(messages);
                                    }
                                }
                            });
                        }
                        // Runs right after voiceViews is called, not from its callback, so the
                        // server result can arrive before or after the cached list is shown.
                        getHistory(true);
                    }
                }
            });
        } catch (RealmError e) {
            getHistory(false);
            e.printStackTrace();
        } catch (RealmFileException e) {
            getHistory(false);
            e.printStackTrace();
        }
    }

    /**
     * Builds the peer id the way clearHistory does: for chat "5" it sends 2000000005, for user "5"
     * it sends 5, and 0 when both ids are null.
     */
    private void markAsRead() {
        try {
            int id = 0;
            if (chatID == null) {
                if (userID != null) {
                    id = Integer.valueOf(userID);
                }
            } else {
                id = 2000000000 + Integer.valueOf(chatID);
            }
            VKRequest request = new VKRequest("messages.markAsRead", VKParameters.from("peer_id", id));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) { }
            });
        } catch (Exception e) {
            // Also catches the NumberFormatException from a non-numeric id.
            e.printStackTrace();
        }
    }

    /**
     * Requests history at offset 0 from the current anchor, then renders, replays queued sends,
     * optionally recaches and restarts long polling, all inside the voice-layout callback.
     */
    private void getHistory(final boolean saveToDB) {
        model.getHistory(startMessageId, userID, chatID, 0, new MessengerModel.HistoryCallback() {
            @Override
            public void onResult(ArrayList<GlobalMessageModel> messages, String _startMessageId) {
                // Stored unconditionally, even when empty or when the view is gone;
                // loadMessages(int, boolean) instead keeps the old anchor on empty results.
                startMessageId = _startMessageId;
                if (view != null) {
                    VoiceLayouts voiceLayouts = new VoiceLayouts();
                    voiceLayouts.voiceViews(messages, new VoiceLayouts.OnVoiceViews() {
                        @Override
                        public void onViews(ArrayList<GlobalMessageModel> messagesRes) {
                            if (view != null) {
                                if (isMarkAsRead(userID)) {
                                    markAsRead();
                                }
                                // Falls back to the raw list when voice processing returns null,
                                // so the screen is never left without the fetched messages.
                                if (messagesRes == null) {
                                    view.showMessages(messages);
                                } else {
                                    view.showMessages(messagesRes);
                                }

                                // Messages queued for this chat or user are resent through send,
                                // which handles one entry, the one at index 0.
                                ParcelSharedSentMessage parcelSharedSentMessage = new ParcelSharedSentMessage();
                                parcelSharedSentMessage.getMessages(chatID, userID)
                                        .subscribe(sentMessageModels -> {
                                            if (view != null) {
                                                send(sentMessageModels, 0);
                                            }
                                        }, throwable -> throwable.printStackTrace());

                                // The cache is replaced only for a full reload with a processed
                                // list; addToDB runs in clearDB's callback so the add happens
                                // after the clear.
                                if (saveToDB && messagesRes != null) {
                                    try {
                                        model.clearDB(userID, chatID, () -> model.addToDB(messagesRes));
                                    } catch (RealmError e) {
                                        e.printStackTrace();
                                    } catch (RealmFileException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Each completed history load restarts long polling from scratch.
                                startLongpollListener();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns without doing anything when the index is out of range or the view is detached.
     */
    private void send(ArrayList<SentMessageModel> sentMessageModels, int index) {
        if (index < sentMessageModels.size() && index >= 0 && view != null) {
            ArrayList<GlobalMessageModel> arrayList = new ArrayList<>(1);
            arrayList.add(sentMessageModels.get(index).getGlobalMessageModel());
            // The queued message is shown again at once as a pending item, before the service
            // reports back.
            view.addLongPollMessages(arrayList);
            final ArrayList<com.app.vfeed.post.AttachmentModel> attaches = new ArrayList<>(sentMessageModels.get(index).getAttachmentModel());
            // Attachments travel through SendAttachesDataHelper rather than the intent, which is
            // why the "attachments" extra is empty.
            SendAttachesDataHelper.setAttachmentModels(attaches);
            DisplayMetrics.getContext().startService(new Intent(DisplayMetrics.getContext(), BackgroundSendMessageService.class)
                    .putExtra("userId", sentMessageModels.get(index).getGlobalMessageModel().getUserID())
                    .putExtra("chatId", sentMessageModels.get(index).getGlobalMessageModel().getChatId())
                    .putExtra("text", sentMessageModels.get(index).getGlobalMessageModel().getBody())
                    .putExtra("attachments", "")
                    .putExtra("startMessageId", sentMessageModels.get(index).getGlobalMessageModel().getSendParcelId()));
        }
    }

    /**
     * Each result either stops a helper whose view has gone, reloads everything when the message
     * list is null, or renders new messages and applies each event code.
     */
    public void startLongpollListener() {
        destroyLongPoll();
        longPollHelper = new LongPollHelper(new LongPollHelper.LongPollResult() {
            @Override
            public void onResult(ArrayList<GlobalMessageModel> messengerModels, ArrayList<LongPollHelper.LongPollAct> arrayList) {
                // Nothing holds the view after detach, so the helper stops itself on its next
                // result.
                if (view == null) {
                    if (longPollHelper != null) {
                        longPollHelper.destroy();
                    }
                } else {
                    if (messengerModels == null) {
                        loadMessages();
                    } else {
                        VoiceLayouts voiceLayouts = new VoiceLayouts();
                        voiceLayouts.voiceViews(messengerModels, new VoiceLayouts.OnVoiceViews() {
                            @Override
                            public void onViews(ArrayList<GlobalMessageModel> messages) {
                                // Runs inside the voice-layout callback, unlike the event loop
                                // below, which runs at once.
                                if (isMarkAsRead(userID)) {
                                    markAsRead();
                                }
                                addLongPollMessage(messages);
                            }
                        });

                        // Code 2 reloads, 6 and 7 set the read-all flag to true and false, and 8,
                        // 9 and 61 apply only when the event id equals userID; they pass statuses
                        // 0, 1 and 2.
                        for (int i = 0; i < arrayList.size(); i++) {
                            switch (arrayList.get(i).getCode()) {
                                case 2:
                                    loadMessages();
                                    break;
                                case 6:
                                    view.setReadAllMessages(true);
                                    break;
                                case 7:
                                    view.setReadAllMessages(false);
                                    break;
                                case 8://online
                                    if (userID != null && userID.equals(String.valueOf(arrayList.get(i).getId()))) {
                                        view.setUserOnlineStatus(0, arrayList.get(i).getDate(), arrayList.get(i).getId());
                                    }
                                    break;
                                case 9://offline
                                    if (userID != null && userID.equals(String.valueOf(arrayList.get(i).getId()))) {
                                        view.setUserOnlineStatus(1, arrayList.get(i).getDate(), arrayList.get(i).getId());
                                    }
                                    break;
                                case 61://user write
                                    if (userID != null && userID.equals(String.valueOf(arrayList.get(i).getId()))) {
                                        view.setUserOnlineStatus(2, 0, arrayList.get(i).getId());
                                    }
                                    break;
                                case 62://user write in chat
                                    // Typing in a chat is matched on the event's chat id rather
                                    // than the user id and passes status 3 with the typing user's
                                    // id.
                                    if (chatID != null && chatID.equals(String.valueOf(arrayList.get(i).getChatId()))) {
                                        view.setUserOnlineStatus(3, 0, arrayList.get(i).getId());
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the first message decides whether the batch belongs to this dialog; empty batches and
     * detached views are ignored.
     */
    private void addLongPollMessage(ArrayList<GlobalMessageModel> messengerModels) {
        if (view != null && messengerModels.size() > 0) {
            if (chatID != null) {//chat
                // Long-poll chat ids arrive in peer form: "2000000005" minus 2000000000 gives "5",
                // which matches chatID "5".
                if (messengerModels.get(0).getChatId() != null
                        && chatID.equals(String.valueOf((Integer.valueOf(messengerModels.get(0).getChatId()) - 2000000000)))) {
                    // Cached under the bare chat id, the form getFromDB and clearDB query.
                    for (GlobalMessageModel m : messengerModels) {
                        // Messages without a chat id are left as they are.
                        if (m.getChatId() != null) {
                            m.setChatId(String.valueOf(Integer.valueOf(m.getChatId()) - 2000000000));
                        }
                    }
                    // A cache failure is only logged; the messages are still shown.
                    try {
                        model.addToDB(messengerModels);
                    } catch (RealmError e) {
                        e.printStackTrace();
                    } catch (RealmFileException e) {
                        e.printStackTrace();
                    }
                    view.addLongPollMessages(messengerModels);
                }
            } else if (messengerModels.get(0).getChatId() == null
                    && view != null && userID.equals(String.valueOf(messengerModels.get(0).getUserID()))) {//user
                try {
                    model.addToDB(messengerModels);
                } catch (RealmError e) {
                    e.printStackTrace();
                }catch (RealmFileException e) {
                    e.printStackTrace();
                }
                view.addLongPollMessages(messengerModels);
            }
        }
    }

    /**
     * Pages history: by default -50 is passed as the offset and the given offset is ignored, so
     * loadMessages(10, false) still sends -50; with last true the offset itself is used.
     */
    public void loadMessages(int offset, final boolean last) {
        int addCount = -50;
        if (last) {
            addCount = offset;
        }
        model.getHistory(startMessageId, userID, chatID, addCount, new MessengerModel.HistoryCallback() {
            @Override
            public void onResult(ArrayList<GlobalMessageModel> messages, String _startMessageId) {
                // Empty or "0" anchors are ignored so a page without one does not lose the current
                // position.
                if (_startMessageId != null && !_startMessageId.isEmpty() && !_startMessageId.equals("0")) {
                    startMessageId = _startMessageId;
                }
                if (view != null) {
                    VoiceLayouts voiceLayouts = new VoiceLayouts();
                    voiceLayouts.voiceViews(messages, new VoiceLayouts.OnVoiceViews() {
                        @Override
                        public void onViews(ArrayList<GlobalMessageModel> messengerModels) {
                            if (view != null) {
                                if (messengerModels == null) {
                                    messengerModels = messages;
                                }
                                // The last flag tells the view whether this is the latest page or
                                // an older one.
                                view.addMessages(messengerModels, last);
                                try {
                                    // The raw server list is appended without clearDB, so paged
                                    // results accumulate in the cache.
                                    model.addToDB(messages);
                                } catch (RealmError e) {
                                    e.printStackTrace();
                                } catch (RealmFileException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    // Restarted as soon as voiceViews is called, without waiting for its result.
                    startLongpollListener();
                }
            }
        });
    }

    /**
     * Stops long polling first; it is started again by getHistory once a send result broadcast
     * arrives.
     */
    public void loadAndSend(String body, ArrayList<com.app.vfeed.post.AttachmentModel> item) {
        destroyLongPoll();
        final GlobalMessageModel messengerMessageModel = new GlobalMessageModel();
        messengerMessageModel.setBody(body);
        messengerMessageModel.setOut("1");
        messengerMessageModel.setReadState("0");
        messengerMessageModel.setSendingMsg(true);
        // item must be non-null; a non-empty list flags the placeholder as carrying attachments.
        if (item.size() > 0) {
            messengerMessageModel.setSendingAttach(true);
        }

        final ArrayList<GlobalMessageModel> arrayList = new ArrayList<>(1);
        arrayList.add(messengerMessageModel);
        final ArrayList<com.app.vfeed.post.AttachmentModel> attaches = new ArrayList<>(item);
        if (view != null) {
            final SentMessageModel parcelMessage = new SentMessageModel();
            final String userId;
            final String chatId;
            // Chat mode sends an empty user id and the chat id; user mode does the reverse; the
            // recipient is whichever id is set.
            if (chatID != null) {
                userId = "";
                chatId = chatID;
                parcelMessage.setRecipient(chatID);
            } else {
                userId = userID;
                chatId = "";
                parcelMessage.setRecipient(userID);
            }
            messengerMessageModel.setUserID(userId);
            messengerMessageModel.setChatId(chatId);
            parcelMessage.setAttachmentModel(item);
            parcelMessage.setGlobalMessageModel(messengerMessageModel);

            // addMessage emits the stored entry's parcel id, which links the placeholder and the
            // service run.
            ParcelSharedSentMessage parcelSharedSentMessage = new ParcelSharedSentMessage();
            parcelSharedSentMessage.addMessage(parcelMessage)
                    .subscribe(integer -> {
                        if (view != null) {
                            arrayList.get(0).setSendParcelId(integer);
                            view.addLongPollMessages(arrayList);
                        }
                        // The service is started from the context returned by
                        // DisplayMetrics.getContext(), not the view, and is skipped if that
                        // context is null.
                        if (DisplayMetrics.getContext() != null) {
                            SendAttachesDataHelper.setAttachmentModels(attaches);
                            DisplayMetrics.getContext()
                                    .startService(new Intent(DisplayMetrics.getContext(), BackgroundSendMessageService.class)
                                            .putExtra("userId", userId)
                                            .putExtra("chatId", chatId)
                                            .putExtra("text", body)
                                            .putExtra("startMessageId", integer));
                        }
                    }, throwable -> throwable.printStackTrace());
        }
    }

    /**
     * A null item is treated as no attachments; with isAddToUi false no placeholder is built or
     * shown.
     */
    public void sendNewMessage(final String body, ArrayList<com.app.vfeed.post.AttachmentModel> item,
                               final boolean isAddToUi) {
        final SentMessageModel parcelMessage = new SentMessageModel();
        final ArrayList<com.app.vfeed.post.AttachmentModel> attachments;
        if (item == null) {
            attachments = new ArrayList<>();
        } else {
            attachments = item;
        }
        final ArrayList<GlobalMessageModel> arrList = new ArrayList<>(1);
        if (isAddToUi) {
            GlobalMessageModel messengerMessageModel = new GlobalMessageModel();
            messengerMessageModel.setBody(body);
            messengerMessageModel.setOut("1");
            messengerMessageModel.setReadState("0");
            messengerMessageModel.setSendingMsg(true);
            if (attachments.size() > 0) {
                messengerMessageModel.setSendingAttach(true);
            }
            arrList.add(messengerMessageModel);
            // Keeping the attachments on the placeholder lets the same message be sent again from
            // the list.
            messengerMessageModel.setAttachmentModelsReSend(attachments);
            parcelMessage.setGlobalMessageModel(messengerMessageModel);
            parcelMessage.setAttachmentModel(attachments);
        }

        // prepare attachment
        String attachment = "";
        String fvdIds = "";
        String locationRes = "";
        String locationResLong = "";
        String lat = "";
        String longitude = "";
        // Each attachment goes to one bucket: a latitude makes it the location, with the last one
        // winning; an attachment string with no reply count is comma-joined, so "a" and "b" give
        // "a,b"; anything else adds its reply ids to fvdIds.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getLatitude() != null) {
                locationRes = "lat";
                locationResLong = "long";
                lat = attachments.get(i).getLatitude();
                longitude = attachments.get(i).getLongitude();
            } else if (attachments.get(i).getReplyCount() == null
                    && attachments.get(i).getAttachment() != null
                    && !attachments.get(i).getAttachment().isEmpty()) {
                if (!attachment.isEmpty()) {
                    attachment = attachment + ",";
                }
                attachment = attachment + attachments.get(i).getAttachment();
            } else {
                // Reply ids from forwardItems already end in a comma when several were forwarded,
                // so "11,12," plus "13" gives "11,12,13" with no doubled comma.
                if (!fvdIds.isEmpty() && !fvdIds.endsWith(",")) {
                    fvdIds = fvdIds + ",";
                }
                fvdIds = fvdIds + attachments.get(i).getReplyIds();
            }
        }

        // These locals shadow the fields inside this method: chat mode sends "" as the user id.
        final String userID;
        final String chatID;
        if (this.chatID != null) {
            userID = "";
            chatID = this.chatID;
            parcelMessage.setRecipient(this.chatID);
        } else {
            userID = this.userID;
            chatID = "";
            parcelMessage.setRecipient(this.userID);
        }
        if (isAddToUi) {
            arrList.get(0).setUserID(userID);
            arrList.get(0).setChatId(chatID);
        }

        // Final copies so the lambdas below can capture the built strings.
        final String _attachment = attachment;
        final String _fvdIds = fvdIds;
        final String _locationRes = locationRes;
        final String _lat = lat;
        final String _locationResLong = locationResLong;
        final String _longitude = longitude;

        // Online sends are queued and then handed to the service; if queuing fails, the service
        // still runs with -1 as the parcel id and the placeholder is shown with -1.
        if (OnlineCheck.isOnline()) {
            ParcelSharedSentMessage parcelSharedSentMessage = new ParcelSharedSentMessage();
            parcelSharedSentMessage.addMessage(parcelMessage)
                    .subscribe(integer -> {
                        if (view != null && isAddToUi) {
                            arrList.get(0).setSendParcelId(integer);
                            view.addLongPollMessages(arrList);
                        }
                        if (DisplayMetrics.getContext() != null) {
                            DisplayMetrics.getContext()
                                    .startService(new Intent(DisplayMetrics.getContext(), BackgroundSendMessageService.class)
                                            .putExtra("startMessageId", integer)
                                            .putExtra("userId", userID)
                                            .putExtra("chatId", chatID)
                                            .putExtra("text", body)
                                            .putExtra("attachments", _attachment)
                                            .putExtra("fvdIds", _fvdIds)
                                            .putExtra("locationResLat", _locationRes)
                                            .putExtra("latitude", _lat)
                                            .putExtra("locationResLong", _locationResLong)
                                            .putExtra("longitude", _longitude));
                        }
                    }, throwable -> {
                        throwable.printStackTrace();

                        if (DisplayMetrics.getContext() != null) {
                            if (view != null && isAddToUi) {
                                arrList.get(0).setSendParcelId(-1);
                                view.addLongPollMessages(arrList);
                            }
                            DisplayMetrics.getContext()
                                    .startService(new Intent(DisplayMetrics.getContext(), BackgroundSendMessageService.class)
                                            .putExtra("startMessageId", -1)
                                            .putExtra("userId", userID)
                                            .putExtra("chatId", chatID)
                                            .putExtra("text", body)
                                            .putExtra("attachments", _attachment)
                                            .putExtra("fvdIds", _fvdIds)
                                            .putExtra("locationResLat", _locationRes)
                                            .putExtra("latitude", _lat)
                                            .putExtra("locationResLong", _locationResLong)
                                            .putExtra("longitude", _longitude));
                        }
                    });
        } else {
            // Offline, the error is shown right away and the message is stored with error status
            // instead of being sent.
            view.lastMessagesError();
            parcelMessage.setStatusError(true);
            ParcelSharedSentMessage parcelSharedSentMessage = new ParcelSharedSentMessage();
            // After storing, the entry's error status is set through changeErrorStatus, keyed by
            // chat, user and the placeholder's parcel id.
            parcelSharedSentMessage.addMessage(parcelMessage)
                    .subscribe(integer -> new ParcelSharedSentMessage()
                                    .changeErrorStatus(chatID, userID,
                                            parcelMessage.getGlobalMessageModel().getSendParcelId(), true),
                            throwable -> throwable.printStackTrace());
        }
    }

    /**
     * Shows progress while SendVoiceMessage runs; on success it either sends the voice attachment
     * or, with isPrePlay, hands it back for playback without sending.
     */
    public void uploadVoiceMessage(final boolean isPrePlay, final UploadVoiceResult uploadVoiceResult) {
        if (view != null) {
            view.showProgressDialog(true);
        }
        new SendVoiceMessage(new SendVoiceMessage.SendResult() {
            @Override
            public void onSuccess(AttachmentModel attachmentModels) {
                if (view != null) {
                    if (!isPrePlay) {
                        // The progress dialog stays up here; sendVoiceMessageToUser hides it when
                        // the send finishes.
                        sendVoiceMessageToUser(attachmentModels);
                        if (view != null) {
                            view.clearInput();
                        }
                    } else {
                        view.hideProgressDialog();
                        uploadVoiceResult.onPlay(attachmentModels);
                    }
                }
            }

            @Override
            public void onError() {
                // A failed upload hides progress and reports null to the caller.
                if (view != null) {
                    view.hideProgressDialog();
                    uploadVoiceResult.onPlay(null);
                }
            }
        });
    }

    /**
     * Receives the uploaded attachment, or null when the upload failed.
     */
    public interface UploadVoiceResult {
        void onPlay(AttachmentModel attachmentModel);
    }

    /**
     * Sends an already uploaded voice document: owner 7 and id 9 give the attachment "doc7_9", and
     * exactly one of user_id and chat_id is non-empty.
     */
    public void sendVoiceMessageToUser(final AttachmentModel attachmentModels) {
        if (view != null) {
            String userID = "";
            String chatID = "";

            if (this.chatID != null) {
                chatID = this.chatID;
            } else {
                userID = this.userID;
            }
            String attAudio = "doc" + attachmentModels.getOwnerId() + "_" + attachmentModels.getId();
            view.showProgressDialog(true);
            final VKRequest request = new VKRequest("messages.send", VKParameters.from("user_id", userID, "chat_id",
                    chatID, "attachment", attAudio));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    if (view != null) {
                        view.hideProgressDialog();
                        // Reloads the latest page so the sent message appears with its server
                        // data.
                        loadMessages(0, true);
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    if (view != null && !view.isFinishing()) {
                        // An error containing "code: 6" retries the same send after one second,
                        // repeating while the view exists and is not finishing.
                        if (error.toString().contains("code: 6")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendVoiceMessageToUser(attachmentModels);
                                }
                            }, 1000);
                        } else {
                            // Other errors are shown as a toast, and the list is still reloaded.
                            Toast.makeText(view.getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                            view.hideProgressDialog();
                            loadMessages(0, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ids get a comma after each one when more than one is given, so ids 1 and 2 give "1,2," while
     * a single id gives "1".
     */
    public void removeItems(final ArrayList<GlobalMessageModel> arrayList, final int isAll) {
        String ids = "";
        for (int q = 0; q < arrayList.size(); q++) {
            ids = ids + arrayList.get(q).getId();
            if (arrayList.size() > 1) {
                ids = ids +",";
            }
        }
        VKRequest request = new VKRequest("messages.delete",
                VKParameters.from("message_ids", ids, "delete_for_all", isAll));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // On success the whole dialog is reloaded from cache and server.
                loadMessages();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // An error containing "code: 924" retries once with delete_for_all 0; this check
                // and the "code: 6" check are independent, so both can run.
                if (error.toString().contains("code: 924")) {
                    removeItems(arrayList, 0);
                }
                if (view != null && !view.isFinishing()) {
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeItems(arrayList, isAll);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Needs an attached view; the ids, built as in removeItems, travel back as a forward
     * attachment whose reply count is the number of messages.
     */
    public void forwardItems(final ArrayList<GlobalMessageModel> arrayList) {
        String ids = "";
        for (int q = 0; q < arrayList.size(); q++) {
            ids = ids + arrayList.get(q).getId();
            if (arrayList.size() > 1) {
                ids = ids +",";
            }
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        com.app.vfeed.post.AttachmentModel attachmentModel = new com.app.vfeed.post.AttachmentModel();
        attachmentModel.setReplyIds(ids);
        attachmentModel.setReplyCount(String.valueOf(arrayList.size()));
        extras.putSerializable("attachmentModel", attachmentModel);
        intent.putExtras(extras);
        // The flag and the FWD_MESSAGE result are set before finish so the caller receives them.
        FvdFlag.setIsFvd(true);
        view.setResult(FWD_MESSAGE, intent);
        view.finish();
    }

    /**
     * Marks the messages important; only success gives feedback, and errors are dropped.
     */
    public void favoriteItems(final ArrayList<GlobalMessageModel> arrayList) {
        String ids = "";
        for (int q = 0; q < arrayList.size(); q++) {
            ids = ids + arrayList.get(q).getId();
            if (arrayList.size() > 1) {
                ids = ids +",";
            }
        }
        VKRequest request = new VKRequest("messages.markAsImportant",
                VKParameters.from("message_ids", ids, "important", "1"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (view != null) {
                    view.showToast("Добавлено в избранное");
                }
            }
        });
    }

    /**
     * Several messages are copied as name and body blocks separated by a blank line, such as
     * "A:\nhi\n\nB:\nyo"; a single message copies only its body.
     */
    public void copyItems(final ArrayList<GlobalMessageModel> arrayList) {
        if (view != null) {
            String text = "";
            for (int q = 0; q < arrayList.size(); q++) {
                text = text + arrayList.get(q).getUserName() + ":\n" + arrayList.get(q).getBody();
                if (q < arrayList.size() - 1) {
                    text = text + "\n\n";
                }
            }

            if (arrayList.size() == 1) {
                text = arrayList.get(0).getBody();
            }

            ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text);
            clipboard.setPrimaryClip(clip);
            if (view != null) {
                view.showToast("Скопировано");
            }
        }
    }

    /**
     * Chat mode opens chat settings with chatId; otherwise the first intent is replaced by one for
     * dialog settings with userId.
     */
    public void clickSettings() {
        Intent intent = new Intent(view, ChatSettingsActivity.class);
        intent.putExtra("chatId", chatID);
        if (chatID == null) {
            intent = new Intent(view, DialogSettingsActivity.class);
            intent.putExtra("userId", userID);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.startActivity(intent);
    }

    /**
     * The four choices pass durations in seconds: 3600, 86400, 604800, and -1 for the option with
     * no limit; each closes the dialog before the request.
     */
    public void dialogSetDontDisturbTime(boolean isChat, String id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view, R.style.DialogTheme);
        View dialogView = view.getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
        dialogBuilder.setView(dialogView);

        TextView hour = dialogView.findViewById(R.id.one_hour);
        TextView day = dialogView.findViewById(R.id.one_day);
        TextView week = dialogView.findViewById(R.id.one_week);
        TextView forever = dialogView.findViewById(R.id.forever);

        final AlertDialog alertDialog = dialogBuilder.create();

        hour.setOnClickListener(v -> {
            alertDialog.cancel();
            setDontDisturb(isChat, id, 3600);
        });

        day.setOnClickListener(v -> {
            alertDialog.cancel();
            setDontDisturb(isChat, id, 86400);
        });

        week.setOnClickListener(v -> {
            alertDialog.cancel();
            setDontDisturb(isChat, id, 604800);
        });

        forever.setOnClickListener(v -> {
            alertDialog.cancel();
            setDontDisturb(isChat, id, -1);
        });

        alertDialog.show();
    }

    /**
     * A time of 0 goes through the same silence-mode request as the durations above.
     */
    public void dialogShowNotifications(boolean isChat, String id) {
        setDontDisturb(isChat, id, 0);
    }

    /**
     * Reuses a shared alert layout, hiding its repost and extra buttons and showing only the yes
     * and no buttons.
     */
    public void clearHistory() {
        LayoutInflater li = LayoutInflater.from(view);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alert = alertDialogBuilder.create();

        TextView title = promptsView.findViewById(R.id.title_alert);
        title.setText("Вы уверены?");

        CheckBox deleteForAll = promptsView.findViewById(R.id.delete_for_all_checkbox);

        View button1 = promptsView.findViewById(R.id.button_ok_alert);
        View button2 = promptsView.findViewById(R.id.button_cancel_alert);

        promptsView.findViewById(R.id.button_repost_in_wall).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost_in_message).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_4).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_5).setVisibility(View.GONE);
        button2.setVisibility(View.VISIBLE);
        button1.setVisibility(View.VISIBLE);
        ((TextView)button1).setText("Да");
        ((TextView)button2).setText("Нет");

        button1.setOnClickListener(v -> {
            // Same peer id rule as markAsRead; a non-numeric id here throws from the click
            // handler.
            int id;
            if (chatID != null) {
                id = 2000000000 + Integer.valueOf(chatID);
            } else {
                id = Integer.valueOf(userID);
            }
                VKRequest request = new VKRequest("messages.deleteDialog",
                        VKParameters.from("peer_id", id));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // The list is emptied and the local cache cleared only after the server
                        // confirms the deletion.
                        if (view != null) {
                            view.showMessages(new ArrayList<>());
                            view.showToast("История очищена");
                        }
                        try {
                            model.clearDB(userID, chatID, () -> { });
                        } catch (RealmError e) {
                            e.printStackTrace();
                        } catch (RealmFileException e) {
                            e.printStackTrace();
                        }
                    }
                });
            // The dialog closes at once, without waiting for the request to finish.
            alert.cancel();
        });

        button2.setOnClickListener(v -> {
            alert.cancel();
        });
        alert.show();
    }

    /**
     * For a chat, id "5" becomes peer 2000000005; for a user, the chat value is overwritten with
     * the plain id 5.
     */
    private void setDontDisturb(boolean isChat, String id, int time) {
        int peerID = 2000000000 + Integer.valueOf(id);
        if (!isChat) {
            peerID = Integer.valueOf(id);
        }
        VKRequest request = new VKRequest("account.setSilenceMode", VKParameters.from(
                "peer_id", peerID,
                "time", time,
                "device_id", Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID)));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Feedback needs the options menu; after a change the notification state is
                // queried again and the menu rebuilt from it.
                if (view != null && view.getMenu() != null) {
                    view.showToast("Изменено");
                    view.checkNotificationOn(isSuccess -> {
                        if (view != null) {
                            view.createMenu(view.getMenu(), isSuccess, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * User mode sends user_id with the plain id, chat mode sends peer_id with the offset id, such
     * as 2000000005 for chat "5"; the response is ignored.
     */
    public void sendFlagTypeMessage() {
        String type1 = "";
        int id;

        if (chatID == null) {
            type1 = "user_id";
            id = Integer.valueOf(userID);
        } else {
            type1 = "peer_id";
            id = 2000000000 + Integer.valueOf(chatID);
        }
        String type2 = "typing";
        VKRequest request = new VKRequest("messages.setActivity", VKParameters.from(type1, id, "type", type2));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
            }
        });
    }

    /**
     * The field is not cleared after destroy; the next startLongpollListener call replaces it.
     */
    public void destroyLongPoll() {
        if (longPollHelper != null) {
            longPollHelper.destroy();
        }
    }

    /**
     * A per-dialog override, keyed by the id passed in, wins over the global setting when its
     * custom switch is on; in chat mode a null userID gives keys ending in "null".
     */
    private boolean isMarkAsRead(String userId) {
        boolean isCustom = SharedHelper.getBoolean("dialogSettingsCustomSwitch" + userId, false);
        if (isCustom) {
            return SharedHelper.getBoolean("dialogReadMessageCustomSwitch" + userId, true);
        } else {
            return SettingsShared.isMarkMessagesAsRead();
        }
    }
}
