/*
 * A Realm-stored message row that also fetches a conversation's history from the VK API, caches it
 * in Realm, reads it back and deletes it. getHistory runs the "execute.messages_getHistory" method
 * and parses the returned items with ParceJsonMessages into GlobalMessageModel objects. It hands
 * them, with the anchor id for the next page, to a HistoryCallback. addToDB copies such objects
 * and their AttachmentModel rows into Realm, getFromDB rebuilds them, and clearDB removes them.
 * All three database methods key a conversation by userID when the chat id is null and by chatID
 * otherwise. Each of them opens its own Realm and calls its callback synchronously once that Realm
 * is released.
 */
package com.app.vfeed.section.messenger.messenger;

import android.content.Intent;
import android.os.Handler;

import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.RealmHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Realm stores every field below as a column, so renaming or retyping one changes the stored
 * schema that the string queries "userID", "chatID" and "id" depend on.
 */
public class MessengerModel extends RealmObject {
    private String actionText;
    private String action;
    private String chatID;
    private String userPhoto;
    private String userNAme;


    private int id;
    private String body;
    private String userID;
    private String fromID;
    private long date;
    private String out;
    private String readState;
    /**
     * Holds the paging anchor between the start of getHistory and its listener callback; addToDB
     * never sets it, so cached rows leave it null.
     */
    private String startMessageId;

    /**
     * Receives the parsed page together with the anchor id that the caller should pass back into
     * the next getHistory call.
     */
    public interface HistoryCallback {
        void onResult(ArrayList<GlobalMessageModel> messengerModels,String startMessageId);
    }

    public interface GlobalDataMessagesResult{
        void onResult(ArrayList<GlobalMessageModel> messengerModels);
    }
    public interface ClearDBCallback {
        void onClear();
    }


    /**
     * Requests one page of up to 50 messages, addressed either by user id or by chat peer id,
     * never both. For example, chatId "15" sends peer_id "2000000015" with an empty user_id. The
     * chat id must parse as an int, and ids above 147483647 overflow the int addition. The
     * callback is called only from onComplete; errors either retry or end without a result.
     */
    public void getHistory(String _startMessageId, String _userID, String chatId, int offset, HistoryCallback historyCallback) {
        startMessageId = _startMessageId;
        String userID = _userID;
        String chatID = "";
        if (chatId != null) {
            // chat peers are addressed with a fixed offset added to the chat id
            chatID = String.valueOf((2000000000 + Integer.valueOf(chatId)));
            userID = "";
        }
        // The values null, "0" and "-1" all mean there is no anchor, and each is sent as an empty
        // start_message_id.
        if (startMessageId == null || startMessageId.equals("0") || startMessageId.equals("-1")) {
            startMessageId = "";
        }
        VKRequest request = new VKRequest("execute.messages_getHistory", VKParameters.from("user_id", userID, "peer_id", chatID,
                "offset", offset, "count", 50, "start_message_id", startMessageId));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                ArrayList<GlobalMessageModel> messengerModels = new ArrayList<>();
                try {

                    JSONArray mArray;
                    JSONArray mUsers = new JSONArray();
                    JSONArray mGroups = new JSONArray();
                    JSONArray usersG = new JSONArray();
                    // When items is null, the callback gets an empty list and the anchor
                    // unchanged. Absent users, usersGen or groups arrays stay empty rather than
                    // null, so the parser always receives four arrays.
                    if (!response.json.getJSONObject("response").getJSONObject("history").isNull("items")) {
                        mArray = response.json.getJSONObject("response").getJSONObject("history").getJSONArray("items");
                        if (!response.json.getJSONObject("response").isNull("users")) {
                            mUsers = response.json.getJSONObject("response").getJSONArray("users");
                        }
                        if (!response.json.getJSONObject("response").isNull("usersGen")) {
                            usersG = response.json.getJSONObject("response").getJSONArray("usersGen");
                        }
                        if (!response.json.getJSONObject("response").isNull("groups")) {
                            mGroups = response.json.getJSONObject("response").getJSONArray("groups");
                        }
                        ParceJsonMessages parceJsonMessages = new ParceJsonMessages();
                        messengerModels = parceJsonMessages.globalMessageModels(mArray, mUsers, mGroups, usersG);
                        // The new anchor is the id of the first parsed message, so it depends on
                        // the order ParceJsonMessages returns.
                        if (messengerModels.size() > 0)
                            startMessageId = String.valueOf(messengerModels.get(0).getId());
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
                historyCallback.onResult(messengerModels,startMessageId);
            }

            @Override
            public void onError(VKError error) {
                // rate-limit errors are retried after a second, an auth error opens the login screen
                if (error.toString().contains("code: 6") || (error.toString().contains("Runtime error occurred during code invocation: Too many ope")) && DisplayMetrics.getContext() != null) {
                    new Handler().postDelayed(() -> getHistory(_startMessageId, _userID, chatId, offset, historyCallback), 1000);

                } else {
                    if (error.toString().contains("code: 5;") && DisplayMetrics.getContext() != null)
                        DisplayMetrics.getContext().startActivity(new Intent(DisplayMetrics.getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // The base listener's onError runs on every error branch, after any retry has been
                // scheduled.
                super.onError(error);
            }
        });
    }

    /**
     * Inserts every message into Realm inside one transaction, stopping at the first message whose
     * id is 0, so later messages in the list are not stored either. createObject always adds a new
     * row, so saving the same messages twice leaves duplicate message rows.
     */
    public void addToDB(ArrayList<GlobalMessageModel> messengerModels) {
        RealmHelper realmHelper = new RealmHelper();
        Realm realm = realmHelper.initRealm();
        try {
        realm.beginTransaction();
        for (int i = 0; i < messengerModels.size(); i++) {
            if (messengerModels.get(i).getId() != 0) {
                MessengerModel mmRealm = realm.createObject(MessengerModel.class);
                mmRealm.setId(messengerModels.get(i).getId());
                mmRealm.setBody(messengerModels.get(i).getBody());
                mmRealm.setAction(messengerModels.get(i).getAction());
                mmRealm.setActionText(messengerModels.get(i).getActionText());
                mmRealm.setChatID(messengerModels.get(i).getChatId());
                // Chat messages are stored with a null userID, which keeps them out of the userID
                // queries in getFromDB and clearDB.
                if (messengerModels.get(i).getChatId() == null)
                    mmRealm.setUserID(messengerModels.get(i).getUserID());
                mmRealm.setFromID(messengerModels.get(i).getFromID());
                mmRealm.setUserPhoto(messengerModels.get(i).getUserPhoto());
                mmRealm.setUserNAme(messengerModels.get(i).getUserName());
                mmRealm.setDate(messengerModels.get(i).getDate());
                mmRealm.setReadState(messengerModels.get(i).getReadState());
                mmRealm.setOut(messengerModels.get(i).getOut());
                ArrayList<AttachmentModel> attachmentModels = messengerModels.get(i).getAttachmentModels();
                if (attachmentModels != null && attachmentModels.size() > 0) {
                    // Existing attachments are removed by the first attachment's messageId and
                    // then re-created. Repeated saves therefore replace attachments instead of
                    // duplicating them, provided all attachments of a message share that id.
                    int messageId = attachmentModels.get(0).getMessageId();
                    RealmResults<AttachmentModel> results =
                            realm.where(AttachmentModel.class).equalTo("messageId", messageId).findAll();
                    results.deleteAllFromRealm();
                    for (int j = 0; j < attachmentModels.size(); j++) {
                        AttachmentModel aRealm = realm.createObject(AttachmentModel.class);
                        aRealm.setMessageId(attachmentModels.get(j).getMessageId());
                        aRealm.setType(attachmentModels.get(j).getType());
                        aRealm.setTitle(attachmentModels.get(j).getTitle());
                        aRealm.setPhotoUrl(attachmentModels.get(j).getPhotoUrl());
                        aRealm.setId(attachmentModels.get(j).getId());
                        aRealm.setOwnerId(attachmentModels.get(j).getOwnerId());
                        aRealm.setAlbum_id(attachmentModels.get(j).getAlbum_id());
                        aRealm.setDate(attachmentModels.get(j).getDate());
                        aRealm.setWidth(attachmentModels.get(j).getWidth());
                        aRealm.setHeight(attachmentModels.get(j).getHeight());
                        aRealm.setPostId(attachmentModels.get(j).getPostId());
                        aRealm.setArtist(attachmentModels.get(j).getArtist());
                        aRealm.setSize(attachmentModels.get(j).getSize());
                        aRealm.setDescription(attachmentModels.get(j).getDescription());
                        aRealm.setExt(attachmentModels.get(j).getExt());
                        aRealm.setDocUrl(attachmentModels.get(j).getDocUrl());
                        aRealm.setDocType(attachmentModels.get(j).getDocType());
                        aRealm.setCountry(attachmentModels.get(j).getCountry());
                        aRealm.setCity(attachmentModels.get(j).getCity());
                        aRealm.setCoordinates(attachmentModels.get(j).getCoordinates());
                        aRealm.setCaption(attachmentModels.get(j).getCaption());
                        aRealm.setWaveform(attachmentModels.get(j).getWaveform());
                    }
                }
            } else break;
        }
        realm.commitTransaction();
        } finally {
            // The Realm is released even when a getter or insert throws partway through the loop.
            RealmHelper.release(realm);
        }

    }

    /**
     * Reads a cached conversation and copies each row into new GlobalMessageModel and
     * AttachmentModel objects, so the results remain usable after the Realm closes. Rows are
     * sorted by ascending id and then reversed, so the highest id comes first. For example, stored
     * ids 5, 9, 7 are sorted to 5, 7, 9 and returned as 9, 7, 5.
     */
    public void getFromDB(String id, String chatID,GlobalDataMessagesResult getToDBCallback) {
        String userID = id;
        if (chatID != null)
            userID = "";
        new RealmConfiguration.Builder().build();
        RealmHelper realmHelper = new RealmHelper();
        Realm realm = realmHelper.initRealm();
        ArrayList<GlobalMessageModel> globalMessageModels = new ArrayList<>();
        try {
        RealmResults<MessengerModel> messengerModels;
        if (chatID == null)
            messengerModels = realm.where(MessengerModel.class).equalTo("userID", userID).findAll().sort("id");
        else
            messengerModels = realm.where(MessengerModel.class).equalTo("chatID", chatID).findAll().sort("id");
        // Attachments are joined by querying messageId for each message, one query per message.
        for (int i = 0; i < messengerModels.size(); i++) {
            ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();
            RealmResults<AttachmentModel> results =
                    realm.where(AttachmentModel.class).equalTo("messageId", messengerModels.get(i).getId()).findAll();
            for (int j = 0; j < results.size(); j++) {
                attachmentModels.add(new AttachmentModel());
                attachmentModels.get(j).setMessageId(results.get(j).getMessageId());
                attachmentModels.get(j).setId(results.get(j).getId());
                attachmentModels.get(j).setOwnerId(results.get(j).getOwnerId());
                attachmentModels.get(j).setAlbum_id(results.get(j).getAlbum_id());
                attachmentModels.get(j).setDate(results.get(j).getDate());
                attachmentModels.get(j).setWidth(results.get(j).getWidth());
                attachmentModels.get(j).setHeight(results.get(j).getHeight());
                attachmentModels.get(j).setPostId(results.get(j).getPostId());
                attachmentModels.get(j).setType(results.get(j).getType());
                attachmentModels.get(j).setTitle(results.get(j).getTitle());
                attachmentModels.get(j).setPhotoUrl(results.get(j).getPhotoUrl());
                attachmentModels.get(j).setArtist(results.get(j).getArtist());
                attachmentModels.get(j).setSize(results.get(j).getSize());
                attachmentModels.get(j).setDescription(results.get(j).getDescription());
                attachmentModels.get(j).setExt(results.get(j).getExt());
                attachmentModels.get(j).setDocUrl(results.get(j).getDocUrl());
                attachmentModels.get(j).setDocType(results.get(j).getDocType());
                attachmentModels.get(j).setCountry(results.get(j).getCountry());
                attachmentModels.get(j).setCity(results.get(j).getCity());
                attachmentModels.get(j).setCoordinates(results.get(j).getCoordinates());
                attachmentModels.get(j).setCaption(results.get(j).getCaption());
                attachmentModels.get(j).setWaveform(results.get(j).getWaveform());
            }
            globalMessageModels.add(new GlobalMessageModel());
            globalMessageModels.get(i).setId(messengerModels.get(i).getId());
            globalMessageModels.get(i).setBody(messengerModels.get(i).getBody());
            globalMessageModels.get(i).setAction(messengerModels.get(i).getAction());
            globalMessageModels.get(i).setActionText(messengerModels.get(i).getActionText());
            // Unlike in addToDB, userID is copied back unconditionally, where it is null for chat
            // rows.
            globalMessageModels.get(i).setChatId(messengerModels.get(i).getChatID());
            globalMessageModels.get(i).setDate(messengerModels.get(i).getDate());
            globalMessageModels.get(i).setFromID(messengerModels.get(i).getFromID());
            globalMessageModels.get(i).setUserPhoto(messengerModels.get(i).getUserPhoto());
            globalMessageModels.get(i).setUserName(messengerModels.get(i).getUserNAme());
            globalMessageModels.get(i).setOut(messengerModels.get(i).getOut());
            globalMessageModels.get(i).setReadState(messengerModels.get(i).getReadState());
            globalMessageModels.get(i).setUserID(messengerModels.get(i).getUserID());
            globalMessageModels.get(i).setAttachmentModels(attachmentModels);
        }
        } finally {
            // The callback runs only after this close, with the reversed list built from the
            // unmanaged copies.
            realm.close();
        }
        Collections.reverse(globalMessageModels);
        getToDBCallback.onResult(globalMessageModels);
    }
    /**
     * Deletes every cached message of one conversation and its attachments inside a single
     * transaction, then calls clearDBCallback. Attachments must be deleted first, because they are
     * found through each message's id, which cannot be read once the message rows are gone.
     */
    public void clearDB (String id,String chatID, ClearDBCallback clearDBCallback){
        new RealmConfiguration.Builder().build();
        RealmHelper realmHelper = new RealmHelper();
        Realm realm = realmHelper.initRealm();
        try {
        realm.beginTransaction();
        RealmResults<MessengerModel>mRealm;
        if (chatID ==null) mRealm = realm.where(MessengerModel.class).equalTo("userID",id).findAll();
        else mRealm = realm.where(MessengerModel.class).equalTo("chatID",chatID).findAll();
        for (int i=0; i<mRealm.size();i++){
            RealmResults<AttachmentModel> resultsAtt =
                    realm.where(AttachmentModel.class).equalTo("messageId", (mRealm.get(i).getId())).findAll();
            resultsAtt.deleteAllFromRealm();
        }
        // Removing the message rows last keeps mRealm valid while the loop above reads each id.
        mRealm.deleteAllFromRealm();
        realm.commitTransaction();
        } finally {
            RealmHelper.release(realm);
        }
        // The callback runs after the Realm has been released, outside the transaction.
        clearDBCallback.onClear();
    }

    /**
     * Realm builds managed instances through this public no-argument constructor.
     */
    public MessengerModel() {
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     * Maps to GlobalMessageModel's userName in both addToDB and getFromDB.
     */
    public String getUserNAme() {
        return userNAme;
    }

    public void setUserNAme(String userNAme) {
        this.userNAme = userNAme;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The read state and the out flag are kept as the strings GlobalMessageModel provides and are
     * copied unchanged in both directions.
     */
    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }
}
