/*
 * Turns message JSON arrays into a list of GlobalMessageModel objects, one per array element and
 * in the same order. The sender's name and photo are looked up first in users and then in group.
 * The name of an action's target is looked up in usersGen. Attachments are built by parseAttaches,
 * with a geo entry appended after them. Forwarded messages are parsed by a recursive call that
 * reuses the same three lookup arrays. A JSONException in the message loop is printed and ends
 * parsing, and the models built so far are returned.
 */
package com.app.vfeed.section.messenger.messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParceJsonMessages {

    /**
     * The class holds no fields, so a new instance behaves the same as any other, which is why the
     * recursion below can simply create one.
     */
    public ParceJsonMessages() {
    }

    /**
     * Element k of the result always describes jsonArray element k, because the model is appended
     * before it is filled and read back with get(k). If body, user_id or date is missing,
     * getString or getLong throws. The loop then stops, and the list keeps the earlier models plus
     * the current one partly filled. users, group and usersGen are only read, never changed.
     */
    public ArrayList<GlobalMessageModel> globalMessageModels(JSONArray jsonArray, JSONArray users, JSONArray group, JSONArray usersGen){
        ArrayList<GlobalMessageModel> messengerModels = new ArrayList<>();

        try {
            for (int k=0; k<jsonArray.length(); k++){
                // Appending first is what makes get(k) below refer to this message's model, since
                // exactly one model is added per pass.
                messengerModels.add(new GlobalMessageModel());

                if (!jsonArray.getJSONObject(k).isNull("id")) {
                    messengerModels.get(k).setId(jsonArray.getJSONObject(k).getInt("id"));
                }

                // body and user_id are required here. A missing key throws and aborts the whole
                // remaining parse.
                messengerModels.get(k).setBody(jsonArray.getJSONObject(k).getString("body"));
                messengerModels.get(k).setUserID(jsonArray.getJSONObject(k).getString("user_id"));

                if (!jsonArray.getJSONObject(k).isNull("chat_id")) {
                    messengerModels.get(k).setChatId(jsonArray.getJSONObject(k).getString("chat_id"));
                }

                if (!jsonArray.getJSONObject(k).isNull("action")) {
                    messengerModels.get(k).setAction(jsonArray.getJSONObject(k).getString("action"));
                }

                if (!jsonArray.getJSONObject(k).isNull("action_text")) {
                    messengerModels.get(k).setActionText(jsonArray.getJSONObject(k).getString("action_text"));
                }

                // The sender id starts as user_id and is replaced by from_id when present. For
                // example, user_id "5" with from_id "-20" looks up "-20", which no user matches,
                // so the group search below is used.
                String userId = jsonArray.getJSONObject(k).getString("user_id");

                if (!jsonArray.getJSONObject(k).isNull("from_id")) {
                    messengerModels.get(k).setFromID(jsonArray.getJSONObject(k).getString("from_id"));
                    userId = jsonArray.getJSONObject(k).getString("from_id");
                }

                // A linear search that compares ids as strings. Only the first matching user is
                // used.
                for (int l=0; l<users.length(); l++){
                    if (users.getJSONObject(l).getString("id").equals(userId)){
                        messengerModels.get(k).setUserPhoto(users.getJSONObject(l).getString("photo_100"));
                        messengerModels.get(k).setUserName(users.getJSONObject(l).getString("first_name") + " " + users.getJSONObject(l).getString("last_name"));
                        // Setting l to the last index makes the following l++ end the loop right
                        // after the match.
                        l = users.length()-1;
                    }
                }

                // The group search runs only when no user supplied a photo. Group ids are matched
                // with a "-" prefix, so group id "20" matches sender id "-20" and gives the
                // group's name and photo.
                if (messengerModels.get(k).getUserPhoto() == null){
                    for (int l=0; l<group.length(); l++){
                        if (("-" + group.getJSONObject(l).getString("id")).equals(userId)){
                            messengerModels.get(k).setUserPhoto(group.getJSONObject(l).getString("photo_100"));
                            messengerModels.get(k).setUserName(group.getJSONObject(l).getString("name"));
                            l = group.length()-1;
                        }
                    }
                }

                // When action_mid names a user in usersGen, action_text is overwritten with that
                // user's first and last name. This is skipped when action_mid equals the value
                // read back through getUserID(), so the original action_text is kept when the
                // action refers to the message's own user_id.
                if (!jsonArray.getJSONObject(k).isNull("action_mid")) {
                    for (int l=0; l<usersGen.length(); l++){
                        if (usersGen.getJSONObject(l).getString("id").equals(jsonArray.getJSONObject(k).getString("action_mid"))){
                            if (!jsonArray.getJSONObject(k).getString("action_mid").equals(messengerModels.get(k).getUserID()))
                                messengerModels.get(k).setActionText(usersGen.getJSONObject(l).getString("first_name") + " " + usersGen.getJSONObject(l).getString("last_name"));
                            l = usersGen.length()-1;
                        }
                    }
                }

                // date is required and read as a long. If it is absent, the parse stops here.
                messengerModels.get(k).setDate(jsonArray.getJSONObject(k).getLong("date"));

                if (!jsonArray.getJSONObject(k).isNull("read_state")) {
                    messengerModels.get(k).setReadState(jsonArray.getJSONObject(k).getString("read_state"));
                }

                if (!jsonArray.getJSONObject(k).isNull("out")) {
                    messengerModels.get(k).setOut(jsonArray.getJSONObject(k).getString("out"));
                }


                // The list starts empty, so a message with only geo data, or with nothing
                // attached, still gets a list set at the end of this pass.
                ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();

                if (!jsonArray.getJSONObject(k).isNull("attachments")) {
                    JSONArray attachment = jsonArray.getJSONObject(k).getJSONArray("attachments");

                    // A value of 0 stands for "no id": parseAttaches then leaves the attachments'
                    // message id unset.
                    int idMes = 0;
                    if (!jsonArray.getJSONObject(k).isNull("id")) {
                        idMes = jsonArray.getJSONObject(k).getInt("id");
                    }

                    // A fresh empty list is passed because parseAttaches addresses its new entries
                    // by the input index i. parseAttaches catches its own JSONException, so a bad
                    // attachment keeps the entries parsed so far and does not stop this message's
                    // parsing.
                    attachmentModels = parseAttaches(attachment, attachmentModels, idMes);
                }

                // The geo entry is appended before its contents are checked. When geo has neither
                // place nor coordinates, an entry with no type or values stays at the end of the
                // list.
                if (!jsonArray.getJSONObject(k).isNull("geo")) {
                    attachmentModels.add(new AttachmentModel());
                    if (!jsonArray.getJSONObject(k).getJSONObject("geo").isNull("place")) {
                        JSONObject place = jsonArray.getJSONObject(k).getJSONObject("geo").getJSONObject("place");
                        // q is the index of the entry just appended, after any parsed attachments.
                        // For example, two attachments put the geo entry at q = 2.
                        int q = attachmentModels.size()-1;
                        attachmentModels.get(q).setType("geo");
                        if (!jsonArray.getJSONObject(k).isNull("id")) {
                            attachmentModels.get(q).setMessageId(jsonArray.getJSONObject(k).getInt("id"));
                        }
                        // With a place, title, country, city and the outer coordinates are all
                        // required, so a missing one throws and ends the message loop.
                        attachmentModels.get(q).setTitle(place.getString("title"));
                        attachmentModels.get(q).setCountry(place.getString("country"));
                        attachmentModels.get(q).setCity(place.getString("city"));
                        attachmentModels.get(q).setCoordinates(jsonArray.getJSONObject(k).getJSONObject("geo").getString("coordinates"));
                    } else {
                        if (!jsonArray.getJSONObject(k).getJSONObject("geo").isNull("coordinates")) {
                            int q = attachmentModels.size() - 1;
                            attachmentModels.get(q).setType("geo");
                            attachmentModels.get(q).setCoordinates(jsonArray.getJSONObject(k).getJSONObject("geo").getString("coordinates"));
                        }
                    }
                }
                messengerModels.get(k).setAttachmentModels(attachmentModels);

                // Forwarded messages are parsed into their own list with the same users, group and
                // usersGen. Nesting goes as deep as the JSON does. An exception inside the nested
                // call is caught there, so this message still keeps whatever forwarded models were
                // built.
                if (!jsonArray.getJSONObject(k).isNull("fwd_messages")) {
                    ParceJsonMessages parceJsonMessages = new ParceJsonMessages();
                    messengerModels.get(k).setFvdMessage(parceJsonMessages.globalMessageModels(jsonArray.getJSONObject(k).getJSONArray("fwd_messages"), users, group, usersGen));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messengerModels;
    }


    /**
     * Appends one model per element of json to attachmentModels and fills it by the element's
     * type. The same list object is returned. Entries are addressed with get(i), so the list must
     * be empty on entry. Otherwise the fields land on the earlier entries, and the new ones stay
     * blank. A JSONException stops the loop and returns the list as built so far.
     */
    public ArrayList<AttachmentModel> parseAttaches(final JSONArray json, ArrayList<AttachmentModel> attachmentModels, final int mesId) {
        try {
            for (int i=0; i<json.length(); i++){
                attachmentModels.add(new AttachmentModel());

                // mesId 0 means the caller had no message id, so none is set.
                if (mesId != 0){
                    attachmentModels.get(i).setMessageId(mesId);
                }

                // The type is stored before the switch. Types with no matching case keep only the
                // type and, when given, the message id.
                attachmentModels.get(i).setType(json.getJSONObject(i).getString("type"));

                switch (json.getJSONObject(i).getString("type")){
                    // For a doc, id, owner_id, title, size, ext, url, date and type are all
                    // required. docUrl can be overwritten later by a graffiti src or an audio
                    // message link, and whichever is set last wins.
                    case "doc":
                        attachmentModels.get(i).setId(json.getJSONObject(i).getJSONObject("doc").getString("id"));
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("doc").getString("owner_id"));
                        attachmentModels.get(i).setTitle(json.getJSONObject(i).getJSONObject("doc").getString("title"));
                        attachmentModels.get(i).setSize(json.getJSONObject(i).getJSONObject("doc").getInt("size"));
                        attachmentModels.get(i).setExt(json.getJSONObject(i).getJSONObject("doc").getString("ext"));
                        attachmentModels.get(i).setDocUrl(json.getJSONObject(i).getJSONObject("doc").getString("url"));
                        attachmentModels.get(i).setDate(json.getJSONObject(i).getJSONObject("doc").getLong("date"));
                        attachmentModels.get(i).setDocType(json.getJSONObject(i).getJSONObject("doc").getInt("type"));
                        if (!json.getJSONObject(i).getJSONObject("doc").isNull("preview") && !json.getJSONObject(i).getJSONObject("doc").isNull("preview")) {
                            if (!json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").isNull("photo")) {
                                JSONArray sizes = json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");
                                // The last element of sizes is used as the preview. An empty sizes
                                // array makes getJSONObject(-1) throw, which ends the parse of all
                                // remaining attachments.
                                JSONObject preview = sizes.getJSONObject(sizes.length()-1);
                                attachmentModels.get(i).setPhotoUrl(preview.getString("src"));
                                if (!preview.isNull("width")) {
                                    attachmentModels.get(i).setWidth(preview.getInt("width"));
                                }
                                if (!preview.isNull("height")) {
                                    attachmentModels.get(i).setHeight(preview.getInt("height"));
                                }
                                // For graffiti, docUrl is replaced by the graffiti src. When the
                                // graffiti has a width, height is read too and is then required.
                                // Both override the preview size set just above.
                                if (!json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").isNull("graffiti")) {
                                    attachmentModels.get(i).setType(json.getJSONObject(i).getString("type"));
                                    attachmentModels.get(i).setDocUrl(json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("graffiti").getString("src"));
                                    if (!json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("graffiti").isNull("width")) {
                                        attachmentModels.get(i).setWidth(json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("graffiti").getInt("width"));
                                        attachmentModels.get(i).setHeight(json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("graffiti").getInt("height"));
                                    }
                                }
                            }
                            // A voice message keeps its duration and waveform, and its docUrl
                            // becomes link_ogg.
                            if (!json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").isNull("audio_msg")) {
                                JSONObject audioMsg = json.getJSONObject(i).getJSONObject("doc").getJSONObject("preview").getJSONObject("audio_msg");
                                attachmentModels.get(i).setDuration(audioMsg.getInt("duration"));
                                attachmentModels.get(i).setWaveform(audioMsg.getString("waveform"));
                                attachmentModels.get(i).setDocUrl(audioMsg.getString("link_ogg"));
                            }
                        }
                        break;
                    // For a photo, the image url comes only from photo_604, which is required, as
                    // is the text used for the description.
                    case "photo":
                        attachmentModels.get(i).setId(json.getJSONObject(i).getJSONObject("photo").getString("id"));
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("photo").getString("owner_id"));
                        attachmentModels.get(i).setAlbum_id(json.getJSONObject(i).getJSONObject("photo").getString("album_id"));
                        if (!json.getJSONObject(i).getJSONObject("photo").isNull("access_key")) {
                            attachmentModels.get(i).setAccesKey(json.getJSONObject(i).getJSONObject("photo").getString("access_key"));
                        }
                        attachmentModels.get(i).setDate(json.getJSONObject(i).getJSONObject("photo").getLong("date"));
                        if (!json.getJSONObject(i).getJSONObject("photo").isNull("width")) {
                            attachmentModels.get(i).setWidth(json.getJSONObject(i).getJSONObject("photo").getInt("width"));
                        }
                        if (!json.getJSONObject(i).getJSONObject("photo").isNull("height")) {
                            attachmentModels.get(i).setHeight(json.getJSONObject(i).getJSONObject("photo").getInt("height"));
                        }
                        attachmentModels.get(i).setDescription(json.getJSONObject(i).getJSONObject("photo").getString("text"));
                        if (!json.getJSONObject(i).getJSONObject("photo").isNull("post_id")) {
                            attachmentModels.get(i).setPostId(json.getJSONObject(i).getJSONObject("photo").getString("post_id"));
                        }
                        attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("photo").getString("photo_604"));
                        break;
                    case "video":
                        attachmentModels.get(i).setId(json.getJSONObject(i).getJSONObject("video").getString("id"));
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("video").getString("owner_id"));
                        attachmentModels.get(i).setTitle(json.getJSONObject(i).getJSONObject("video").getString("title"));
                        attachmentModels.get(i).setDuration(json.getJSONObject(i).getJSONObject("video").getInt("duration"));
                        attachmentModels.get(i).setDescription(json.getJSONObject(i).getJSONObject("video").getString("description"));
                        attachmentModels.get(i).setDate(json.getJSONObject(i).getJSONObject("video").getLong("date"));
                        attachmentModels.get(i).setComments(json.getJSONObject(i).getJSONObject("video").getInt("comments"));
                        attachmentModels.get(i).setViews(json.getJSONObject(i).getJSONObject("video").getInt("views"));
                        // The thumbnail is taken from photo_640, then photo_800, then photo_320,
                        // whichever is present first. If none of them is present, the photo url
                        // stays unset.
                        if (!json.getJSONObject(i).getJSONObject("video").isNull("photo_640")) {
                            attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("video").getString("photo_640"));
                        } else if (!json.getJSONObject(i).getJSONObject("video").isNull("photo_800")) {
                            attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("video").getString("photo_800"));
                        } else if (!json.getJSONObject(i).getJSONObject("video").isNull("photo_320")) {
                            attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("video").getString("photo_320"));
                        }
                        if (!json.getJSONObject(i).getJSONObject("video").isNull("access_key")) {
                            attachmentModels.get(i).setAccesKey(json.getJSONObject(i).getJSONObject("video").getString("access_key"));
                        }
                        break;
                    case "audio":
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("audio").getString("owner_id"));
                        attachmentModels.get(i).setArtist(json.getJSONObject(i).getJSONObject("audio").getString("artist"));
                        attachmentModels.get(i).setTitle(json.getJSONObject(i).getJSONObject("audio").getString("title"));
                        attachmentModels.get(i).setDuration(json.getJSONObject(i).getJSONObject("audio").getInt("duration"));
                        attachmentModels.get(i).setDate(json.getJSONObject(i).getJSONObject("audio").getLong("date"));
                        break;
                    // For market items, ext holds a fixed label instead of a file extension, and
                    // thumb_photo gives the image.
                    case "market":
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("market").getString("owner_id"));
                        attachmentModels.get(i).setTitle(json.getJSONObject(i).getJSONObject("market").getString("title"));
                        attachmentModels.get(i).setExt("Товар");
                        attachmentModels.get(i).setDate(json.getJSONObject(i).getJSONObject("market").getLong("date"));
                        attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("market").getString("thumb_photo"));
                        attachmentModels.get(i).setId(json.getJSONObject(i).getJSONObject("market").getString("id"));
                        break;
                    case "wall":
                        attachmentModels.get(i).setDescription(json.getJSONObject(i).getJSONObject("wall").getString("text"));
                        // The owner is from_id unless to_id is present, in which case to_id
                        // replaces it.
                        attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("wall").getString("from_id"));
                        if (!json.getJSONObject(i).getJSONObject("wall").isNull("to_id")) {
                            attachmentModels.get(i).setOwnerId(json.getJSONObject(i).getJSONObject("wall").getString("to_id"));
                        }
                        attachmentModels.get(i).setPostId(json.getJSONObject(i).getJSONObject("wall").getString("id"));
                        break;
                    case "link":
                        attachmentModels.get(i).setDocUrl(json.getJSONObject(i).getJSONObject("link").getString("url"));
                        attachmentModels.get(i).setTitle(json.getJSONObject(i).getJSONObject("link").getString("title"));
                        attachmentModels.get(i).setCaption(json.getJSONObject(i).getJSONObject("link").getString("caption"));
                        attachmentModels.get(i).setDescription(json.getJSONObject(i).getJSONObject("link").getString("description"));
                        break;
                    // The size is fixed at 256 by 256 to match the thumb_256 image that is read.
                    case "gift":
                        attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("gift").getString("thumb_256"));
                        attachmentModels.get(i).setWidth(256);
                        attachmentModels.get(i).setHeight(256);
                        break;
                    // The image comes from photo_352. Width and height are set only when present.
                    case "sticker":
                        attachmentModels.get(i).setPhotoUrl(json.getJSONObject(i).getJSONObject("sticker").getString("photo_352"));
                        if (!json.getJSONObject(i).getJSONObject("sticker").isNull("width")) {
                            attachmentModels.get(i).setWidth(json.getJSONObject(i).getJSONObject("sticker").getInt("width"));
                        }
                        if (!json.getJSONObject(i).getJSONObject("sticker").isNull("height")) {
                            attachmentModels.get(i).setHeight(json.getJSONObject(i).getJSONObject("sticker").getInt("height"));
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachmentModels;
    }
}
