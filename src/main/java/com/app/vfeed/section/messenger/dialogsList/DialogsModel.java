/*
 * Turns VK messaging responses into DialogsModel rows for a conversation list and keeps a copy of
 * those rows in Realm. getData, getSearchData and getImportant each send one VKRequest and build a
 * lookup list of User entries from the response's profiles and groups. They then walk the message
 * items, filling names, avatars and attachment summaries, and for chats also member avatars and
 * Russian-language texts for service actions, before handing the list to a LoadResults callback.
 * addToDB writes a subset of each row's fields inside one Realm transaction, getFromDB reads every
 * stored row back, and clearDB deletes them all. Every getter and setter goes through a
 * realmGet$/realmSet$ pair so that a Realm-managed proxy can redirect it to the stored object.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.os.Handler;

import com.app.vfeed.model.User;
import com.app.vfeed.utils.RealmHelper;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.com_app_vfeed_section_messenger_dialogsList_DialogsModelRealmProxyInterface;
import io.realm.exceptions.RealmFileException;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same class is both the Realm entity and the loader. The loading and storage methods never
 * read the fields of the instance they are called on; they work on fresh DialogsModel objects or
 * on the list passed in, so any instance, even a blank one, can serve as the entry point. Results
 * are always delivered through the callback interfaces declared near the end of the class, never
 * returned.
 */
public class DialogsModel extends RealmObject
        implements com_app_vfeed_section_messenger_dialogsList_DialogsModelRealmProxyInterface {

    /**
     * Dialog avatar URL. For a direct dialog it is the peer's photo_100. For a chat it is the
     * chat's own photo_100, or, when the chat has none, the photo of the first member listed in
     * chat_active.
     */
    private String photo100;
    private String id;
    /**
     * Message text as sent by the server. For chat service messages it is replaced by the
     * generated sentence built from the action.
     */
    private String body;
    /**
     * Peer id exactly as received, possibly with a leading minus. The minus is stripped only for
     * the local lookup against profiles and groups; the stored value keeps it.
     */
    private String userId;
    /**
     * Display string from TimeFormatter.getTimeStringDialogsList, not the raw Unix time, so the
     * numeric timestamp is not kept anywhere in this object.
     */
    private String date;
    /**
     * Holds a person's first name, a community's name or a chat's title. In the last two cases
     * lastName is set to an empty string.
     */
    private String firstName;
    private String lastName;
    /**
     * read_state copied as a raw string; nothing in this class interprets it.
     */
    private String readState;
    /**
     * Capitalised unlike its siblings, so its accessor pair is
     * realmGet$OnlineMobile/realmSet$OnlineMobile. Realm uses the field name as the stored column
     * name, so renaming it also changes the schema.
     */
    private String OnlineMobile;
    /**
     * Non-null only for chats. The loaders fill it from chat_id, and the absence of chat_id is
     * what sends an item down the direct-dialog path instead.
     */
    private String chatId;
    /**
     * users_count string, left null when the message does not carry it.
     */
    private String chatUsersCount;
    /**
     * Sex code string copied from the matched profile or chat sender. The action texts below test
     * the User entry's sex directly, not this field.
     */
    private String userSex;
    private String photo50;
    private String posts;
    private String description;
    private boolean typingMessage = false;
    private boolean isLike = false;
    /**
     * True for rows made by getData and false for rows from getSearchData and getImportant. Rows
     * created by addToDB keep the false default because this flag is not copied there.
     */
    private boolean isSimpleMessage = false;
    private String attachPhoto;
    /**
     * Small avatar shown next to the last message: the owner's photo from SharedHelper for
     * outgoing messages, or the chat sender's photo in chats. It is set to null after a chat
     * service action replaces the body.
     */
    private String chatSenderPhoto;
    private String chatSenderId;
    /**
     * Dialog-level unread counter string, null when the response omits it.
     */
    private String unread;
    private String online;
    private String attachVideo;
    private String attachAudioMessage;
    private String attachWall;
    /**
     * Photos of the second to fourth chat_active members. They are filled only when the chat has
     * no photo of its own; the first member's photo goes into photo100.
     */
    private String chatPhoto2;
    private String chatPhoto3;
    private String chatPhoto4;
    private String attachAudio;
    private String attachMarket;
    private String attachPlace;
    private String attachSticker;
    /**
     * Set to an empty string as a marker when a doc or an unlisted attachment type appears. Null
     * means neither occurred, so callers must distinguish null from empty here.
     */
    private String attachNoType;
    /**
     * Count of forwarded messages written as a decimal string. For example, an array of 3 gives
     * "3"; the field is null when the message has no forwarded messages.
     */
    private String fwdMessages;
    /**
     * Last-seen time copied from a profile's last_seen.time. It stays 0 for profiles without it,
     * for communities and for chats.
     */
    private long lastSeen;

    /**
     * Realm builds managed proxies as subclasses through this constructor, and only then does the
     * instanceof test succeed and the object context get attached. A plain new DialogsModel()
     * skips the branch and stays an unmanaged in-memory object, which is what all three loaders
     * create.
     */
    public DialogsModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean isTypingMessage() {
        return realmGet$typingMessage();
    }

    public void setTypingMessage(boolean typingMessage) {
        realmSet$typingMessage(typingMessage);
    }

    /**
     * The boolean getters use an is-prefix while the Realm accessor names keep the field names,
     * e.g. isSimpleMessage() maps to realmGet$isSimpleMessage().
     */
    public boolean isSimpleMessage() {
        return realmGet$isSimpleMessage();
    }

    public void setSimpleMessage(boolean simpleMessage) {
        realmSet$isSimpleMessage(simpleMessage);
    }

    /**
     * Loads one page of the dialog list: count dialogs starting at offset. The result arrives
     * asynchronously through loadResults, with one row per entry in response.messages.items in the
     * server's order. Each dialog item wraps its last message under a "message" key, which is why
     * every message field in this loader is read one level deeper than in the other two.
     */
    public void getData(final int count, final int offset, final LoadResults loadResults) {
        // VKParameters.from takes alternating keys and values, so preview_length 70, offset and
        // count form three pairs and the argument count must stay even.
        VKRequest request = new VKRequest("execute.messages_getDialogs", VKParameters.from("preview_length", "70", "offset", offset, "count", count));
        // All parsing happens inside this listener; getData itself returns as soon as the request
        // is queued.
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // item is reused for the profiles array, then the groups array, then the message
                // items, so each reassignment ends the previous phase.
                JSONArray item;
                String time;
                int index;
                try {
                    // A missing required key such as photo_100, first_name, online or sex throws
                    // JSONException, which aborts the whole page rather than skipping one profile.
                    item = response.json.getJSONObject("response").getJSONArray("profiles");
                    ArrayList<User> users = new ArrayList<>();
                    // users is filled in step with i here, so users.get(i) is the entry just
                    // added. This holds only because the list starts empty before this loop.
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        users.get(i).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(i).setFirstName(item.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(item.getJSONObject(i).getString("last_name"));
                        users.get(i).setId(item.getJSONObject(i).getString("id"));
                        users.get(i).setOnline(item.getJSONObject(i).getString("online"));
                        users.get(i).setSex(item.getJSONObject(i).getString("sex"));
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either case leaves lastSeen at the User's default.
                        if (!item.getJSONObject(i).isNull("last_seen")) {
                            users.get(i).setLastSeen(item.getJSONObject(i).getJSONObject("last_seen").getLong("time"));
                        }
                        // online_mobile is optional in the same way; when it is absent the User's
                        // onlineMobile is never set.
                        if (!item.getJSONObject(i).isNull("online_mobile")) {
                            users.get(i).setOnlineMobile(item.getJSONObject(i).getString("online_mobile"));
                        }
                    }
                    // Communities are appended after the profiles into the same list, so a single
                    // id lookup later serves both kinds of peer.
                    item = response.json.getJSONObject("response").getJSONArray("groups");
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        // i restarts at 0 for groups, so the new entry's position is size() - 1.
                        // With 3 profiles, the first group lands at index 3 and the second at
                        // index 4.
                        index = users.size() - 1;
                        users.get(index).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(index).setFirstName(item.getJSONObject(i).getString("name"));
                        // Communities have no last name; the empty string keeps lastName non-null.
                        // Only photo, name and id are set, so online, sex and lastSeen stay at
                        // whatever a fresh User holds.
                        users.get(index).setLastName("");
                        users.get(index).setId(item.getJSONObject(i).getString("id"));
                    }
                    // Dialog items. Throughout the loop, dialogsModel.get(i) is the row created in
                    // the same iteration, because the list grows by exactly one per pass.
                    item = response.json.getJSONObject("response").getJSONObject("messages").getJSONArray("items");
                    ArrayList<DialogsModel> dialogsModel = new ArrayList<>();
                    for (int i = 0; i < item.length(); i++) {
                        dialogsModel.add(new DialogsModel());
                        // Marks rows that come from the dialog list; the other two loaders set
                        // false.
                        dialogsModel.get(i).setSimpleMessage(true);
                        // Every message field in this loader is taken from item.message. unread is
                        // the one value read from the dialog item itself.
                        dialogsModel.get(i).setId(item.getJSONObject(i).getJSONObject("message").getString("id"));
                        dialogsModel.get(i).setUserId(item.getJSONObject(i).getJSONObject("message").getString("user_id"));
                        dialogsModel.get(i).setBody(item.getJSONObject(i).getJSONObject("message").getString("body"));
                        // The Unix date is turned into the display string once; the long value
                        // itself is not stored.
                        time = new TimeFormatter(item.getJSONObject(i).getJSONObject("message").getLong("date")).getTimeStringDialogsList();
                        dialogsModel.get(i).setDate(time);
                        dialogsModel.get(i).setReadState(item.getJSONObject(i).getJSONObject("message").getString("read_state"));
                        // Dialog-level counter, read outside "message"; left null when absent.
                        if (!item.getJSONObject(i).isNull("unread")) {
                            dialogsModel.get(i).setUnread(item.getJSONObject(i).getString("unread"));
                        }
                        // Only the array length is kept; for example, two forwarded messages store
                        // "2".
                        if (!item.getJSONObject(i).getJSONObject("message").isNull("fwd_messages")) {
                            int size = item.getJSONObject(i).getJSONObject("message").getJSONArray("fwd_messages").length();
                            dialogsModel.get(i).setFwdMessages(String.valueOf(size));
                        }
                        // Each attachment writes one summary field chosen by its type, so a
                        // message can fill several at once; a photo plus a sticker sets both
                        // attachPhoto and attachSticker.
                        if (!item.getJSONObject(i).getJSONObject("message").isNull("attachments")) {
                            JSONObject photo = null;
                            JSONArray attach = item.getJSONObject(i).getJSONObject("message").getJSONArray("attachments");
                            // Attachments of the same type overwrite one another. With three
                            // photos, attachPhoto ends up holding the last one's photo_604 URL.
                            for (int j = 0; j < attach.length(); j++) {
                                // A listed type whose nested object lacks the expected key, such
                                // as a photo without photo_604, throws JSONException and aborts
                                // the whole page.
                                switch (attach.getJSONObject(j).getString("type")) {
                                    case "photo":
                                        photo = attach.getJSONObject(j).getJSONObject("photo");
                                        // The 604-pixel photo URL is what the row keeps for a
                                        // photo attachment.
                                        dialogsModel.get(i).setAttachPhoto(photo.getString("photo_604"));
                                        break;
                                    case "video":
                                        photo = attach.getJSONObject(j).getJSONObject("video");
                                        // For video only the photo_320 preview image URL is kept,
                                        // not a playable address.
                                        dialogsModel.get(i).setAttachVideo(photo.getString("photo_320"));
                                        break;
                                    case "wall":
                                        photo = attach.getJSONObject(j).getJSONObject("wall");
                                        // A wall-post attachment is summarised by its text.
                                        dialogsModel.get(i).setAttachWall(photo.getString("text"));
                                        break;
                                    case "audio":
                                        photo = attach.getJSONObject(j).getJSONObject("audio");
                                        // For audio the url value is stored as the summary.
                                        dialogsModel.get(i).setAttachAudio(photo.getString("url"));
                                        break;
                                    case "market":
                                        photo = attach.getJSONObject(j).getJSONObject("market");
                                        // Market items and points are summarised by their title
                                        // strings.
                                        dialogsModel.get(i).setAttachMarket(photo.getString("title"));
                                        break;
                                    case "point":
                                        photo = attach.getJSONObject(j).getJSONObject("point");
                                        dialogsModel.get(i).setAttachPlace(photo.getString("title"));
                                        break;
                                    case "sticker":
                                        photo = attach.getJSONObject(j).getJSONObject("sticker");
                                        // Stickers keep their photo_256 image URL.
                                        dialogsModel.get(i).setAttachSticker(photo.getString("photo_256"));
                                        break;
                                    // Documents set attachNoType, plus attachAudioMessage when the
                                    // doc carries preview.audio_msg; for those the link_mp3 URL is
                                    // stored.
                                    case "doc":
                                        photo = attach.getJSONObject(j).getJSONObject("doc");
                                        dialogsModel.get(i).setAttachNoType("");
                                        if (!photo.isNull("preview") && !photo.getJSONObject("preview").isNull("audio_msg")) {
                                            dialogsModel.get(i).setAttachAudioMessage(photo.getJSONObject("preview").getJSONObject("audio_msg").getString("link_mp3"));
                                        }
                                        break;
                                    // Any type not listed above only marks attachNoType with an
                                    // empty string.
                                    default:
                                        dialogsModel.get(i).setAttachNoType("");
                                }
                            }
                        }
                        // Runs after the attachment loop, so a geo field replaces a point
                        // attachment's title with the literal "point".
                        if (!item.getJSONObject(i).getJSONObject("message").isNull("geo")) {
                            dialogsModel.get(i).setAttachPlace("point");
                        }
                        // out is compared as the string "1". For outgoing messages the owner's
                        // stored photo is used, or null if SharedHelper has nothing under
                        // "ownerPhoto". In chats this value can later be replaced by the sender
                        // lookup or cleared by a service action.
                        if (item.getJSONObject(i).getJSONObject("message").getString("out").equals("1")) {
                            dialogsModel.get(i).setChatSenderPhoto(SharedHelper.getString("ownerPhoto", null));
                        }
                        // No chat_id means a one-to-one dialog with a user or a community, whose
                        // name and avatar come from the lookup list.
                        if (item.getJSONObject(i).getJSONObject("message").isNull("chat_id")) {
                            for (int j = 0; j < users.size(); j++) {
                                // userId is re-read and stripped on every pass of j. The leading
                                // minus is dropped only for the comparison: "-42" is matched
                                // against the id "42", while the row keeps "-42".
                                String userId = dialogsModel.get(i).getUserId();
                                if (userId.length() > 0) {
                                    if (userId.substring(0, 1).equals("-")) {
                                        userId = userId.substring(1);
                                    }
                                }
                                // The comparison is by string, so ids must be formatted
                                // identically. The break makes the first match win; with no match,
                                // name, avatar and presence fields stay null.
                                if (users.get(j).getId().equals(userId)) {
                                    dialogsModel.get(i).setPhoto100(users.get(j).getPhoto100());
                                    dialogsModel.get(i).setFirstName(users.get(j).getFirstName());
                                    dialogsModel.get(i).setLastName(users.get(j).getLastName());
                                    dialogsModel.get(i).setOnline(users.get(j).getOnline());
                                    dialogsModel.get(i).setOnlineMobile(users.get(j).getOnlineMobile());
                                    // When the match is a community, online, onlineMobile,
                                    // lastSeen and sex come from a User on which only photo, name
                                    // and id were set.
                                    dialogsModel.get(i).setLastSeen(users.get(j).getLastSeen());
                                    dialogsModel.get(i).setUserSex(users.get(j).getSex());
                                    break;
                                }
                            }
                        } else {
                            // Chat branch. The conversation is named after its title, and the
                            // sender of the last message is tracked separately in chatSenderId.
                            dialogsModel.get(i).setChatId(item.getJSONObject(i).getJSONObject("message").getString("chat_id"));
                            if (!item.getJSONObject(i).getJSONObject("message").isNull("users_count")) {
                                // users_count is optional; chatUsersCount stays null without it.
                                dialogsModel.get(i).setChatUsersCount(item.getJSONObject(i).getJSONObject("message").getString("users_count"));
                            }
                            // The chat title stands in for firstName, with lastName blank.
                            dialogsModel.get(i).setFirstName(item.getJSONObject(i).getJSONObject("message").getString("title"));
                            dialogsModel.get(i).setLastName("");
                            dialogsModel.get(i).setChatSenderId(item.getJSONObject(i).getJSONObject("message").getString("user_id"));
                            // This scan has no break, so it runs over all entries. When the sender
                            // is found, it sets the sender's avatar and sex, replacing the owner
                            // photo set above for outgoing messages.
                            for (int j = 0; j < users.size(); j++) {
                                if (users.get(j).getId().equals(dialogsModel.get(i).getChatSenderId())) {
                                    dialogsModel.get(i).setChatSenderPhoto(users.get(j).getPhoto100());
                                    dialogsModel.get(i).setUserSex(users.get(j).getSex());
                                }
                            }
                            // A chat's own photo takes priority. When present, it also suppresses
                            // the chat_active fallback below, which runs only while photo100 is
                            // still null.
                            if (!item.getJSONObject(i).getJSONObject("message").isNull("photo_100")) {
                                dialogsModel.get(i).setPhoto100(item.getJSONObject(i).getJSONObject("message").getString("photo_100"));
                            }
                            // Service actions replace body with a generated Russian sentence made
                            // from the actor's name and a verb form chosen by the actor's sex.
                            if (!item.getJSONObject(i).getJSONObject("message").isNull("action")) {
                                String name = "";
                                String action = "";
                                String name2 = "";
                                // Action values not listed here leave body untouched.
                                switch (item.getJSONObject(i).getJSONObject("message").getString("action")) {
                                    // Looks up the actor by user_id. If the actor is missing, name
                                    // and action stay empty and the body starts with two spaces
                                    // before the fixed phrase.
                                    case "chat_photo_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getJSONObject("message").getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                // Sex "1" selects the feminine verb form; any other
                                                // value selects the masculine form. The same rule is
                                                // used by every action below.
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        // Example: an actor named First Last with sex "1" gives
                                        // "First Last изменила фотографию беседы".
                                        dialogsModel.get(i).setBody(name + " " + action + " фотографию беседы");
                                        // Both attachPhoto and chatSenderPhoto are cleared, so the
                                        // row carries only the generated text.
                                        dialogsModel.get(i).setAttachPhoto(null);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    // Unlike the other actions, body and chatSenderPhoto change
                                    // only when the creator is found. Otherwise the server's body
                                    // and the sender photo are kept.
                                    case "chat_create":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getJSONObject("message").getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "создала";
                                                } else {
                                                    action = "создал";
                                                }
                                                // The chat title from the message is quoted at the
                                                // end, e.g. First Last создал беседу "Title".
                                                dialogsModel.get(i).setBody(users.get(j).getFirstName() + " " + users.get(j).getLastName() + " " + action + " беседу \"" + item.getJSONObject(i).getJSONObject("message").getString("title") + "\"");
                                                dialogsModel.get(i).setChatSenderPhoto(null);
                                                break;
                                            }
                                        }
                                        break;
                                    // name2 holds the actor here. The new title comes from
                                    // action_text and is quoted after the verb.
                                    case "chat_title_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getJSONObject("message").getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        // If the actor is not found, the text still includes the
                                        // quoted new title, preceded by two spaces.
                                        dialogsModel.get(i).setBody(name2 + " " + action + " название беседы на \"" + item.getJSONObject(i).getJSONObject("message").getString("action_text") + "\"");
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    // A single pass checks every entry against both the inviter
                                    // (user_id) and the invited person (action_mid). With no
                                    // break, both are found wherever they sit in the list, and if
                                    // they are the same person both names match.
                                    case "chat_invite_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getJSONObject("message").getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "пригласила";
                                                } else {
                                                    action = "пригласил";
                                                }
                                            }
                                            // action_mid is required for this action; its absence
                                            // throws JSONException and drops the whole page.
                                            sender = item.getJSONObject(i).getJSONObject("message").getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        // Example: an inviter First Last with sex "2" and an
                                        // invitee Other Name give "First Last пригласил Other
                                        // Name". An invitee missing from the lookup list leaves a
                                        // trailing space.
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    // Same two-id pass as the invite case, using the exclusion
                                    // verb; name is the actor and name2 is the removed member.
                                    case "chat_kick_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getJSONObject("message").getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "исключила";
                                                } else {
                                                    action = "исключил";
                                                }
                                            }
                                            sender = item.getJSONObject(i).getJSONObject("message").getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                }
                            }
                            // Fallback avatars come from the chat's member list only when the chat
                            // photo has not already filled photo100.
                            if (!item.getJSONObject(i).getJSONObject("message").isNull("chat_active") && dialogsModel.get(i).getPhoto100() == null) {
                                JSONArray chatActive = item.getJSONObject(i).getJSONObject("message").getJSONArray("chat_active");
                                for (int j = 0; j < chatActive.length(); j++) {
                                    // Only the first four members are used. With five entries, the
                                    // loop stops when it reaches index 4.
                                    if (j > 3) {
                                        break;
                                    }
                                    // Index 0 goes into photo100 and indexes 1 to 3 go into
                                    // chatPhoto2 to chatPhoto4. A member missing from the lookup
                                    // list leaves that slot null without shifting later members
                                    // into it.
                                    switch (j) {
                                        case 0:
                                            for (int p = 0; p < users.size(); p++) {
                                                // chat_active entries may be JSON numbers; toString
                                                // turns 42 into "42" so it compares equal to the
                                                // String ids.
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setPhoto100(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 1:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto2(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 2:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto3(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 3:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto4(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Only a NumberFormatException thrown by the callback is caught and logged;
                    // any other exception from onResult propagates out of onComplete.
                    try {
                        loadResults.onResult(dialogsModel);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors other than the matched one only get the SDK's default handling.
            @Override
            public void onError(VKError error) {
                // The error is recognised by its text: any toString containing "code: 6" counts.
                if (error.toString().contains("code: 6")) {
                    // Retries the same page after 1000 ms with the same count, offset and
                    // callback. Each further matching failure schedules another retry, and no
                    // counter limits the repeats. new Handler() binds to the Looper of the calling
                    // thread.
                    new Handler().postDelayed(() -> getData(count, offset, loadResults), 1000);
                }
                // super.onError runs whether or not a retry was scheduled.
                super.onError(error);
            }
        });
    }

    /**
     * Searches messages for query and reports the matches. Items here are messages themselves, so
     * fields are read directly from each item rather than from a nested "message" object. Rows are
     * otherwise built the same way as in getData, apart from the differences noted below.
     */
    public void getSearchData(String query, final LoadResults loadResults) {
        // Only q is passed; no paging parameters are sent, so the server decides how many matches
        // come back.
        VKRequest request = new VKRequest("execute.messages_search_all", VKParameters.from("q", query));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONArray item;
                String time;
                int index;
                try {
                    // Any JSONException, including a missing profiles or groups array, ends in the
                    // catch below, which reports an empty list.
                    item = response.json.getJSONObject("response").getJSONArray("profiles");
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        users.get(i).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(i).setFirstName(item.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(item.getJSONObject(i).getString("last_name"));
                        users.get(i).setId(item.getJSONObject(i).getString("id"));
                        users.get(i).setOnline(item.getJSONObject(i).getString("online"));
                        users.get(i).setSex(item.getJSONObject(i).getString("sex"));
                        if (!item.getJSONObject(i).isNull("last_seen")) {
                            users.get(i).setLastSeen(item.getJSONObject(i).getJSONObject("last_seen").getLong("time"));
                        }
                        if (!item.getJSONObject(i).isNull("online_mobile")) {
                            users.get(i).setOnlineMobile(item.getJSONObject(i).getString("online_mobile"));
                        }
                    }
                    item = response.json.getJSONObject("response").getJSONArray("groups");
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        index = users.size() - 1;
                        users.get(index).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(index).setFirstName(item.getJSONObject(i).getString("name"));
                        users.get(index).setLastName("");
                        users.get(index).setId(item.getJSONObject(i).getString("id"));
                    }
                    item = response.json.getJSONObject("response").getJSONObject("messages").getJSONArray("items");
                    ArrayList<DialogsModel> dialogsModel = new ArrayList<>();
                    // Each search hit becomes one row at the same index i, following the same
                    // one-row-per-pass rule as getData.
                    for (int i = 0; i < item.length(); i++) {
                        dialogsModel.add(new DialogsModel());
                        // Search rows are marked false, so consumers can tell them from
                        // dialog-list rows.
                        dialogsModel.get(i).setSimpleMessage(false);
                        dialogsModel.get(i).setId(item.getJSONObject(i).getString("id"));
                        dialogsModel.get(i).setUserId(item.getJSONObject(i).getString("user_id"));
                        dialogsModel.get(i).setBody(item.getJSONObject(i).getString("body"));
                        time = new TimeFormatter(item.getJSONObject(i).getLong("date")).getTimeStringDialogsList();
                        dialogsModel.get(i).setDate(time);
                        dialogsModel.get(i).setReadState(item.getJSONObject(i).getString("read_state"));
                        // unread is read from the message object itself, since there is no
                        // wrapping dialog object here.
                        if (!item.getJSONObject(i).isNull("unread")) {
                            dialogsModel.get(i).setUnread(item.getJSONObject(i).getString("unread"));
                        }
                        // Forwarded messages and attachments are also top-level keys of each hit.
                        if (!item.getJSONObject(i).isNull("fwd_messages")) {
                            int size = item.getJSONObject(i).getJSONArray("fwd_messages").length();
                            dialogsModel.get(i).setFwdMessages(String.valueOf(size));
                        }
                        if (!item.getJSONObject(i).isNull("attachments")) {
                            JSONObject photo = null;
                            JSONArray attach = item.getJSONObject(i).getJSONArray("attachments");
                            for (int j = 0; j < attach.length(); j++) {
                                switch (attach.getJSONObject(j).getString("type")) {
                                    case "photo":
                                        photo = attach.getJSONObject(j).getJSONObject("photo");
                                        dialogsModel.get(i).setAttachPhoto(photo.getString("photo_604"));
                                        break;
                                    case "video":
                                        photo = attach.getJSONObject(j).getJSONObject("video");
                                        dialogsModel.get(i).setAttachVideo(photo.getString("photo_320"));
                                        break;
                                    case "wall":
                                        photo = attach.getJSONObject(j).getJSONObject("wall");
                                        dialogsModel.get(i).setAttachWall(photo.getString("text"));
                                        break;
                                    case "audio":
                                        photo = attach.getJSONObject(j).getJSONObject("audio");
                                        dialogsModel.get(i).setAttachAudio(photo.getString("url"));
                                        break;
                                    case "market":
                                        photo = attach.getJSONObject(j).getJSONObject("market");
                                        dialogsModel.get(i).setAttachMarket(photo.getString("title"));
                                        break;
                                    case "point":
                                        photo = attach.getJSONObject(j).getJSONObject("point");
                                        dialogsModel.get(i).setAttachPlace(photo.getString("title"));
                                        break;
                                    case "sticker":
                                        photo = attach.getJSONObject(j).getJSONObject("sticker");
                                        dialogsModel.get(i).setAttachSticker(photo.getString("photo_256"));
                                        break;
                                    case "doc":
                                        photo = attach.getJSONObject(j).getJSONObject("doc");
                                        dialogsModel.get(i).setAttachNoType("");
                                        if (!photo.isNull("preview") && !photo.getJSONObject("preview").isNull("audio_msg")) {
                                            dialogsModel.get(i).setAttachAudioMessage(photo.getJSONObject("preview").getJSONObject("audio_msg").getString("link_mp3"));
                                        }
                                        break;
                                    default:
                                        dialogsModel.get(i).setAttachNoType("");
                                }
                            }
                        }
                        // geo is checked after the attachments, so it again replaces a point
                        // attachment's title with "point".
                        if (!item.getJSONObject(i).isNull("geo")) {
                            dialogsModel.get(i).setAttachPlace("point");
                        }
                        // The owner photo rule for outgoing messages is the same as in getData.
                        if (item.getJSONObject(i).getString("out").equals("1")) {
                            dialogsModel.get(i).setChatSenderPhoto(SharedHelper.getString("ownerPhoto", null));
                        }
                        // Same direct-dialog lookup as in getData, including stripping a leading
                        // minus for the comparison.
                        if (item.getJSONObject(i).isNull("chat_id")) {
                            for (int j = 0; j < users.size(); j++) {
                                String userId = dialogsModel.get(i).getUserId();
                                if (userId.length() > 0) {
                                    if (userId.substring(0, 1).equals("-")) {
                                        userId = userId.substring(1);
                                    }
                                }
                                if (users.get(j).getId().equals(userId)) {
                                    dialogsModel.get(i).setPhoto100(users.get(j).getPhoto100());
                                    dialogsModel.get(i).setFirstName(users.get(j).getFirstName());
                                    dialogsModel.get(i).setLastName(users.get(j).getLastName());
                                    dialogsModel.get(i).setOnline(users.get(j).getOnline());
                                    dialogsModel.get(i).setOnlineMobile(users.get(j).getOnlineMobile());
                                    dialogsModel.get(i).setLastSeen(users.get(j).getLastSeen());
                                    dialogsModel.get(i).setUserSex(users.get(j).getSex());
                                    break;
                                }
                            }
                        } else {
                            // In this chat branch the sender lookup sets only chatSenderPhoto;
                            // userSex is not filled from the sender.
                            dialogsModel.get(i).setChatId(item.getJSONObject(i).getString("chat_id"));
                            if (!item.getJSONObject(i).isNull("users_count")) {
                                dialogsModel.get(i).setChatUsersCount(item.getJSONObject(i).getString("users_count"));
                            }
                            // title, users_count, user_id and photo_100 are all read from the hit
                            // itself.
                            dialogsModel.get(i).setFirstName(item.getJSONObject(i).getString("title"));
                            dialogsModel.get(i).setLastName("");
                            dialogsModel.get(i).setChatSenderId(item.getJSONObject(i).getString("user_id"));
                            for (int j = 0; j < users.size(); j++) {
                                if (users.get(j).getId().equals(dialogsModel.get(i).getChatSenderId())) {
                                    dialogsModel.get(i).setChatSenderPhoto(users.get(j).getPhoto100());
                                }
                            }
                            if (!item.getJSONObject(i).isNull("photo_100")) {
                                dialogsModel.get(i).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                            }
                            if (!item.getJSONObject(i).isNull("action")) {
                                String name = "";
                                String action = "";
                                String name2 = "";
                                // Same five actions as in getData in a different case order. Order
                                // does not affect the result, since every case ends with break.
                                switch (item.getJSONObject(i).getString("action")) {
                                    case "chat_create":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "создала";
                                                } else {
                                                    action = "создал";
                                                }
                                                dialogsModel.get(i).setBody(users.get(j).getFirstName() + " " + users.get(j).getLastName() + " " + action + " беседу \"" + item.getJSONObject(i).getString("title") + "\"");
                                                dialogsModel.get(i).setChatSenderPhoto(null);
                                                break;
                                            }
                                        }
                                        break;
                                    case "chat_title_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " название беседы на \"" + item.getJSONObject(i).getString("action_text") + "\"");
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    case "chat_photo_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " фотографию беседы");
                                        dialogsModel.get(i).setAttachPhoto(null);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    // The inviter and invitee are both resolved in one pass, as in
                                    // getData.
                                    case "chat_invite_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "пригласила";
                                                } else {
                                                    action = "пригласил";
                                                }
                                            }
                                            sender = item.getJSONObject(i).getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    case "chat_kick_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "исключила";
                                                } else {
                                                    action = "исключил";
                                                }
                                            }
                                            sender = item.getJSONObject(i).getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                }
                            }
                            // Same first-four-members avatar fallback as in getData.
                            if (!item.getJSONObject(i).isNull("chat_active") && dialogsModel.get(i).getPhoto100() == null) {
                                JSONArray chatActive = item.getJSONObject(i).getJSONArray("chat_active");
                                for (int j = 0; j < chatActive.length(); j++) {
                                    if (j > 3) {
                                        break;
                                    }
                                    switch (j) {
                                        case 0:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setPhoto100(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 1:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto2(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 2:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto3(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 3:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto4(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // A blank DialogsModel is inserted at index 0 whenever there is at least one
                    // match. For example, 3 matches give a list of 4 whose first element has every
                    // field at its default. An empty search stays empty, with no placeholder.
                    if (dialogsModel.size() > 0) {
                        dialogsModel.add(0, new DialogsModel());
                    }
                    // Unlike getData, no exception thrown by the callback is caught here.
                    loadResults.onResult(dialogsModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The callback still fires on a parse failure, with an empty list and no
                    // placeholder.
                    loadResults.onResult(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Loads messages from the important list starting at offset. No count is sent, so the server
     * decides the page size. Parsing mirrors getSearchData, but with no placeholder row and no
     * retry on error.
     */
    public void getImportant(final int offset, final LoadResults loadResults) {
        VKRequest request = new VKRequest("execute.messages_get_important", VKParameters.from("offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONArray item;
                String time;
                int index;
                try {
                    // Same profiles-then-groups lookup list as the other loaders. A missing array
                    // throws into the catch, which reports an empty list.
                    item = response.json.getJSONObject("response").getJSONArray("profiles");
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        users.get(i).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(i).setFirstName(item.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(item.getJSONObject(i).getString("last_name"));
                        users.get(i).setId(item.getJSONObject(i).getString("id"));
                        users.get(i).setOnline(item.getJSONObject(i).getString("online"));
                        users.get(i).setSex(item.getJSONObject(i).getString("sex"));
                        if (!item.getJSONObject(i).isNull("last_seen")) {
                            users.get(i).setLastSeen(item.getJSONObject(i).getJSONObject("last_seen").getLong("time"));
                        }
                        if (!item.getJSONObject(i).isNull("online_mobile")) {
                            users.get(i).setOnlineMobile(item.getJSONObject(i).getString("online_mobile"));
                        }
                    }
                    item = response.json.getJSONObject("response").getJSONArray("groups");
                    for (int i = 0; i < item.length(); i++) {
                        users.add(new User());
                        index = users.size() - 1;
                        users.get(index).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                        users.get(index).setFirstName(item.getJSONObject(i).getString("name"));
                        users.get(index).setLastName("");
                        users.get(index).setId(item.getJSONObject(i).getString("id"));
                    }
                    // Items are flat message objects, as in getSearchData.
                    item = response.json.getJSONObject("response").getJSONObject("messages").getJSONArray("items");
                    ArrayList<DialogsModel> dialogsModel = new ArrayList<>();
                    for (int i = 0; i < item.length(); i++) {
                        dialogsModel.add(new DialogsModel());
                        // These rows are marked false, like the search rows.
                        dialogsModel.get(i).setSimpleMessage(false);
                        dialogsModel.get(i).setId(item.getJSONObject(i).getString("id"));
                        dialogsModel.get(i).setUserId(item.getJSONObject(i).getString("user_id"));
                        dialogsModel.get(i).setBody(item.getJSONObject(i).getString("body"));
                        // Date formatting, unread, forwarded count and attachments follow the same
                        // rules as the other loaders.
                        time = new TimeFormatter(item.getJSONObject(i).getLong("date")).getTimeStringDialogsList();
                        dialogsModel.get(i).setDate(time);
                        dialogsModel.get(i).setReadState(item.getJSONObject(i).getString("read_state"));
                        if (!item.getJSONObject(i).isNull("unread")) {
                            dialogsModel.get(i).setUnread(item.getJSONObject(i).getString("unread"));
                        }
                        if (!item.getJSONObject(i).isNull("fwd_messages")) {
                            int size = item.getJSONObject(i).getJSONArray("fwd_messages").length();
                            dialogsModel.get(i).setFwdMessages(String.valueOf(size));
                        }
                        if (!item.getJSONObject(i).isNull("attachments")) {
                            JSONObject photo = null;
                            JSONArray attach = item.getJSONObject(i).getJSONArray("attachments");
                            for (int j = 0; j < attach.length(); j++) {
                                switch (attach.getJSONObject(j).getString("type")) {
                                    case "photo":
                                        photo = attach.getJSONObject(j).getJSONObject("photo");
                                        dialogsModel.get(i).setAttachPhoto(photo.getString("photo_604"));
                                        break;
                                    case "video":
                                        photo = attach.getJSONObject(j).getJSONObject("video");
                                        dialogsModel.get(i).setAttachVideo(photo.getString("photo_320"));
                                        break;
                                    case "wall":
                                        photo = attach.getJSONObject(j).getJSONObject("wall");
                                        dialogsModel.get(i).setAttachWall(photo.getString("text"));
                                        break;
                                    case "audio":
                                        photo = attach.getJSONObject(j).getJSONObject("audio");
                                        dialogsModel.get(i).setAttachAudio(photo.getString("url"));
                                        break;
                                    case "market":
                                        photo = attach.getJSONObject(j).getJSONObject("market");
                                        dialogsModel.get(i).setAttachMarket(photo.getString("title"));
                                        break;
                                    case "point":
                                        photo = attach.getJSONObject(j).getJSONObject("point");
                                        dialogsModel.get(i).setAttachPlace(photo.getString("title"));
                                        break;
                                    case "sticker":
                                        photo = attach.getJSONObject(j).getJSONObject("sticker");
                                        dialogsModel.get(i).setAttachSticker(photo.getString("photo_256"));
                                        break;
                                    case "doc":
                                        photo = attach.getJSONObject(j).getJSONObject("doc");
                                        dialogsModel.get(i).setAttachNoType("");
                                        if (!photo.isNull("preview") && !photo.getJSONObject("preview").isNull("audio_msg")) {
                                            dialogsModel.get(i).setAttachAudioMessage(photo.getJSONObject("preview").getJSONObject("audio_msg").getString("link_mp3"));
                                        }
                                        break;
                                    default:
                                        dialogsModel.get(i).setAttachNoType("");
                                }
                            }
                        }
                        if (!item.getJSONObject(i).isNull("geo")) {
                            dialogsModel.get(i).setAttachPlace("point");
                        }
                        // Outgoing messages again start with the owner's photo as chatSenderPhoto.
                        if (item.getJSONObject(i).getString("out").equals("1")) {
                            dialogsModel.get(i).setChatSenderPhoto(SharedHelper.getString("ownerPhoto", null));
                        }
                        // Direct-dialog lookup identical to the other loaders.
                        if (item.getJSONObject(i).isNull("chat_id")) {
                            for (int j = 0; j < users.size(); j++) {
                                String userId = dialogsModel.get(i).getUserId();
                                if (userId.length() > 0) {
                                    if (userId.substring(0, 1).equals("-")) {
                                        userId = userId.substring(1);
                                    }
                                }
                                if (users.get(j).getId().equals(userId)) {
                                    dialogsModel.get(i).setPhoto100(users.get(j).getPhoto100());
                                    dialogsModel.get(i).setFirstName(users.get(j).getFirstName());
                                    dialogsModel.get(i).setLastName(users.get(j).getLastName());
                                    dialogsModel.get(i).setOnline(users.get(j).getOnline());
                                    dialogsModel.get(i).setOnlineMobile(users.get(j).getOnlineMobile());
                                    dialogsModel.get(i).setLastSeen(users.get(j).getLastSeen());
                                    dialogsModel.get(i).setUserSex(users.get(j).getSex());
                                    break;
                                }
                            }
                        } else {
                            // As in getSearchData, the chat sender lookup sets only
                            // chatSenderPhoto, not userSex.
                            dialogsModel.get(i).setChatId(item.getJSONObject(i).getString("chat_id"));
                            if (!item.getJSONObject(i).isNull("users_count")) {
                                dialogsModel.get(i).setChatUsersCount(item.getJSONObject(i).getString("users_count"));
                            }
                            dialogsModel.get(i).setFirstName(item.getJSONObject(i).getString("title"));
                            dialogsModel.get(i).setLastName("");
                            dialogsModel.get(i).setChatSenderId(item.getJSONObject(i).getString("user_id"));
                            for (int j = 0; j < users.size(); j++) {
                                if (users.get(j).getId().equals(dialogsModel.get(i).getChatSenderId())) {
                                    dialogsModel.get(i).setChatSenderPhoto(users.get(j).getPhoto100());
                                }
                            }
                            if (!item.getJSONObject(i).isNull("photo_100")) {
                                dialogsModel.get(i).setPhoto100(item.getJSONObject(i).getString("photo_100"));
                            }
                            if (!item.getJSONObject(i).isNull("action")) {
                                String name = "";
                                String action = "";
                                String name2 = "";
                                // Same action texts as the search loader; unlisted actions keep
                                // the server's body.
                                switch (item.getJSONObject(i).getString("action")) {
                                    case "chat_create":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "создала";
                                                } else {
                                                    action = "создал";
                                                }
                                                dialogsModel.get(i).setBody(users.get(j).getFirstName() + " " + users.get(j).getLastName() + " " + action + " беседу \"" + item.getJSONObject(i).getString("title") + "\"");
                                                dialogsModel.get(i).setChatSenderPhoto(null);
                                                break;
                                            }
                                        }
                                        break;
                                    case "chat_title_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " название беседы на \"" + item.getJSONObject(i).getString("action_text") + "\"");
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    case "chat_photo_update":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "изменила";
                                                } else {
                                                    action = "изменил";
                                                }
                                                break;
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " фотографию беседы");
                                        dialogsModel.get(i).setAttachPhoto(null);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    case "chat_invite_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "пригласила";
                                                } else {
                                                    action = "пригласил";
                                                }
                                            }
                                            sender = item.getJSONObject(i).getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                    case "chat_kick_user":
                                        for (int j = 0; j < users.size(); j++) {
                                            String sender = item.getJSONObject(i).getString("user_id");
                                            if (users.get(j).getId().equals(sender)) {
                                                name = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                                if (users.get(j).getSex().equals("1")) {
                                                    action = "исключила";
                                                } else {
                                                    action = "исключил";
                                                }
                                            }
                                            sender = item.getJSONObject(i).getString("action_mid");
                                            if (users.get(j).getId().equals(sender)) {
                                                name2 = users.get(j).getFirstName() + " " + users.get(j).getLastName();
                                            }
                                        }
                                        dialogsModel.get(i).setBody(name + " " + action + " " + name2);
                                        dialogsModel.get(i).setChatSenderPhoto(null);
                                        break;
                                }
                            }
                            // Same first-four-members avatar fallback.
                            if (!item.getJSONObject(i).isNull("chat_active") && dialogsModel.get(i).getPhoto100() == null) {
                                JSONArray chatActive = item.getJSONObject(i).getJSONArray("chat_active");
                                for (int j = 0; j < chatActive.length(); j++) {
                                    if (j > 3) {
                                        break;
                                    }
                                    switch (j) {
                                        case 0:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setPhoto100(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 1:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto2(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 2:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto3(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                        case 3:
                                            for (int p = 0; p < users.size(); p++) {
                                                if (users.get(p).getId().equals(chatActive.get(j).toString())) {
                                                    dialogsModel.get(i).setChatPhoto4(users.get(p).getPhoto100());
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // Delivered without a placeholder row and without catching exceptions thrown
                    // by the callback.
                    loadResults.onResult(dialogsModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures report an empty list.
                    loadResults.onResult(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Reads every stored DialogsModel row and passes them to loadFromRealm synchronously, before
     * this method returns.
     */
    public void getFromDB(LoadFromRealm loadFromRealm) {
        RealmHelper realmHelper = new RealmHelper();
        // The Realm opened here is not released in this method. The list's elements are managed
        // objects, so reading them depends on that instance staying open.
        Realm mRealm = realmHelper.initRealm();
        // findAll results are copied into a new ArrayList, so later inserts or deletes do not
        // change the list's length. Each element is still a managed object and reads the stored
        // values.
        ArrayList<DialogsModel> dialogsModel = new ArrayList<>(mRealm.where(DialogsModel.class).findAll());
        loadFromRealm.onLoad(dialogsModel);
    }

    /**
     * Persists rows by creating new managed objects and copying fields into them; the objects
     * passed in stay unmanaged.
     */
    public void addToDB(ArrayList<DialogsModel> dialogsModel) {
        Realm mRealm = null;
        try {
            RealmHelper realmHelper = new RealmHelper();
            mRealm = realmHelper.initRealm();
            // All rows are written in one transaction, so they become visible together at
            // commitTransaction.
            mRealm.beginTransaction();
            DialogsModel dmRealm;
            for (int i = 0; i < dialogsModel.size(); i++) {
                // createObject adds a new row on every call; existing rows are not matched or
                // replaced. Saving the same list twice without clearDB in between stores every row
                // twice.
                dmRealm = mRealm.createObject(DialogsModel.class);
                // Only the fields copied below are stored. readState, unread, online,
                // onlineMobile, userSex, lastSeen, isSimpleMessage and the other flags keep their
                // defaults in the stored row.
                dmRealm.setId(dialogsModel.get(i).getId());
                dmRealm.setUserId(dialogsModel.get(i).getUserId());
                dmRealm.setBody(dialogsModel.get(i).getBody());
                dmRealm.setPhoto100(dialogsModel.get(i).getPhoto100());
                dmRealm.setFirstName(dialogsModel.get(i).getFirstName());
                dmRealm.setLastName(dialogsModel.get(i).getLastName());
                dmRealm.setDate(dialogsModel.get(i).getDate());
                dmRealm.setAttachPhoto(dialogsModel.get(i).getAttachPhoto());
                dmRealm.setAttachVideo(dialogsModel.get(i).getAttachVideo());
                dmRealm.setAttachAudioMessage(dialogsModel.get(i).getAttachAudioMessage());
                dmRealm.setAttachWall(dialogsModel.get(i).getAttachWall());
                dmRealm.setAttachAudio(dialogsModel.get(i).getAttachAudio());
                dmRealm.setAttachMarket(dialogsModel.get(i).getAttachMarket());
                dmRealm.setAttachPlace(dialogsModel.get(i).getAttachPlace());
                dmRealm.setAttachSticker(dialogsModel.get(i).getAttachSticker());
                dmRealm.setAttachNoType(dialogsModel.get(i).getAttachNoType());
                dmRealm.setFwdMessages(dialogsModel.get(i).getFwdMessages());
                dmRealm.setChatSenderPhoto(dialogsModel.get(i).getChatSenderPhoto());
                dmRealm.setChatSenderId(dialogsModel.get(i).getChatSenderId());
                dmRealm.setChatId(dialogsModel.get(i).getChatId());
                dmRealm.setChatUsersCount(dialogsModel.get(i).getChatUsersCount());
                dmRealm.setChatPhoto2(dialogsModel.get(i).getChatPhoto2());
                dmRealm.setChatPhoto3(dialogsModel.get(i).getChatPhoto3());
                dmRealm.setChatPhoto4(dialogsModel.get(i).getChatPhoto4());
            }
            // Commit is reached only if every field copy succeeded.
            mRealm.commitTransaction();
        } catch (RealmFileException e) {
            e.printStackTrace();
        } finally {
            // mRealm stays null if initRealm failed before assignment, hence the check before
            // release.
            if (mRealm != null)
                RealmHelper.release(mRealm);
        }
    }

    /**
     * Deletes every stored DialogsModel row in one transaction, then notifies clearCallback.
     */
    public void clearDB(ClearCallback clearCallback) {
        new RealmConfiguration.Builder().build();
        RealmHelper realmHelper = new RealmHelper();
        Realm mRealm = realmHelper.initRealm();
        try {
            mRealm.beginTransaction();
            // delete(Class) removes all rows of the class, not only those saved by one addToDB
            // call.
            mRealm.delete(DialogsModel.class);
            mRealm.commitTransaction();
        } finally {
            // The Realm is released even if the transaction throws.
            RealmHelper.release(mRealm);
        }
        // Runs only after a successful delete and release; if anything above throws, the callback
        // is skipped.
        clearCallback.onClear();
    }

    /**
     * Every public accessor forwards to its realmGet$/realmSet$ counterpart instead of touching
     * the field. A managed proxy can therefore supply the stored value, whereas reading the field
     * directly would bypass Realm.
     */
    public long getLastSeen() {
        return realmGet$lastSeen();
    }

    public void setLastSeen(long lastSeen) {
        realmSet$lastSeen(lastSeen);
    }

    /**
     * Forwarded-message count as a decimal string, or null.
     */
    public String getFwdMessages() {
        return realmGet$fwdMessages();
    }

    public void setFwdMessages(String fwdMessages) {
        realmSet$fwdMessages(fwdMessages);
    }

    /**
     * An empty string marks a doc or unlisted attachment; null means none.
     */
    public String getAttachNoType() {
        return realmGet$attachNoType();
    }

    public void setAttachNoType(String attachNoType) {
        realmSet$attachNoType(attachNoType);
    }

    public String getAttachAudio() {
        return realmGet$attachAudio();
    }

    public void setAttachAudio(String attachAudio) {
        realmSet$attachAudio(attachAudio);
    }

    public String getAttachMarket() {
        return realmGet$attachMarket();
    }

    public void setAttachMarket(String attachMarket) {
        realmSet$attachMarket(attachMarket);
    }

    /**
     * Either a point attachment's title or the literal "point" set for a geo field.
     */
    public String getAttachPlace() {
        return realmGet$attachPlace();
    }

    public void setAttachPlace(String attachPlace) {
        realmSet$attachPlace(attachPlace);
    }

    public String getAttachSticker() {
        return realmGet$attachSticker();
    }

    public void setAttachSticker(String attachSticker) {
        realmSet$attachSticker(attachSticker);
    }

    public String getAttachVideo() {
        return realmGet$attachVideo();
    }

    public void setAttachVideo(String attachVideo) {
        realmSet$attachVideo(attachVideo);
    }

    /**
     * The chatPhoto accessors hold member avatars 2 to 4; the first member's avatar is photo100.
     */
    public String getChatPhoto2() {
        return realmGet$chatPhoto2();
    }

    public void setChatPhoto2(String chatPhoto2) {
        realmSet$chatPhoto2(chatPhoto2);
    }

    public String getChatPhoto3() {
        return realmGet$chatPhoto3();
    }

    public void setChatPhoto3(String chatPhoto3) {
        realmSet$chatPhoto3(chatPhoto3);
    }

    public String getChatPhoto4() {
        return realmGet$chatPhoto4();
    }

    public void setChatPhoto4(String chatPhoto4) {
        realmSet$chatPhoto4(chatPhoto4);
    }

    public String getAttachWall() {
        return realmGet$attachWall();
    }

    public void setAttachWall(String attachWall) {
        realmSet$attachWall(attachWall);
    }

    /**
     * Raw read_state string, not interpreted here and not persisted by addToDB.
     */
    public String getReadState() {
        return realmGet$readState();
    }

    public void setReadState(String readState) {
        realmSet$readState(readState);
    }

    public String getChatSenderId() {
        return realmGet$chatSenderId();
    }

    public void setChatSenderId(String chatSenderId) {
        realmSet$chatSenderId(chatSenderId);
    }

    /**
     * May hold the owner's photo, the chat sender's photo, or null after a service action.
     */
    public String getChatSenderPhoto() {
        return realmGet$chatSenderPhoto();
    }

    public void setChatSenderPhoto(String chatSenderPhoto) {
        realmSet$chatSenderPhoto(chatSenderPhoto);
    }

    public String getAttachPhoto() {
        return realmGet$attachPhoto();
    }

    public void setAttachPhoto(String attachPhoto) {
        realmSet$attachPhoto(attachPhoto);
    }

    public String getAttachAudioMessage() {
        return realmGet$attachAudioMessage();
    }

    public void setAttachAudioMessage(String attachAudioMessage) {
        realmSet$attachAudioMessage(attachAudioMessage);
    }

    public String getOnline() {
        return realmGet$online();
    }

    public void setOnline(String online) {
        realmSet$online(online);
    }

    /**
     * Public names use onlineMobile, while the Realm accessors keep the capitalised OnlineMobile
     * field name.
     */
    public String getOnlineMobile() {
        return realmGet$OnlineMobile();
    }

    public void setOnlineMobile(String onlineMobile) {
        realmSet$OnlineMobile(onlineMobile);
    }

    /**
     * Already formatted display text, not a timestamp.
     */
    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    public String getUnread() {
        return realmGet$unread();
    }

    public void setUnread(String unread) {
        realmSet$unread(unread);
    }

    /**
     * Dialog avatar; for chats it may be the first chat_active member's photo.
     */
    public String getPhoto100() {
        return realmGet$photo100();
    }

    public void setPhoto100(String photo100) {
        realmSet$photo100(photo100);
    }

    public String getPosts() {
        return realmGet$posts();
    }

    public void setPosts(String posts) {
        realmSet$posts(posts);
    }

    /**
     * isLike() and setLike() map to realmGet$isLike and realmSet$isLike, keeping the field's exact
     * name.
     */
    public boolean isLike() {
        return realmGet$isLike();
    }

    public void setLike(boolean like) {
        realmSet$isLike(like);
    }

    /**
     * Set from the matched profile or chat sender; not persisted by addToDB.
     */
    public String getUserSex() {
        return realmGet$userSex();
    }

    public void setUserSex(String userSex) {
        realmSet$userSex(userSex);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    /**
     * Holds a first name, a community name or a chat title, depending on the conversation type.
     */
    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getPhoto50() {
        return realmGet$photo50();
    }

    public void setPhoto50(String photo50) {
        realmSet$photo50(photo50);
    }

    /**
     * Non-null marks a chat; rows written by addToDB keep it.
     */
    public String getChatId() {
        return realmGet$chatId();
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    /**
     * May start with a minus; the stored value keeps the sign.
     */
    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    /**
     * May be a generated service-action sentence rather than the server's message text.
     */
    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    /**
     * users_count string as received.
     */
    public String getChatUsersCount() {
        return realmGet$chatUsersCount();
    }

    public void setChatUsersCount(String chatUsersCount) {
        realmSet$chatUsersCount(chatUsersCount);
    }

    /**
     * Receives each loader's result. getData and getImportant pass only parsed rows, while
     * getSearchData adds a blank first row when there is at least one match. getSearchData and
     * getImportant pass an empty list on a parse failure.
     */
    public interface LoadResults {
        void onResult(ArrayList<DialogsModel> dialogsModel);
    }

    /**
     * Receives the rows read by getFromDB; its elements are Realm-managed objects.
     */
    public interface LoadFromRealm {
        void onLoad(ArrayList<DialogsModel> dialogsModel);
    }

    /**
     * Signals that clearDB has deleted the rows and released its Realm.
     */
    public interface ClearCallback {
        void onClear();
    }

    /**
     * On an unmanaged instance these methods read and write the plain field. A Realm proxy
     * subclass overrides them to work on the stored object.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    /**
     * Setting a value on an unmanaged object only changes memory; it reaches storage only through
     * addToDB's copy.
     */
    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public String realmGet$body() {
        return this.body;
    }

    @Override
    public void realmSet$body(String value) {
        this.body = value;
    }

    @Override
    public String realmGet$userId() {
        return this.userId;
    }

    @Override
    public void realmSet$userId(String value) {
        this.userId = value;
    }

    @Override
    public String realmGet$date() {
        return this.date;
    }

    @Override
    public void realmSet$date(String value) {
        this.date = value;
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public void realmSet$firstName(String value) {
        this.firstName = value;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public void realmSet$lastName(String value) {
        this.lastName = value;
    }

    @Override
    public String realmGet$photo100() {
        return this.photo100;
    }

    @Override
    public void realmSet$photo100(String value) {
        this.photo100 = value;
    }

    @Override
    public String realmGet$chatId() {
        return this.chatId;
    }

    @Override
    public void realmSet$chatId(String value) {
        this.chatId = value;
    }

    @Override
    public String realmGet$photo50() {
        return this.photo50;
    }

    @Override
    public void realmSet$photo50(String value) {
        this.photo50 = value;
    }

    @Override
    public String realmGet$posts() {
        return this.posts;
    }

    @Override
    public void realmSet$posts(String value) {
        this.posts = value;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    /**
     * The boolean accessors follow the field names exactly, so typingMessage, isLike and
     * isSimpleMessage keep their spelling in these method names.
     */
    @Override
    public boolean realmGet$typingMessage() {
        return this.typingMessage;
    }

    @Override
    public void realmSet$typingMessage(boolean value) {
        this.typingMessage = value;
    }

    @Override
    public boolean realmGet$isLike() {
        return this.isLike;
    }

    @Override
    public void realmSet$isLike(boolean value) {
        this.isLike = value;
    }

    @Override
    public boolean realmGet$isSimpleMessage() {
        return this.isSimpleMessage;
    }

    @Override
    public void realmSet$isSimpleMessage(boolean value) {
        this.isSimpleMessage = value;
    }

    @Override
    public String realmGet$attachPhoto() {
        return this.attachPhoto;
    }

    @Override
    public void realmSet$attachPhoto(String value) {
        this.attachPhoto = value;
    }

    @Override
    public String realmGet$chatSenderPhoto() {
        return this.chatSenderPhoto;
    }

    @Override
    public void realmSet$chatSenderPhoto(String value) {
        this.chatSenderPhoto = value;
    }

    @Override
    public String realmGet$chatSenderId() {
        return this.chatSenderId;
    }

    @Override
    public void realmSet$chatSenderId(String value) {
        this.chatSenderId = value;
    }

    @Override
    public String realmGet$unread() {
        return this.unread;
    }

    @Override
    public void realmSet$unread(String value) {
        this.unread = value;
    }

    @Override
    public String realmGet$online() {
        return this.online;
    }

    @Override
    public void realmSet$online(String value) {
        this.online = value;
    }

    @Override
    public String realmGet$attachVideo() {
        return this.attachVideo;
    }

    @Override
    public void realmSet$attachVideo(String value) {
        this.attachVideo = value;
    }

    @Override
    public String realmGet$attachAudioMessage() {
        return this.attachAudioMessage;
    }

    @Override
    public void realmSet$attachAudioMessage(String value) {
        this.attachAudioMessage = value;
    }

    @Override
    public String realmGet$userSex() {
        return this.userSex;
    }

    @Override
    public void realmSet$userSex(String value) {
        this.userSex = value;
    }

    /**
     * Matches the capitalised OnlineMobile field.
     */
    @Override
    public String realmGet$OnlineMobile() {
        return this.OnlineMobile;
    }

    @Override
    public void realmSet$OnlineMobile(String value) {
        this.OnlineMobile = value;
    }

    @Override
    public String realmGet$readState() {
        return this.readState;
    }

    @Override
    public void realmSet$readState(String value) {
        this.readState = value;
    }

    @Override
    public String realmGet$chatUsersCount() {
        return this.chatUsersCount;
    }

    @Override
    public void realmSet$chatUsersCount(String value) {
        this.chatUsersCount = value;
    }

    /**
     * Plain storage for the second member avatar of a chat.
     */
    @Override
    public String realmGet$chatPhoto2() {
        return this.chatPhoto2;
    }

    @Override
    public void realmSet$chatPhoto2(String value) {
        this.chatPhoto2 = value;
    }

    @Override
    public String realmGet$chatPhoto3() {
        return this.chatPhoto3;
    }

    @Override
    public void realmSet$chatPhoto3(String value) {
        this.chatPhoto3 = value;
    }

    @Override
    public String realmGet$chatPhoto4() {
        return this.chatPhoto4;
    }

    @Override
    public void realmSet$chatPhoto4(String value) {
        this.chatPhoto4 = value;
    }

    @Override
    public String realmGet$attachWall() {
        return this.attachWall;
    }

    @Override
    public void realmSet$attachWall(String value) {
        this.attachWall = value;
    }

    @Override
    public String realmGet$attachAudio() {
        return this.attachAudio;
    }

    @Override
    public void realmSet$attachAudio(String value) {
        this.attachAudio = value;
    }

    @Override
    public String realmGet$attachMarket() {
        return this.attachMarket;
    }

    @Override
    public void realmSet$attachMarket(String value) {
        this.attachMarket = value;
    }

    @Override
    public String realmGet$attachPlace() {
        return this.attachPlace;
    }

    @Override
    public void realmSet$attachPlace(String value) {
        this.attachPlace = value;
    }

    @Override
    public String realmGet$attachSticker() {
        return this.attachSticker;
    }

    @Override
    public void realmSet$attachSticker(String value) {
        this.attachSticker = value;
    }

    @Override
    public String realmGet$attachNoType() {
        return this.attachNoType;
    }

    @Override
    public void realmSet$attachNoType(String value) {
        this.attachNoType = value;
    }

    @Override
    public String realmGet$fwdMessages() {
        return this.fwdMessages;
    }

    @Override
    public void realmSet$fwdMessages(String value) {
        this.fwdMessages = value;
    }

    /**
     * long field that defaults to 0 until a last_seen time is copied in.
     */
    @Override
    public long realmGet$lastSeen() {
        return this.lastSeen;
    }

    /**
     * Last accessor pair; every field declared above has a matching realmGet$/realmSet$ pair in
     * this block.
     */
    @Override
    public void realmSet$lastSeen(long value) {
        this.lastSeen = value;
    }
}
