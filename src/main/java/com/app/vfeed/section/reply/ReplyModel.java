/*
 * Loads feedback items (likes, followers, friends, comments, mentions, wall and reposts) from one
 * VK API execute request and turns them into a single newest-first list of ReplyModel records.
 * getData sends the request and builds one lookup list holding both profiles and groups. It then
 * walks the sections in a fixed order, appending one record per item: likes and the last four
 * sections go through parceItems, which reads the parent object, its first attachment and the
 * feedback author, while followers and friends get only type, date and author fields. After
 * sorting by date it numbers runs of adjacent records that share a type and author name, then
 * hands the list to the Result callback.
 */
package com.app.vfeed.section.reply;

import com.app.vfeed.model.User;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is one feed row. getData can be called on any instance: it never reads or changes
 * that instance's own fields, and only fills the new instances it appends to its local list.
 */
public class ReplyModel {
    /**
     * Ids are stored as the strings returned by getString and compared with string equality, so
     * group authors carry a leading minus sign. parentText and commentText hold already-truncated
     * text, and parentCanDelete is not assigned by any code in this class.
     */
    private String toId,type,id,parentId,parentFromId,parentToId,parentPostType,parentText,parentPostText,parentCanDelete,postId,postFromId,
            title,photo,fromName,fromSex,fromPhoto,commentText,fromId;
    /**
     * date is the sort key for the final list. parentDate is copied only when the parent has a
     * non-null date and otherwise stays 0.
     */
    private long date,parentDate;
    /**
     * Position inside a run of adjacent records with the same type and author name: 0 starts a
     * run, and each following member is one higher than the record before it.
     */
    private int groupNumber;

    /**
     * These fields describe only the first attachment of either the parent, the parent's post or
     * the feedback object. Whichever of those is read last overwrites the values set by the
     * earlier ones.
     */
    private String attachId,attachOwnerId,attachText,attachAlbumId,accessKey;

    /**
     * Starts as an empty list so the getter does not return null before a setter call; getData and
     * parceItems do not add to it.
     */
    private ArrayList<AttachmentModel> attachmentModels;

    /**
     * accessKey starts as an empty string rather than null. A record with no access_key anywhere
     * in its JSON therefore still returns "" from getAccessKey.
     */
    public ReplyModel() {
        this.accessKey = "";
        this.attachmentModels = new ArrayList<>();
    }

    /**
     * The result arrives asynchronously through the listener, so callers must consume the list
     * inside Result.onResult rather than after getData returns.
     */
    public void getData(Result result){

        // Calls the stored execute method "execute.reply" with an empty parameter set. The shape
        // of its JSON (profiles, groups, and an items array per section) is what every later
        // getJSONObject or getJSONArray call depends on.
        VKRequest vkRequest = new VKRequest("execute.reply", VKParameters.from());

        // Only onComplete is overridden here, so result.onResult is reached only from a completed
        // response and never from the request's error path.
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Declared outside the try so that records appended before a JSONException are
                // still grouped and passed to the callback. In that case the list has not been
                // sorted, because the sort is the last step inside the try.
                ArrayList<ReplyModel> replyModelArrayList = new ArrayList<>();
                try {
                    // One combined author table for all sections: profiles fill indexes 0..n-1 and
                    // groups follow them, and every author lookup below is a linear scan over this
                    // list.
                    ArrayList<User> userArrayList = new ArrayList<>();
                    // Indexing with i works in this loop only because the list is empty before it
                    // starts, so the i-th profile lands at index i.
                    JSONArray profilesArray = response.json.getJSONObject("response").getJSONArray("profiles");
                    for(int i = 0;i<profilesArray.length();i++){
                        userArrayList.add(new User());
                        userArrayList.get(i).setId(profilesArray.getJSONObject(i).getString("id"));
                        userArrayList.get(i).setFirstName(profilesArray.getJSONObject(i).getString("first_name"));
                        userArrayList.get(i).setLastName(profilesArray.getJSONObject(i).getString("last_name"));
                        userArrayList.get(i).setSex(profilesArray.getJSONObject(i).getString("sex"));
                        userArrayList.get(i).setPhoto100(profilesArray.getJSONObject(i).getString("photo_100"));
                        userArrayList.get(i).setOnline(profilesArray.getJSONObject(i).getString("online"));
                    }
                    // Groups go after the profiles, so each new entry is addressed through size()
                    // - 1 instead of i. For example, with 3 profiles the first group is stored at
                    // index 3.
                    JSONArray groupsArray = response.json.getJSONObject("response").getJSONArray("groups");
                    for(int i = 0;i<groupsArray.length();i++){
                        userArrayList.add(new User());
                        int lastUserPosition = userArrayList.size() - 1;
                        // The minus prefix makes a group id compare equal to a from_id string
                        // written with a leading minus. Without it no group author would match,
                        // and those records would keep null name and photo.
                        userArrayList.get(lastUserPosition).setId("-" + groupsArray.getJSONObject(i).getString("id"));
                        userArrayList.get(lastUserPosition).setFirstName(groupsArray.getJSONObject(i).getString("name"));
                        // An empty last name makes the joined author name "Name " with a trailing
                        // space. Sex and online are fixed to "0" because group JSON is not read
                        // for them.
                        userArrayList.get(lastUserPosition).setLastName("");
                        userArrayList.get(lastUserPosition).setSex("0");
                        userArrayList.get(lastUserPosition).setPhoto100(groupsArray.getJSONObject(i).getString("photo_100"));
                        userArrayList.get(lastUserPosition).setOnline("0");
                    }
                    // Likes go through the shared item parser; a missing likes object or items
                    // array throws and ends parsing of all later sections.
                    JSONArray likesArray = response.json.getJSONObject("response").getJSONObject("likes").getJSONArray("items");

                    parceItems(likesArray,replyModelArrayList,userArrayList);

                    // Followers and friends records get only type, date and author data. They
                    // never pass through parceItems, so their parent, photo and attachment fields
                    // stay null.
                    JSONArray followersArray = response.json.getJSONObject("response").getJSONObject("followers").getJSONArray("items");
                    for(int i = 0;i<followersArray.length();i++){
                        replyModelArrayList.add(new ReplyModel());
                        int lastReplyModelPosition = replyModelArrayList.size() - 1;
                        replyModelArrayList.get(lastReplyModelPosition).setType(followersArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(lastReplyModelPosition).setDate(followersArray.getJSONObject(i).getLong("date"));
                        // feedback may be null, a non-object value or an object with items; only
                        // the last case is read here, and the other cases leave the record without
                        // an author.
                        if(!followersArray.getJSONObject(i).isNull("feedback")) {
                            if (followersArray.getJSONObject(i).get("feedback") instanceof JSONObject && !followersArray.getJSONObject(i).getJSONObject("feedback").isNull("items")){
                                JSONArray likersArray = followersArray.getJSONObject(i).getJSONObject("feedback").getJSONArray("items");
                                for(int j = 0;j<likersArray.length();j++){
                                    // Finds the first user whose id equals this feedback entry's
                                    // from_id. An unknown from_id leaves the record unchanged for
                                    // that entry.
                                    for (int k = 0;k<userArrayList.size();k++){
                                        if(userArrayList.get(k).getId().equals(likersArray.getJSONObject(j).getString("from_id"))){
                                            // When several feedback entries match, each one
                                            // overwrites these fields. The record therefore ends
                                            // with the last matched entry's author, post id and
                                            // to_id.
                                            replyModelArrayList.get(lastReplyModelPosition).setFromPhoto(userArrayList.get(k).getPhoto100());
                                            replyModelArrayList.get(lastReplyModelPosition).setFromSex(userArrayList.get(k).getSex());
                                            replyModelArrayList.get(lastReplyModelPosition).setFromId(likersArray.getJSONObject(j).getString("from_id"));
                                            if(!likersArray.getJSONObject(j).isNull("id"))
                                                replyModelArrayList.get(lastReplyModelPosition).setPostId(likersArray.getJSONObject(j).getString("id"));
                                            if(!likersArray.getJSONObject(j).isNull("to_id"))
                                                replyModelArrayList.get(lastReplyModelPosition).setToId(likersArray.getJSONObject(j).getString("to_id"));
                                            replyModelArrayList.get(lastReplyModelPosition).setFromName(userArrayList.get(k).getFirstName() + " " + userArrayList.get(k).getLastName());
                                            // Stops at the first matching user; the combined table
                                            // is not de-duplicated, so a later duplicate id would
                                            // be ignored.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Parsed exactly like the followers section: one record per item, with the
                    // author taken from the last feedback entry that matches a known user.
                    JSONArray friendsArray = response.json.getJSONObject("response").getJSONObject("friends").getJSONArray("items");
                    for(int i = 0;i<friendsArray.length();i++){
                        replyModelArrayList.add(new ReplyModel());
                        int lastReplyModelPosition = replyModelArrayList.size() - 1;
                        replyModelArrayList.get(lastReplyModelPosition).setType(friendsArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(lastReplyModelPosition).setDate(friendsArray.getJSONObject(i).getLong("date"));
                        if(!friendsArray.getJSONObject(i).isNull("feedback")) {
                            if (friendsArray.getJSONObject(i).get("feedback") instanceof JSONObject && !friendsArray.getJSONObject(i).getJSONObject("feedback").isNull("items")){
                                JSONArray likersArray = friendsArray.getJSONObject(i).getJSONObject("feedback").getJSONArray("items");
                                for(int j = 0;j<likersArray.length();j++){
                                    for (int k = 0;k<userArrayList.size();k++){
                                        if(userArrayList.get(k).getId().equals(likersArray.getJSONObject(j).getString("from_id"))){
                                            replyModelArrayList.get(lastReplyModelPosition).setFromPhoto(userArrayList.get(k).getPhoto100());
                                            replyModelArrayList.get(lastReplyModelPosition).setFromSex(userArrayList.get(k).getSex());
                                            replyModelArrayList.get(lastReplyModelPosition).setFromId(likersArray.getJSONObject(j).getString("from_id"));
                                            if(!likersArray.getJSONObject(j).isNull("id"))
                                                replyModelArrayList.get(lastReplyModelPosition).setPostId(likersArray.getJSONObject(j).getString("id"));
                                            if(!likersArray.getJSONObject(j).isNull("to_id"))
                                                replyModelArrayList.get(lastReplyModelPosition).setToId(likersArray.getJSONObject(j).getString("to_id"));
                                            replyModelArrayList.get(lastReplyModelPosition).setFromName(userArrayList.get(k).getFirstName() + " " + userArrayList.get(k).getLastName());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Comments also use parceItems, which appends one record per item to the end
                    // of the list.
                    JSONArray commentsArray = response.json.getJSONObject("response").getJSONObject("comments").getJSONArray("items");
                    parceItems(commentsArray,replyModelArrayList,userArrayList);
                    for(int i = 0;i<commentsArray.length();i++){
                        // Maps item i back to the record parceItems just appended for it. For
                        // example, if the list has 10 records after appending 3 comments, i = 0
                        // gives j = 7 and i = 2 gives j = 9.
                        int j = replyModelArrayList.size() - commentsArray.length() + i;
                        // parceItems has already set type and date from the same item, so these
                        // two writes repeat the same values for the freshly appended records.
                        replyModelArrayList.get(j).setType(commentsArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(j).setDate(commentsArray.getJSONObject(i).getLong("date"));
                    }
                    // Mentions follow the same append-then-index pattern as comments; the section
                    // order only affects ties, since the list is sorted by date afterwards.
                    JSONArray mentionsArray = response.json.getJSONObject("response").getJSONObject("mentions").getJSONArray("items");
                    parceItems(mentionsArray,replyModelArrayList,userArrayList);
                    for(int i = 0;i<mentionsArray.length();i++){
                        int j = replyModelArrayList.size() - mentionsArray.length() + i;
                        replyModelArrayList.get(j).setType(mentionsArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(j).setDate(mentionsArray.getJSONObject(i).getLong("date"));
                    }
                    // Wall items use the same pattern; the offset arithmetic relies on nothing
                    // else being appended between parceItems and this loop.
                    JSONArray wallArray = response.json.getJSONObject("response").getJSONObject("wall").getJSONArray("items");
                    parceItems(wallArray,replyModelArrayList,userArrayList);
                    for(int i = 0;i<wallArray.length();i++){
                        int j = replyModelArrayList.size() - wallArray.length() + i;
                        replyModelArrayList.get(j).setType(wallArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(j).setDate(wallArray.getJSONObject(i).getLong("date"));
                    }
                    // Reposts are the last section read, so their records sit at the tail of the
                    // list until the sort reorders them.
                    JSONArray repostsArray = response.json.getJSONObject("response").getJSONObject("reposts").getJSONArray("items");
                    parceItems(repostsArray,replyModelArrayList,userArrayList);
                    for(int i = 0;i<repostsArray.length();i++){
                        int j = replyModelArrayList.size() - repostsArray.length() + i;
                        replyModelArrayList.get(j).setType(repostsArray.getJSONObject(i).getString("type"));
                        replyModelArrayList.get(j).setDate(repostsArray.getJSONObject(i).getLong("date"));
                    }
                    // Sorts newest first by comparing rhs to lhs. For example, dates 100, 300 and
                    // 200 end up ordered 300, 200, 100. Collections.sort is stable, so equal dates
                    // keep their section order.
                    Collections.sort(replyModelArrayList, (lhs, rhs) -> Long.compare(rhs.getDate(),lhs.getDate()));
                } catch (JSONException e) {
                    // A parse failure is only printed, and execution continues with whatever
                    // records were appended before the exception.
                    e.printStackTrace();
                }
                // Starts at 1 because each record is compared with the one before it; the first
                // record keeps its default groupNumber of 0.
                for (int i = 1;i<replyModelArrayList.size();i++){
                    // When either of the two records has no author name, its groupNumber is left
                    // untouched (0 by default), so unnamed records never join a run.
                    if(replyModelArrayList.get(i) != null && replyModelArrayList.get(i-1) != null &&
                            replyModelArrayList.get(i).getFromName() != null && replyModelArrayList.get(i-1).getFromName() != null){
                        if (replyModelArrayList.get(i).getType().equals(replyModelArrayList.get(i-1).getType()) &&
                                replyModelArrayList.get(i).getFromName().equals(replyModelArrayList.get(i-1).getFromName())){
                            // Extends the run. Three adjacent records with the same type and the
                            // same name get 0, 1 and 2, and a fourth record of a different type
                            // resets to 0.
                            replyModelArrayList.get(i).setGroupNumber(replyModelArrayList.get(i-1).getGroupNumber() + 1);
                        } else {
                            replyModelArrayList.get(i).setGroupNumber(0);
                        }
                    }
                }

                // Delivers the list even when it is empty or only partly parsed.
                result.onResult(replyModelArrayList);

            }
        });
    }

    /**
     * Callback through which getData hands back the finished, sorted and grouped list.
     */
    public interface Result{
        void onResult(ArrayList<ReplyModel> replyModelArrayList);
    }

    /**
     * Appends exactly one record per element of array, reading type, date, the parent object and
     * the feedback author. A JSONException stops the loop, and records already appended stay in
     * the caller's list.
     */
    private void parceItems(JSONArray array, ArrayList<ReplyModel> replyModelArrayList, ArrayList<User> userArrayList){
        try {
            for(int i = 0;i<array.length();i++){

                // The record is added first and then filled through lastReplyModelPosition, so
                // every set call below targets the element just appended.
                replyModelArrayList.add(new ReplyModel());
                int lastReplyModelPosition = replyModelArrayList.size() - 1;
                replyModelArrayList.get(lastReplyModelPosition).setType(array.getJSONObject(i).getString("type"));
                replyModelArrayList.get(lastReplyModelPosition).setDate(array.getJSONObject(i).getLong("date"));
                // Parent data is optional. Without it the record keeps null parent, post and photo
                // fields, and only the feedback part below can fill it.
                if(!array.getJSONObject(i).isNull("parent")) {

                    JSONObject parent = array.getJSONObject(i).getJSONObject("parent");
                    // The parent's author id comes from to_id when present, otherwise from
                    // owner_id. If neither key exists, getString throws and ends parsing of the
                    // whole array.
                    if(!parent.isNull("to_id")){
                        replyModelArrayList.get(lastReplyModelPosition).setParentFromId(parent.getString("to_id"));
                    } else {
                        replyModelArrayList.get(lastReplyModelPosition).setParentFromId(parent.getString("owner_id"));
                    }
                    if(!parent.isNull("title"))
                        replyModelArrayList.get(lastReplyModelPosition).setTitle(parent.getString("title"));
                    // photo_604 is checked after photo_130, so when both exist the larger image
                    // wins.
                    if(!parent.isNull("photo_130"))
                        replyModelArrayList.get(lastReplyModelPosition).setPhoto(parent.getString("photo_130"));
                    if(!parent.isNull("photo_604"))
                        replyModelArrayList.get(lastReplyModelPosition).setPhoto(parent.getString("photo_604"));
                    // id is required here: a parent without it throws and aborts the remaining
                    // items.
                    replyModelArrayList.get(lastReplyModelPosition).setParentId(parent.getString("id"));
                    if(!parent.isNull("to_id"))
                        replyModelArrayList.get(lastReplyModelPosition).setParentToId(parent.getString("to_id"));
                    if(!parent.isNull("date"))
                        replyModelArrayList.get(lastReplyModelPosition).setParentDate(parent.getLong("date"));
                    // Parent text longer than 50 characters is cut to 50 and followed by "...". A
                    // 60-character text becomes 53 characters; a 50-character text is kept whole.
                    if(!parent.isNull("text")) {
                        String text = parent.getString("text");
                        if(text.length() > 50){
                            text = text.substring(0,50) + "...";
                        }
                        replyModelArrayList.get(lastReplyModelPosition).setParentText(text);
                    }
                    // A nested post supplies the truncated post text and, when its from_id is
                    // present, the post author and id; a post without from_id leaves those two
                    // fields unset.
                    if(!parent.isNull("post")) {
                        String text = parent.getJSONObject("post").getString("text");
                        if(text.length() > 50){
                            text = text.substring(0,50) + "...";
                        }
                        replyModelArrayList.get(lastReplyModelPosition).setParentPostText(text);
                        if(!parent.getJSONObject("post").isNull("from_id")) {
                            replyModelArrayList.get(lastReplyModelPosition).setPostFromId(parent.getJSONObject("post").getString("from_id"));
                            replyModelArrayList.get(lastReplyModelPosition).setPostId(parent.getJSONObject("post").getString("id"));
                        }
                    } else {
                        // Without a nested post, the post reference falls back to the parent's own
                        // author id and id, which were set just above.
                        replyModelArrayList.get(lastReplyModelPosition).setPostFromId(replyModelArrayList.get(lastReplyModelPosition).getParentFromId());
                        replyModelArrayList.get(lastReplyModelPosition).setPostId(replyModelArrayList.get(lastReplyModelPosition).getParentId());
                    }
                    // Only the first attachment is read, and its data lives under a key equal to
                    // its type; for example type "photo" means attachments[0].photo.
                    if(!parent.isNull("attachments")){
                        JSONArray attachmentsArray = parent.getJSONArray("attachments");
                        if(attachmentsArray.length() > 0 && !attachmentsArray.getJSONObject(0).isNull("type")){
                            JSONObject attach = attachmentsArray.getJSONObject(0).getJSONObject(attachmentsArray.getJSONObject(0).getString("type"));
                            // These attachment images are used only when no parent image was
                            // found, so photo_130 or photo_604 on the parent takes priority, and
                            // photo_604 beats thumb_photo.
                            if(!attach.isNull("photo_604") && replyModelArrayList.get(lastReplyModelPosition).getPhoto() == null)
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("photo_604"));
                            if(!attach.isNull("thumb_photo") && replyModelArrayList.get(lastReplyModelPosition).getPhoto() == null)
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("thumb_photo"));
                            // access_key, text, album_id, id and owner_id are copied
                            // unconditionally, so the nested post's attachment below can overwrite
                            // them.
                            if(!attach.isNull("access_key"))
                                replyModelArrayList.get(lastReplyModelPosition).setAccessKey(attach.getString("access_key"));
                            if(!attach.isNull("text"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachText(attach.getString("text"));
                            if(!attach.isNull("album_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachAlbumId(attach.getString("album_id"));
                            if(!attach.isNull("id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachId(attach.getString("id"));
                            if(!attach.isNull("owner_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachOwnerId(attach.getString("owner_id"));
                        }
                    }

                    // The post type is only a marker for which of the two nested objects exists;
                    // video wins when both are present. Feedback attachments further down may
                    // replace it with their own type.
                    if(!parent.isNull("video"))
                        replyModelArrayList.get(lastReplyModelPosition).setParentPostType("video");
                    else if (!parent.isNull("photo"))
                        replyModelArrayList.get(lastReplyModelPosition).setParentPostType("photo");

                    // The nested post's first attachment is read the same way, again only filling
                    // photo when it is still null.
                    if(!parent.isNull("post") && !parent.getJSONObject("post").isNull("attachments")){
                        JSONArray attachmentsArray = parent.getJSONObject("post").getJSONArray("attachments");
                        if(attachmentsArray.length() > 0 && !attachmentsArray.getJSONObject(0).isNull("type")){
                            JSONObject attach = attachmentsArray.getJSONObject(0).getJSONObject(attachmentsArray.getJSONObject(0).getString("type"));
                            if(!attach.isNull("photo_604") && replyModelArrayList.get(lastReplyModelPosition).getPhoto() == null)
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("photo_604"));
                            if(!attach.isNull("thumb_photo") && replyModelArrayList.get(lastReplyModelPosition).getPhoto() == null)
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("thumb_photo"));
                            if(!attach.isNull("access_key"))
                                replyModelArrayList.get(lastReplyModelPosition).setAccessKey(attach.getString("access_key"));
                            if(!attach.isNull("text"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachText(attach.getString("text"));
                            if(!attach.isNull("album_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachAlbumId(attach.getString("album_id"));
                            if(!attach.isNull("id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachId(attach.getString("id"));
                            if(!attach.isNull("owner_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachOwnerId(attach.getString("owner_id"));
                        }
                    }

                    // This runs only when no post text was set, which means the parent had no
                    // nested post, because getString on a present post returns non-null text.
                    if(replyModelArrayList.get(lastReplyModelPosition).getParentPostText() == null && !parent.isNull("video")){
                        JSONObject video = parent.getJSONObject("video");
                        // A video's title stands in for the post text, and its owner_id and id
                        // replace the post reference set earlier.
                        replyModelArrayList.get(lastReplyModelPosition).setParentPostText(video.getString("title"));
                        if(!video.isNull("access_key"))
                            replyModelArrayList.get(lastReplyModelPosition).setAccessKey(video.getString("access_key"));
                        replyModelArrayList.get(lastReplyModelPosition).setPostFromId(video.getString("owner_id"));
                        replyModelArrayList.get(lastReplyModelPosition).setPostId(video.getString("id"));
                        // The largest available video preview wins (800, then 640, then 320), and
                        // it overrides any photo chosen earlier.
                        if(!video.isNull("photo_800"))
                            replyModelArrayList.get(lastReplyModelPosition).setPhoto(video.getString("photo_800"));
                        else if(!video.isNull("photo_640"))
                            replyModelArrayList.get(lastReplyModelPosition).setPhoto(video.getString("photo_640"));
                        else if(!video.isNull("photo_320"))
                            replyModelArrayList.get(lastReplyModelPosition).setPhoto(video.getString("photo_320"));
                    }
                    // Skipped when the video block above already set the post text. photo_604 is
                    // read without a null check, so a photo object lacking it throws.
                    if(replyModelArrayList.get(lastReplyModelPosition).getParentPostText() == null && !parent.isNull("photo")){
                        JSONObject video = parent.getJSONObject("photo");
                        replyModelArrayList.get(lastReplyModelPosition).setParentPostText(video.getString("text"));
                        replyModelArrayList.get(lastReplyModelPosition).setPostFromId(video.getString("owner_id"));
                        replyModelArrayList.get(lastReplyModelPosition).setPostId(video.getString("id"));
                        replyModelArrayList.get(lastReplyModelPosition).setPhoto(video.getString("photo_604"));
                    }

                }
                // Author data comes from feedback, which may be an object with an items array, a
                // single object, or any other value; non-object values are ignored.
                if(!array.getJSONObject(i).isNull("feedback")){
                    // Same last-match-wins lookup as the followers section. Here a feedback
                    // entry's id goes into postId, overwriting any post id taken from the parent.
                    if(array.getJSONObject(i).get("feedback") instanceof JSONObject && !array.getJSONObject(i).getJSONObject("feedback").isNull("items")){
                        JSONArray likersArray = array.getJSONObject(i).getJSONObject("feedback").getJSONArray("items");
                        for(int j = 0;j<likersArray.length();j++){
                            for (int k = 0;k<userArrayList.size();k++){
                                if(userArrayList.get(k).getId().equals(likersArray.getJSONObject(j).getString("from_id"))){
                                    replyModelArrayList.get(lastReplyModelPosition).setFromPhoto(userArrayList.get(k).getPhoto100());
                                    replyModelArrayList.get(lastReplyModelPosition).setFromSex(userArrayList.get(k).getSex());
                                    replyModelArrayList.get(lastReplyModelPosition).setFromId(likersArray.getJSONObject(j).getString("from_id"));
                                    if(!likersArray.getJSONObject(j).isNull("id"))
                                        replyModelArrayList.get(lastReplyModelPosition).setPostId(likersArray.getJSONObject(j).getString("id"));
                                    if(!likersArray.getJSONObject(j).isNull("to_id"))
                                        replyModelArrayList.get(lastReplyModelPosition).setToId(likersArray.getJSONObject(j).getString("to_id"));
                                    replyModelArrayList.get(lastReplyModelPosition).setFromName(userArrayList.get(k).getFirstName() + " " + userArrayList.get(k).getLastName());
                                    break;
                                }
                            }
                        }
                    } else if(array.getJSONObject(i).get("feedback") instanceof JSONObject){
                        // A single feedback object gives the author directly; unlike the items
                        // branch, its id is stored in the id field rather than in postId.
                        JSONObject likersObject = array.getJSONObject(i).getJSONObject("feedback");
                        for (int k = 0;k<userArrayList.size();k++){
                            // If from_id matches no profile or group, the author fields stay null,
                            // and the record is then skipped by the grouping pass in getData.
                            if(userArrayList.get(k).getId().equals(likersObject.getString("from_id"))){
                                replyModelArrayList.get(lastReplyModelPosition).setFromPhoto(userArrayList.get(k).getPhoto100());
                                replyModelArrayList.get(lastReplyModelPosition).setFromSex(userArrayList.get(k).getSex());
                                replyModelArrayList.get(lastReplyModelPosition).setFromId(likersObject.getString("from_id"));
                                if(!likersObject.isNull("id"))
                                    replyModelArrayList.get(lastReplyModelPosition).setId(likersObject.getString("id"));
                                if(!likersObject.isNull("to_id"))
                                    replyModelArrayList.get(lastReplyModelPosition).setToId(likersObject.getString("to_id"));
                                replyModelArrayList.get(lastReplyModelPosition).setFromName(userArrayList.get(k).getFirstName() + " " + userArrayList.get(k).getLastName());
                                break;
                            }
                        }
                        // Comment text longer than 80 characters is cut to 80 and followed by
                        // "...". A 100-character comment becomes 83 characters long.
                        if(!likersObject.isNull("text")) {
                            replyModelArrayList.get(lastReplyModelPosition).setCommentText(likersObject.getString("text"));
                            if(replyModelArrayList.get(lastReplyModelPosition).getCommentText().toString().length()>80){
                                replyModelArrayList.get(lastReplyModelPosition).setCommentText(replyModelArrayList.get(lastReplyModelPosition).getCommentText().substring(0,80) + "...");
                            }
                        }
                    }

                    // The feedback's own first attachment sets the post type to the attachment
                    // type, replacing the "video" or "photo" marker set from the parent.
                    if(array.getJSONObject(i).get("feedback") instanceof JSONObject && !array.getJSONObject(i).getJSONObject("feedback").isNull("attachments")){
                        JSONArray attachmentsArray = array.getJSONObject(i).getJSONObject("feedback").getJSONArray("attachments");
                        if(attachmentsArray.length() > 0 && !attachmentsArray.getJSONObject(0).isNull("type")){
                            // The attachment type also names the key under which its data sits, as
                            // with parent attachments.
                            replyModelArrayList.get(lastReplyModelPosition).setParentPostType(attachmentsArray.getJSONObject(0).getString("type"));
                            JSONObject attach = attachmentsArray.getJSONObject(0).getJSONObject(attachmentsArray.getJSONObject(0).getString("type"));
                            // Unlike the parent attachments, these images overwrite photo
                            // unconditionally and in order, so thumb_photo beats photo_640, which
                            // beats photo_604, and any of them replaces the parent's image.
                            if(!attach.isNull("photo_604"))
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("photo_604"));
                            if(!attach.isNull("photo_640"))
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("photo_640"));
                            if(!attach.isNull("thumb_photo"))
                                replyModelArrayList.get(lastReplyModelPosition).setPhoto(attach.getString("thumb_photo"));
                            if(!attach.isNull("access_key"))
                                replyModelArrayList.get(lastReplyModelPosition).setAccessKey(attach.getString("access_key"));
                            if(!attach.isNull("text"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachText(attach.getString("text"));
                            if(!attach.isNull("album_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachAlbumId(attach.getString("album_id"));
                            if(!attach.isNull("id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachId(attach.getString("id"));
                            if(!attach.isNull("owner_id"))
                                replyModelArrayList.get(lastReplyModelPosition).setAttachOwnerId(attach.getString("owner_id"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only printed. The caller goes on to read the next section, and its index arithmetic
            // assumes this array was fully appended.
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    /**
     * Read by the row display; getData assigns it after sorting, so it is 0 on any record that has
     * not been through that pass.
     */
    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * Null unless a single-object feedback had text; otherwise at most 80 characters plus "...".
     */
    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachOwnerId() {
        return attachOwnerId;
    }

    public void setAttachOwnerId(String attachOwnerId) {
        this.attachOwnerId = attachOwnerId;
    }

    public String getAttachText() {
        return attachText;
    }

    public void setAttachText(String attachText) {
        this.attachText = attachText;
    }

    public String getAttachAlbumId() {
        return attachAlbumId;
    }

    public void setAttachAlbumId(String attachAlbumId) {
        this.attachAlbumId = attachAlbumId;
    }

    /**
     * Never null after construction unless a caller passes null to the setter; it defaults to "".
     */
    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostFromId() {
        return postFromId;
    }

    public void setPostFromId(String postFromId) {
        this.postFromId = postFromId;
    }

    /**
     * May come from the parent, a video preview, the parent's post, or a feedback attachment,
     * depending on which JSON keys were present.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentPostText() {
        return parentPostText;
    }

    public void setParentPostText(String parentPostText) {
        this.parentPostText = parentPostText;
    }

    public String getFromSex() {
        return fromSex;
    }

    public void setFromSex(String fromSex) {
        this.fromSex = fromSex;
    }

    /**
     * First and last name joined by one space; for groups it ends with that space, and it is null
     * when no author matched.
     */
    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentFromId() {
        return parentFromId;
    }

    public void setParentFromId(String parentFromId) {
        this.parentFromId = parentFromId;
    }

    public String getParentToId() {
        return parentToId;
    }

    public void setParentToId(String parentToId) {
        this.parentToId = parentToId;
    }

    /**
     * Either "video", "photo", the type of the feedback's first attachment, or null.
     */
    public String getParentPostType() {
        return parentPostType;
    }

    public void setParentPostType(String parentPostType) {
        this.parentPostType = parentPostType;
    }

    public String getParentText() {
        return parentText;
    }

    public void setParentText(String parentText) {
        this.parentText = parentText;
    }

    public String getParentCanDelete() {
        return parentCanDelete;
    }

    public void setParentCanDelete(String parentCanDelete) {
        this.parentCanDelete = parentCanDelete;
    }

    public String getFromPhoto() {
        return fromPhoto;
    }

    public void setFromPhoto(String fromPhoto) {
        this.fromPhoto = fromPhoto;
    }

    public long getParentDate() {
        return parentDate;
    }

    public void setParentDate(long parentDate) {
        this.parentDate = parentDate;
    }

    /**
     * Grouping in getData calls equals on this value, so records in the list are expected to carry
     * a type from their JSON item.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The sort key for the list; values are used as read from the item's date field.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Returns the list object itself, so changes made through it show up in this record.
     */
    public ArrayList<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public void setAttachmentModels(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
    }



}
