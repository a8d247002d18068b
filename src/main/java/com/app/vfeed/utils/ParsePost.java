/*
 * Fills a FeedCard from one feed JSON object that holds a post plus optional groups and profiles
 * arrays. It first collects the authors into a User list, giving group ids a leading minus. It
 * then copies post fields such as date, counters, text, repost data, geo and attachments onto the
 * card. Finally it matches the source, repost and signer ids against that list to set names and
 * photos. Attachments go through ParseData.getAttachFeed, whose returned card replaces the local
 * one. A JSONException stops parsing at that point, and the card is returned as filled so far.
 */
package com.app.vfeed.utils;

import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePost {

    /**
     * Holds the attachments array chosen for the current parse: the first repost's attachments if
     * it has any, otherwise the post's own.
     */
    private JSONArray attachments;

    // Разбор поста ленты в карточку
    public FeedCard parse(JSONObject jsonObject, FeedCard feedCard) {
        try {

            ArrayList<User> users = new ArrayList<>();

            // Group entries without an id are skipped. For entries with an id, name and photo_100
            // must be present, or getString throws and ends the parse.
            if (!jsonObject.isNull("groups")){
                JSONArray groups = jsonObject.getJSONArray("groups");
                for (int i = 0; i < groups.length(); i++){
                    if (!groups.getJSONObject(i).isNull("id")) {
                        users.add(new User());
                        // для групп добавляем "-" в начале id
                        users.get(users.size() - 1).setId("-" + groups.getJSONObject(i).getString("id"));
                        users.get(users.size() - 1).setFirstName(groups.getJSONObject(i).getString("name"));
                        users.get(users.size() - 1).setPhoto50(groups.getJSONObject(i).getString("photo_100"));
                        users.get(users.size() - 1).setIsgroup(true);
                    }
                }
            }
            // Profiles keep their plain id. The display name is the first and last name joined by
            // a space, e.g. "Ann" and "Lee" give "Ann Lee", or an empty string when first_name is
            // null.
            if (!jsonObject.isNull("profiles")){
                JSONArray profiles = jsonObject.getJSONArray("profiles");

                for (int i = 0; i < profiles.length(); i++){
                    if (!profiles.getJSONObject(i).isNull("id")) {
                        users.add(new User());
                        users.get(users.size() - 1).setId(profiles.getJSONObject(i).getString("id"));
                        if (!profiles.getJSONObject(i).isNull("first_name"))
                            users.get(users.size() - 1).setFirstName(profiles.getJSONObject(i).getString("first_name")
                                    + " " + profiles.getJSONObject(i).getString("last_name"));
                        else
                            users.get(users.size() - 1).setFirstName("");
                        users.get(users.size() - 1).setPhoto50(profiles.getJSONObject(i).getString("photo_100"));
                        users.get(users.size() - 1).setIsgroup(false);
                    }
                }
            }

            JSONObject post;

            post = jsonObject.getJSONObject("post");

            // The post object and its date are required; if either is missing, the parse throws
            // before any card field is set.
            TimeFormatter mTimeFormatter = new TimeFormatter(post.getLong("date"));
            feedCard.setDate(mTimeFormatter.getTimeStringFeed());

            if (!post.isNull("post_id"))
                feedCard.setPostId(post.getString("post_id"));
            else
                feedCard.setPostId(post.getString("id"));

            // An owner id already on the card is kept; owner_id from the JSON only fills an empty
            // one.
            if (!post.isNull("owner_id")) {
                if (feedCard.getOwnerId() == null)
                    feedCard.setOwnerId(post.getString("owner_id"));
            }

            if (!post.isNull("can_delete"))
                feedCard.setCanDelete(post.getString("can_delete"));
            if (!post.isNull("can_edit"))
                feedCard.setCanEdit(post.getString("can_edit"));
            if (!post.isNull("can_pin"))
                feedCard.setCanPin(post.getString("can_pin"));
            if (!post.isNull("is_pinned"))
                feedCard.setIsPinned(post.getString("is_pinned"));

            JSONObject likes;
            likes = post.getJSONObject("likes");
            // A zero count is stored as an empty string, and getString turns a numeric 0 into "0"
            // for this comparison. A missing can_like defaults to "1".
            if (likes.getString("count").equals("0"))
                feedCard.setLikes("");
            else
                feedCard.setLikes(likes.getString("count"));
            if (!likes.isNull("can_like"))
                feedCard.setCanLike(likes.getString("can_like"));
            else
                feedCard.setCanLike("1");

            feedCard.setUserLikes(likes.getString("user_likes"));

            // views comes in two shapes: an object whose count goes to setViews, or a bare integer
            // that goes to setVideoViews.
            if(!post.isNull("views")){
                if (post.get("views") instanceof JSONObject) {
                    feedCard.setViews(post.getJSONObject("views").getString("count"));
                }
                if (post.get("views") instanceof Integer) {
                    feedCard.setVideoViews(post.getString("views"));
                }
            }

            JSONObject reposts;
            reposts = post.getJSONObject("reposts");
            if (reposts.getString("count").equals("0"))
                feedCard.setReposts("");
            else
                feedCard.setReposts(reposts.getString("count"));

            feedCard.setUserReposted(reposts.getString("user_reposted"));

            // comments may likewise be an object with count and can_post, or a plain string copied
            // as is; a missing key throws from get.
            if (post.get("comments") instanceof JSONObject) {
                JSONObject comments = post.getJSONObject("comments");
                if (comments.getString("count").equals("0")) {
                    feedCard.setComments("");
                } else {
                    feedCard.setComments(comments.getString("count"));
                }
                if (!comments.isNull("can_post")) {
                    feedCard.setCanComment(comments.getString("can_post"));
                }
            } else if (post.get("comments") instanceof String) {
                feedCard.setComments(post.getString("comments"));
            }
            if (!post.isNull("source_id")) {
                feedCard.setSourceId(post.getString("source_id"));
            }

            if (!post.isNull("from_id"))
                feedCard.setFromId(post.getString("from_id"));

            // Text is taken only when there is no photo_604 field; otherwise a title, if present,
            // fills the signer name.
            if (!post.isNull("text") && post.isNull("photo_604")) {
                feedCard.setText(post.getString("text"));
                feedCard.setTextShort(post.getString("text"));
            } else {
                if (!post.isNull("title")) // Новые видео имеют тайтл, а не текст!
                    feedCard.setSignerName(post.getString("title"));
            }
               /*
                * repost
                */
            JSONArray copyHistory;
            // Reset on every call, so the attachment check below sees only this post's data.
            attachments = null;
            // Only the first copy_history entry is read. Its from_id and text are required, and it
            // must contain post_source.
            if (!post.isNull("copy_history")) {
                copyHistory = post.getJSONArray("copy_history");
                if (!copyHistory.getJSONObject(0).isNull("signer_id"))
                    feedCard.setSignerIdRe(copyHistory.getJSONObject(0).getString("signer_id"));
                feedCard.setFromIdRePost(copyHistory.getJSONObject(0).getString("from_id"));
                feedCard.setTextRe(copyHistory.getJSONObject(0).getString("text"));
                feedCard.setTextReShort(copyHistory.getJSONObject(0).getString("text"));
                if (!copyHistory.getJSONObject(0).isNull("date")) {
                    TimeFormatter mTimeFormatter1 = new TimeFormatter(copyHistory.getJSONObject(0).getLong("date"));
                    feedCard.setDateRe(mTimeFormatter1.getTimeStringFeed());
                }
                // Repost attachments are stored in the field; further down they take precedence
                // over the post's own attachments.
                if (!copyHistory.getJSONObject(0).isNull("attachments")) {
                    attachments = copyHistory.getJSONObject(0).getJSONArray("attachments");
                    feedCard.setTypeRe(copyHistory.getJSONObject(0).getString("post_type"));
                    feedCard.setPostIdRe(copyHistory.getJSONObject(0).getString("id"));
                    feedCard.setOwnerIdRe(copyHistory.getJSONObject(0).getString("owner_id"));
                }
                // A repost link URL is appended to the repost text after two newlines.
                if (!copyHistory.getJSONObject(0).getJSONObject("post_source").isNull("link"))
                    feedCard.setTextRe(feedCard.getTextRe() + "\n\n" + copyHistory.getJSONObject(0).getJSONObject("post_source").getJSONObject("link").getString("url"));
            }

            if (!post.isNull("geo")) {
                if (!post.getJSONObject("geo").isNull("showmap"))
                    feedCard.setGeoShowmap(post.getJSONObject("geo").getInt("showmap"));
                String coordinates;

                if (!post.getJSONObject("geo").isNull("coordinates")) {
                    coordinates = post.getJSONObject("geo").getString("coordinates");
                    // coordinates is split at its first space, e.g. "55.7 37.6" gives lat "55.7"
                    // and lon "37.6". With no space, or a space at the start, x is -1 or 0 and
                    // neither value is set.
                    int x = coordinates.indexOf(" ");
                    if (x > 0) {
                        String lat = coordinates.substring(0, x);
                        String lon = coordinates.substring(x + 1, coordinates.length());
                        feedCard.setGeoLat(lat);
                        feedCard.setGeoLon(lon);
                    }
                }
                // geo.place must exist whenever geo is present, or getJSONObject throws.
                if (!post.getJSONObject("geo").getJSONObject("place").isNull("id"))
                    feedCard.setPlaceId(post.getJSONObject("geo").getJSONObject("place").getString("id"));
                if (!post.getJSONObject("geo").getJSONObject("place").isNull("title"))
                    feedCard.setGeoTitle(post.getJSONObject("geo").getJSONObject("place").getString("title"));
                if (!post.getJSONObject("geo").getJSONObject("place").isNull("city"))
                    feedCard.setGeoCity(post.getJSONObject("geo").getJSONObject("place").getString("city"));

            }

            if (!post.isNull("signer_id")) {
                feedCard.setSignerId(post.getString("signer_id"));
            }

            // When the repost had attachments, the post's own attachments array is not read.
            // ParseData is created with two null arguments.
            if (!post.isNull("attachments") || attachments != null) {
                if (attachments == null)
                    attachments = post.getJSONArray("attachments");
                ParseData parseData = new ParseData(null, null);
                feedCard = parseData.getAttachFeed(feedCard, attachments);
            }

            // The post link is appended to the card text after two newlines when text exists; when
            // the text is null, the link becomes the whole text.
            if (!post.isNull("post_source")){
                if (!post.getJSONObject("post_source").isNull("link"))
                    feedCard.setText((feedCard.getText() == null ? "" : feedCard.getText() + "\n\n") + post.getJSONObject("post_source").getJSONObject("link").getString("url"));
            }

            // A leading minus is stripped from fromId, e.g. "-42" becomes "42".
            if (feedCard.getFromId() != null && feedCard.getFromId().substring(0, 1).equals("-"))
                feedCard.setFromId(feedCard.getFromId().substring(1, feedCard.getFromId().length()));

            // Every collected user is compared against the repost author, the post source and the
            // signer; a later match overwrites an earlier one.
            for (int j = 0; j < users.size(); j++) {
                if (feedCard.getFromIdRePost() != null) {
                    if (feedCard.getFromIdRePost().equals(users.get(j).getId())) {
                        feedCard.setPhoto50Re(users.get(j).getPhoto50());
                        feedCard.setNameRe(users.get(j).getFirstName());
                        // For a group, the matched id is stored as fromIdRePost; for a profile, it
                        // is stored as userIdRe.
                        if (users.get(j).isgroup()) {
                            feedCard.setFromIdRePost(users.get(j).getId());
                        } else {
                            feedCard.setUserIdRe(users.get(j).getId());
                        }
                    }
                }

                String id = feedCard.getSourceId(); // source_id предпочтительнее owner_id
                if (id == null){ // Бывают посты где нет source_id, поэтому используем owner_id.
                    id = feedCard.getOwnerId();
                }

                // Group ids carry the minus added above, so a source id of "-42" matches the group
                // whose JSON id is 42.
                if (id.equals(users.get(j).getId())) {
                    feedCard.setPhoto50(users.get(j).getPhoto50());
                    feedCard.setName(users.get(j).getFirstName());
                }
                if (feedCard.getSignerId()!= null) {
                    if (feedCard.getSignerId().equals(users.get(j).getId())) {
                        feedCard.setSignerName(users.get(j).getFirstName());
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception reaches the caller.
            e.printStackTrace();
        }

        return feedCard;
    }
}
