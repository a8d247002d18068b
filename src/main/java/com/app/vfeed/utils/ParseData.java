/*
 * Turns the JSON of VK API replies, held in the VKResponse given to the constructor, into the
 * app's model objects and hands them to the listener interfaces declared at the end of the class.
 * Each public parse method reads response.json for one kind of reply: news feed, new-post count,
 * dialogs, friends, groups, search, countries, cities, chat history, and user or group pages. The
 * feed is parsed off the main thread by feed(), which builds FeedCard objects, passes each post's
 * attachments to getAttachFeed and stores its results in fields that the main-thread subscriber
 * reads. Dialogs chain two more requests, users and then groups, before completing. The display
 * width drives photo grid sizes and text truncation.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.app.vfeed.model.ChatMessage;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.Photo;
import com.app.vfeed.model.User;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.section.messenger.dialogsList.DialogsModel;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single VKResponse, and every parse method reads that same response.json, so a new
 * instance is needed for each API reply. Listeners and feed results are kept in fields, so calls
 * made on one instance share that state.
 */
public class ParseData {

    private Context context;
    private VKResponse response;
    public ParseData(Context context, VKResponse response) {
        this.context = context;
        this.response = response;
    }

    /**
     * Returns the default display's width in pixels from Display.getSize, using the context from
     * DisplayMetrics.getContext(). It is the base for the market text limits, the per-photo scale
     * in changeWidthHeight and the row width of the photo grid in getAttachFeed.
     */
    private int getWidthDisplay(){

        int width;
        WindowManager wm = (WindowManager) DisplayMetrics.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        return  width;
    }

    //  Число новых новостей
    public void getCount(CountNewNewsListener _countNewNewsListener){

        // Stores the listener in a field, then counts the items whose type is "post" and reports
        // that count minus one. For example, three post items and one item of another type report
        // 2. Items without type are not counted. A reply whose items are absent or null goes to
        // onError with the raw JSON text, and a JSONException goes to onError with the exception
        // text.
        countNewNewsListener = _countNewNewsListener;

        try {
            if (!response.json.getJSONObject("response").isNull("items")) {

                JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

                int count = 0;

                for (int i = 0; i < items.length(); i++) {

                    if (!items.getJSONObject(i).isNull("type")) {
                        if (items.getJSONObject(i).getString("type").equals("post")) count = count + 1;
                    }

                }
                // The minus one is applied even when no posts are found, so a reply with no post
                // items reports -1.
                countNewNewsListener.getCountNewNews(count - 1);
            } else {
                countNewNewsListener.onError(response.json.toString());
            }
        }catch (JSONException e){
            countNewNewsListener.onError(e.toString());
            e.printStackTrace();
        }
    }


    // Лента
    public void getFeed(String startFrom, GetNewsFeedListener getNewsFeedListener){

        // map is placed before observeOn, so feed() runs on the io scheduler and the subscriber
        // runs on the main thread.
        Single.just(1)
                .subscribeOn(Schedulers.io())
                .map((Integer integer) -> feed(startFrom))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // The boolean from feed() only signals success. The cards, the end date and
                    // the next cursor travel through the fields feedCards, endTime and startFrom,
                    // which feed() assigns just before it returns true. this.startFrom is the
                    // field, not the startFrom parameter captured by the map step.
                    if(aBoolean) {
                        getNewsFeedListener.getFeedCard(feedCards, endTime, this.startFrom);
                    }else {
                        // feed() returns false only after catching a JSONException. Any other
                        // exception thrown inside it reaches Throwable::printStackTrace, and
                        // neither listener method runs.
                        getNewsFeedListener.onError();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Holds the output of the latest successful feed() call, read by the getFeed subscriber. A
     * failed call leaves the previous values in place, because they are assigned only at the end
     * of the try block.
     */
    private ArrayList<FeedCard> feedCards;
    /**
     * endTime is the raw date of the first item on a first page and null otherwise. startFrom is
     * the cursor for the next page, or the value passed in when the reply has no next_from.
     */
    private String endTime, startFrom;

    /**
     * Parses a newsfeed reply in three passes: it builds an author list from groups and profiles,
     * turns each item into a FeedCard, then fills in names and avatars by matching ids. The
     * groups, profiles and items arrays must all be present, or the JSONException makes the method
     * return false with nothing stored.
     */
    private boolean feed(String _startFrom) {

        boolean ok = true;

        ArrayList<FeedCard> feedCardList = new ArrayList<FeedCard>();
        ArrayList<User> users = new ArrayList<User>();

        try {

            JSONObject jsonObject = response.json.getJSONObject("response");

            JSONArray groups = jsonObject.getJSONArray("groups");
            JSONArray profiles = jsonObject.getJSONArray("profiles");

            for (int i = 0; i < groups.length(); i++) {

                if (!groups.getJSONObject(i).isNull("id")) {

                    // Group ids get a leading "-", so group 123 is stored as "-123". The matching
                    // pass at the end compares that form directly with fromIdRePost and strips the
                    // "-" again, under conditions, for fromId and sourceId. name and photo_100 are
                    // required for each group that has an id.
                    users.add(new User());
                    users.get(users.size() - 1).setId("-" + groups.getJSONObject(i).getString("id"));
                    users.get(users.size() - 1).setFirstName(groups.getJSONObject(i).getString("name"));
                    users.get(users.size() - 1).setPhoto50(groups.getJSONObject(i).getString("photo_100"));
                    users.get(users.size() - 1).setIsgroup(true);
                }
            }

            for (int i = 0; i < profiles.length(); i++) {

                if (!profiles.getJSONObject(i).isNull("id")) {

                    users.add(new User());
                    users.get(users.size() - 1).setId(profiles.getJSONObject(i).getString("id"));

                    // When first_name is present, last_name is required and the two are joined
                    // with a space, e.g. "Ann" and "Lee" give "Ann Lee". Without first_name the
                    // name is empty, while photo_100 is still required.
                    if (!profiles.getJSONObject(i).isNull("first_name")) {
                        users.get(users.size() - 1).setFirstName(profiles.getJSONObject(i).getString("first_name")
                                + " " + profiles.getJSONObject(i).getString("last_name"));
                    } else {
                        users.get(users.size() - 1).setFirstName("");
                    }

                    users.get(users.size() - 1).setPhoto50(profiles.getJSONObject(i).getString("photo_100"));

                    users.get(users.size() - 1).setIsgroup(false);
                }
            }


            JSONArray items = jsonObject.getJSONArray("items");

            String endDate = null;
            // endDate is taken only on a first page, recognised by an empty cursor, and only when
            // that page has items; on later pages it stays null.
            if (_startFrom.equals("") && items.length() > 0) endDate = items.getJSONObject(0).getString("date");
            // When next_from is missing the incoming cursor is kept, so the caller gets back the
            // same value it passed.
            if (!jsonObject.isNull("next_from")) _startFrom = jsonObject.getString("next_from");


            for (int i = 0; i < items.length(); i++) {

                // Only items with post_id or id become cards, so every card gets a post id.
                // post_id wins when both exist.
                if (items.getJSONObject(i).isNull("post_id") && items.getJSONObject(i).isNull("id"))
                    continue;

                // position always points at the card just appended, and every setter below writes
                // into that card.
                feedCardList.add(new FeedCard());
                int position = feedCardList.size() - 1;

                // Every item that becomes a card must have date, otherwise the JSONException fails
                // the whole feed. TimeFormatter turns the long value into the feed's date string.
                feedCardList.get(position).setDate(new TimeFormatter(items.getJSONObject(i).getLong("date")).getTimeStringFeed());

                if (!items.getJSONObject(i).isNull("post_id"))
                    feedCardList.get(position).setPostId(items.getJSONObject(i).getString("post_id"));
                else if (!items.getJSONObject(i).isNull("id"))
                    feedCardList.get(position).setPostId(items.getJSONObject(i).getString("id"));

                if (!items.getJSONObject(i).isNull("post_type"))
                    feedCardList.get(position).setType(items.getJSONObject(i).getString("post_type"));

                if (!items.getJSONObject(i).isNull("owner_id"))
                    feedCardList.get(position).setOwnerId(items.getJSONObject(i).getString("owner_id"));

                if (!items.getJSONObject(i).isNull("can_delete"))
                    feedCardList.get(position).setCanDelete(items.getJSONObject(i).getString("can_delete"));

                if (!items.getJSONObject(i).isNull("can_edit"))
                    feedCardList.get(position).setCanEdit(items.getJSONObject(i).getString("can_edit"));

                if (!items.getJSONObject(i).isNull("can_pin"))
                    feedCardList.get(position).setCanPin(items.getJSONObject(i).getString("can_pin"));

                if (!items.getJSONObject(i).isNull("is_pinned"))
                    feedCardList.get(position).setIsPinned(items.getJSONObject(i).getString("is_pinned"));

                // A like count of "0" is stored as "" and any other count is kept, e.g. "12" stays
                // "12". can_like and user_likes are required whenever likes exists.
                if (!items.getJSONObject(i).isNull("likes")) {
                    JSONObject likes = items.getJSONObject(i).getJSONObject("likes");
                    if (likes.getString("count").equals("0")) {
                        feedCardList.get(position).setLikes("");
                    } else {
                        feedCardList.get(position).setLikes(likes.getString("count"));
                    }
                    feedCardList.get(position).setCanLike(likes.getString("can_like"));
                    feedCardList.get(position).setUserLikes(likes.getString("user_likes"));
                }


                if (!items.getJSONObject(i).isNull("views")) {
                    JSONObject views = items.getJSONObject(i).getJSONObject("views");
                    feedCardList.get(position).setViews(views.getString("count"));
                }

                // Reposts and comments follow the same rule as likes: a "0" count becomes "".
                // user_reposted is required inside reposts, while can_post inside comments is
                // optional.
                if (!items.getJSONObject(i).isNull("reposts")) {
                    JSONObject reposts = items.getJSONObject(i).getJSONObject("reposts");
                    if (reposts.getString("count").equals("0")) {
                        feedCardList.get(position).setReposts("");
                    } else {
                        feedCardList.get(position).setReposts(reposts.getString("count"));
                    }
                    feedCardList.get(position).setUserReposted(reposts.getString("user_reposted"));
                }

                if (!items.getJSONObject(i).isNull("comments")) {
                    JSONObject comments = items.getJSONObject(i).getJSONObject("comments");
                    if (comments.getString("count").equals("0")) {
                        feedCardList.get(position).setComments("");
                    } else {
                        feedCardList.get(position).setComments(comments.getString("count"));
                    }

                    if (!comments.isNull("can_post"))
                        feedCardList.get(position).setCanComment(comments.getString("can_post"));
                }


                if (!items.getJSONObject(i).isNull("source_id"))
                    feedCardList.get(position).setSourceId(items.getJSONObject(i).getString("source_id"));

                if (!items.getJSONObject(i).isNull("from_id"))
                    feedCardList.get(position).setFromId(items.getJSONObject(i).getString("from_id"));

                if (!items.getJSONObject(i).isNull("text")) {
                    feedCardList.get(position).setText(items.getJSONObject(i).getString("text"));
                    feedCardList.get(position).setTextShort(items.getJSONObject(i).getString("text"));
                }


                // attachments is filled from the repost when the repost has any, and it then takes
                // priority: the item's own attachments are read at the attachment step only when
                // this is still null.
                JSONArray attachments = null;

                // если есть репост
                if (!items.getJSONObject(i).isNull("copy_history")) {

                    // Only the first copy_history entry is used. Its owner_id, id, from_id and
                    // text are required, and post_source must exist; if any is missing the whole
                    // feed returns false.
                    JSONArray copyHistory = items.getJSONObject(i).getJSONArray("copy_history");

                    feedCardList.get(position).setOwnerIdRe(copyHistory.getJSONObject(0).getString("owner_id"));
                    feedCardList.get(position).setPostIdRe(copyHistory.getJSONObject(0).getString("id"));
                    if (!copyHistory.getJSONObject(0).isNull("signer_id"))
                        feedCardList.get(position).setSignerIdRe(copyHistory.getJSONObject(0).getString("signer_id"));
                    if (!copyHistory.getJSONObject(0).isNull("post_type"))
                        feedCardList.get(position).setTypeRe(copyHistory.getJSONObject(0).getString("post_type"));
                    feedCardList.get(position).setFromIdRePost(copyHistory.getJSONObject(0).getString("from_id"));

                    feedCardList.get(position).setTextRe(copyHistory.getJSONObject(0).getString("text"));
                    feedCardList.get(position).setTextReShort(copyHistory.getJSONObject(0).getString("text"));

                    if (!copyHistory.getJSONObject(0).isNull("date"))
                        feedCardList.get(position).setDateRe(new TimeFormatter(copyHistory.getJSONObject(0).getLong("date")).getTimeStringFeed());

                    if (!copyHistory.getJSONObject(0).isNull("attachments")) {

                        attachments = copyHistory.getJSONObject(0).getJSONArray("attachments");

                        // The repost type is first set from the first attachment's type and then
                        // overwritten by post_type when present, so post_type wins. The post and
                        // owner ids repeat the values set above.
                        feedCardList.get(position).setTypeRe(attachments.getJSONObject(0).getString("type"));
                        if (!copyHistory.getJSONObject(0).isNull("post_type"))
                            feedCardList.get(position).setTypeRe(copyHistory.getJSONObject(0).getString("post_type"));

                        feedCardList.get(position).setPostIdRe(copyHistory.getJSONObject(0).getString("id"));
                        feedCardList.get(position).setOwnerIdRe(copyHistory.getJSONObject(0).getString("owner_id"));
                    }

                    // A link in the repost's post_source is appended after a blank line, e.g. text
                    // "Hi" and url "u" give "Hi", two newlines, then "u".
                    if (!copyHistory.getJSONObject(0).getJSONObject("post_source").isNull("link"))
                        feedCardList.get(position).setTextRe(feedCardList.get(position).getTextRe() + "\n\n"
                                + copyHistory.getJSONObject(0).getJSONObject("post_source").getJSONObject("link").getString("url"));

                }


                // если есть гео
                if (!items.getJSONObject(i).isNull("geo")) {

                    // showmap is read as an int and is optional, like coordinates.
                    if (!items.getJSONObject(i).getJSONObject("geo").isNull("showmap"))
                        feedCardList.get(position).setGeoShowmap(items.getJSONObject(i).getJSONObject("geo").getInt("showmap"));

                    if (!items.getJSONObject(i).getJSONObject("geo").isNull("coordinates")) {
                        // Coordinates are split at the first space into latitude and longitude
                        // strings, e.g. "55.75 37.61" gives "55.75" and "37.61". A value with no
                        // space, or one starting with a space (index not above 0), sets neither.
                        String coordinates = items.getJSONObject(i).getJSONObject("geo").getString("coordinates");
                        int x = coordinates.indexOf(" ");
                        if (x > 0) {
                            String lat = coordinates.substring(0, x);
                            String lon = coordinates.substring(x + 1, coordinates.length());
                            feedCardList.get(position).setGeoLat(lat);
                            feedCardList.get(position).setGeoLon(lon);
                        }
                    }

                    // geo.place must exist whenever geo does, since getJSONObject throws
                    // JSONException otherwise and feed() then returns false.
                    if (!items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").isNull("id"))
                        feedCardList.get(position).setPlaceId(items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").getString("id"));

                    if (!items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").isNull("title"))
                        feedCardList.get(position).setGeoTitle(items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").getString("title"));

                    if (!items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").isNull("city"))
                        feedCardList.get(position).setGeoCity(items.getJSONObject(i).getJSONObject("geo").getJSONObject("place").getString("city"));

                }


                if (!items.getJSONObject(i).isNull("signer_id"))
                    feedCardList.get(position).setSignerId(items.getJSONObject(i).getString("signer_id"));


                // Runs when the item has attachments or the repost supplied some. getAttachFeed
                // fills the card and returns it, and set puts that returned card back in the same
                // list slot.
                if (!items.getJSONObject(i).isNull("attachments") || attachments != null) {
                    if (attachments == null) attachments = items.getJSONObject(i).getJSONArray("attachments");
                    feedCardList.set(position, getAttachFeed(feedCardList.get(position), attachments));
                }

                if (!items.getJSONObject(i).isNull("post_source")) {
                    if (!items.getJSONObject(i).getJSONObject("post_source").isNull("link")) {
                        // The post_source link is appended to the text after a blank line. When
                        // the card has no text, its text becomes the url alone.
                        feedCardList.get(position).setText((feedCardList.get(position).getText() == null ? "" : feedCardList.get(position).getText() + "\n\n")
                                + items.getJSONObject(i).getJSONObject("post_source").getJSONObject("link").getString("url"));
                    }
                }


            }

            // добавляем инфу о пользователе в посты
            for (int j = 0; j < feedCardList.size(); j++) {

                // A leading "-" is stripped from fromId before matching, so "-123" becomes "123".
                // It is then compared with group ids whose "-" is removed under the condition
                // below.
                if (feedCardList.get(j).getFromId() != null) {
                    if (feedCardList.get(j).getFromId().substring(0, 1).equals("-"))
                        feedCardList.get(j).setFromId(feedCardList.get(j).getFromId()
                                .substring(1, feedCardList.get(j).getFromId().length()));
                }

                // Every card is compared with every author, so this pass costs cards times
                // authors. A later matching author overwrites what an earlier one set.
                for (int i = 0; i < users.size(); i++) {

                    // The repost author is looked up by exact id, so a group repost only matches
                    // when fromIdRePost is in the "-123" form. On a group match fromIdRePost is
                    // written back with the same id; on a profile match the id goes to userIdRe
                    // instead.
                    if (feedCardList.get(j).getFromIdRePost() != null) {
                        if (feedCardList.get(j).getFromIdRePost().equals(users.get(i).getId())) {
                            feedCardList.get(j).setPhoto50Re(users.get(i).getPhoto50());
                            feedCardList.get(j).setNameRe(users.get(i).getFirstName());

                            if (users.get(i).isgroup()) {
                                feedCardList.get(j).setFromIdRePost(users.get(i).getId());
                            } else {
                                feedCardList.get(j).setUserIdRe(users.get(i).getId());
                            }
                        }
                    }

                    String userId = users.get(i).getId();

                    // For group authors the "-" is removed unless the card's sourceId itself
                    // starts with "-". Example: group "-123" with sourceId "-123" keeps "-123" and
                    // matches sourceId. With sourceId "123" or none, it becomes "123" and matches
                    // the stripped fromId.
                    if (users.get(i).isgroup()) {
                        if (userId != null) {
                            if (userId.length() > 0) {
                                if (userId.substring(0, 1).equals("-")) {
                                    if (feedCardList.get(j).getSourceId() == null || feedCardList.get(j).getSourceId().length() <= 0 ||
                                            !feedCardList.get(j).getSourceId().substring(0, 1).equals("-")) {
                                        userId = userId.substring(1, userId.length());
                                    }
                                }
                            }
                        }
                    }


                    // fromId is tried before sourceId, and either match copies the author's photo
                    // and name onto the card.
                    if (feedCardList.get(j).getFromId() != null && feedCardList.get(j).getFromId().equals(userId)) {
                        feedCardList.get(j).setPhoto50(users.get(i).getPhoto50());
                        feedCardList.get(j).setName(users.get(i).getFirstName());
                    } else if (feedCardList.get(j).getSourceId() != null && feedCardList.get(j).getSourceId().equals(userId)) {
                        feedCardList.get(j).setPhoto50(users.get(i).getPhoto50());
                        feedCardList.get(j).setName(users.get(i).getFirstName());
                    }

                    // signerId is compared with the same, possibly stripped, userId, so a signer
                    // is named only when its id is in that form.
                    if (feedCardList.get(j).getSignerId() != null) {
                        if (feedCardList.get(j).getSignerId().equals(userId))
                            feedCardList.get(j).setSignerName(users.get(i).getFirstName());
                    }
                }

            }

            // Results are published only after the whole parse succeeds, and the getFeed
            // subscriber reads these fields.
            feedCards = feedCardList;
            endTime = endDate;
            startFrom = _startFrom;

        } catch (JSONException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    // распаршиваем приложения
    public FeedCard getAttachFeed(FeedCard feedCardList, JSONArray attachments){

        // Fills one card from an attachments array, then lays out its images in rows. Each
        // attachment object is checked against every known type key, so one object can feed
        // several sections. videoCollage gathers video thumbnails so they are appended after the
        // photos in the image list. A JSONException stops parsing at that point and skips the
        // layout; the card is returned as filled so far.
        ArrayList<String> videoCollage = new ArrayList<String>();

        try {

            for (int y = 0; y < attachments.length(); y++) {

                // Sets the big link image. Like each type below, it fills ownerId only when the
                // card has none yet, so an ownerId from the post or from an earlier attachment is
                // kept.
                if (!attachments.getJSONObject(y).isNull("link")) {
                    JSONObject link = attachments.getJSONObject(y).getJSONObject("link");

                    if (!link.isNull("image_big"))
                        feedCardList.setLinkBigImage(link.getString("image_big"));

                    if (!link.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(link.getString("owner_id"));
                }


                // если есть фото
                if (!attachments.getJSONObject(y).isNull("photo")) {
                    JSONObject photo = attachments.getJSONObject(y).getJSONObject("photo");

                    if (!photo.isNull("text"))
                        feedCardList.setPhotoText(photo.getString("text"));

                    if (!photo.isNull("id"))
                        feedCardList.setPhotoId(photo.getString("id"));

                    if (!photo.isNull("owner_id"))
                        feedCardList.setPhotoOwnerId(photo.getString("owner_id"));

                    if (!photo.isNull("album_id"))
                        feedCardList.setPhotoAlbumId(photo.getString("album_id"));

                    // The access key is stored with a leading "_" so it can be appended directly
                    // to an id. Without a key the field is reset to "", so the last photo's key is
                    // the one that remains.
                    if (!photo.isNull("access_key")) {
                        feedCardList.setPhotoAccessKey("_" + photo.getString("access_key"));
                    } else {
                        feedCardList.setPhotoAccessKey("");
                    }

                    // Each photo_604 url gets matching width and height entries, which keeps the
                    // three lists index-aligned for the layout pass. A photo without width gets
                    // 720 by 720, and a photo with width but no height throws.
                    if (!photo.isNull("photo_604")) {

                        feedCardList.getPhoto604().add(photo.getString("photo_604"));

                        if (!photo.isNull("width")) {

                            // coeff is a scale in thousandths from changeWidthHeight. For example,
                            // 1280 by 960 with coeff 210 gives 268 by 201.
                            int coeff = changeWidthHeight(photo.getInt("width"), photo.getInt("height"));

                            feedCardList.getWidth().add(photo.getInt("width") * coeff / 1000);
                            feedCardList.getHeight().add(photo.getInt("height") * coeff / 1000);
                        } else {
                            feedCardList.getWidth().add(720);
                            feedCardList.getHeight().add(720);
                        }
                    }

                }


                if (!attachments.getJSONObject(y).isNull("video")) {

                    JSONObject _video = attachments.getJSONObject(y).getJSONObject("video");

                    if (!_video.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(_video.getString("owner_id"));

                    boolean isnewItem = false;

                    // The first thumbnail found among photo_320, photo_640 and photo_800 is used.
                    // A video with none of them adds no thumbnail, id, size, duration or
                    // description.
                    if (!_video.isNull("photo_320")) {
                        videoCollage.add(_video.getString("photo_320"));
                        isnewItem = true;

                    } else if (!_video.isNull("photo_640")) {
                        videoCollage.add(_video.getString("photo_640"));
                        isnewItem = true;

                    } else if (!_video.isNull("photo_800")) {
                        videoCollage.add(_video.getString("photo_800"));
                        isnewItem = true;
                    }

                    // content_restricted is set or cleared for every video, so with several videos
                    // the last one decides.
                    if (!_video.isNull("content_restricted")) {
                        feedCardList.setVideoContentRestricted(_video.getString("content_restricted"));
                    } else {
                        feedCardList.setVideoContentRestricted(null);
                    }

                    if (isnewItem) {


                        // A video id carries "_" plus access_key when a key is present, e.g. id
                        // "456" and key "ab" give "456_ab".
                        if (!_video.isNull("id"))
                            feedCardList.addVideoID(_video.getString("id")
                                    + (_video.isNull("access_key") ? "" : "_" + _video.getString("access_key")));

                        // The video size is the DisplayMetrics width and 9/16 of it, e.g. 1080
                        // gives 1080 by 607 after integer division.
                        feedCardList.setVideoWidth(DisplayMetrics.getWidth());
                        feedCardList.setVideoHeight(DisplayMetrics.getWidth() * 9000 / 16000);

                        if (!_video.isNull("duration"))
                            feedCardList.addVideoDuration(new DurationChange().get(_video.getInt("duration")));

                        boolean isTitle = false, isDescription = false;

                        if (!_video.isNull("title") && _video.getString("title").length() > 0)
                            isTitle = true;

                        if (!_video.isNull("description") && _video.getString("description").length() > 0)
                            isDescription = true;

                        // When both title and description are non-empty they are combined as
                        // title, a newline, then description. Otherwise whichever is non-empty is
                        // used, or "" when neither is.
                        if (isDescription) {
                            if (isTitle) {
                                feedCardList.setVideoDescription(_video.getString("title") + "\n" + _video.getString("description"));
                            } else {
                                feedCardList.setVideoDescription(_video.getString("description"));
                            }
                        } else if (isTitle) {
                            feedCardList.setVideoDescription(_video.getString("title"));
                        } else {
                            feedCardList.setVideoDescription("");
                        }

                        if (!_video.isNull("views"))
                            feedCardList.setVideoViews(_video.getString("views"));

                        if (!_video.isNull("owner_id"))
                            feedCardList.setVideoOwnerId(_video.getString("owner_id"));
                    }
                }


                // если есть альбом
                if (!attachments.getJSONObject(y).isNull("album")) {
                    JSONObject album = attachments.getJSONObject(y).getJSONObject("album");

                    if (!album.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(album.getString("owner_id"));


                    // An album without thumb or thumb.photo_604 adds no album photo, size or id.
                    if (!album.isNull("thumb") && !album.getJSONObject("thumb").isNull("photo_604")) {
                        feedCardList.setAlbumPhoto(album.getJSONObject("thumb").getString("photo_604"));

                        if (!album.getJSONObject("thumb").isNull("width"))
                            feedCardList.setAlbumWidth(album.getJSONObject("thumb").getInt("width"));

                        if (!album.getJSONObject("thumb").isNull("height"))
                            feedCardList.setAlbumHeight(album.getJSONObject("thumb").getInt("height"));

                        if (!album.isNull("size"))
                            feedCardList.setAlbumSize(album.getString("size"));

                        if (!album.isNull("id"))
                            feedCardList.setAlbumID(album.getString("id"));
                    }
                }



                // если маркет
                if (!attachments.getJSONObject(y).isNull("market")) {
                    JSONObject market = attachments.getJSONObject(y).getJSONObject("market");

                    if (!market.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(market.getString("owner_id"));

                    if (!market.isNull("title")) {

                        String title = market.getString("title");
                        // Titles are cut to two rows, a row being 1.8% of the display width in
                        // characters. At 1080 pixels that is round(19.44) = 19, so a title over 38
                        // characters keeps its first 38 and gains "...".
                        int rowSize = Math.round(Float.valueOf(getWidthDisplay()).floatValue() * 0.018F);
                        if (title.length() > rowSize * 2)
                            title = title.substring(0, rowSize * 2) + "...";

                        feedCardList.setMarketTitle(title);
                    }

                    if (!market.isNull("description")) {

                        String description = market.getString("description");
                        // Descriptions use 1.9% instead: at 1080 pixels round(20.52) = 21, so the
                        // limit is 42 characters.
                        int rowSize = Math.round(Float.valueOf(getWidthDisplay()).floatValue() * 0.019F);
                        if (description.length() > rowSize * 2)
                            description = description.substring(0, rowSize * 2) + "...";

                        feedCardList.setMarketDescription(description);
                    }

                    if (!market.isNull("thumb_photo"))
                        feedCardList.setMarketPhoto(market.getString("thumb_photo"));

                    // When price is present, its text field is required.
                    if (!market.isNull("price"))
                        feedCardList.setMarketPrice(market.getJSONObject("price").getString("text"));
                }



                // если есть ссылка
                if (!attachments.getJSONObject(y).isNull("link")) {
                    JSONObject link = attachments.getJSONObject(y).getJSONObject("link");

                    if (!link.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(link.getString("owner_id"));

                    // When a link photo is present, its photo_604 is required.
                    if (!link.isNull("photo"))
                        feedCardList.setLinkPhoto(link.getJSONObject("photo").getString("photo_604"));

                    if (!link.isNull("url"))
                        feedCardList.setLinkUrl(link.getString("url"));

                    if (!link.isNull("title")) {

                        String title = link.getString("title");
                        // A title over 50 characters keeps its first 50 followed by " ...".
                        if (title.length() > 50) title = title.substring(0, 50) + " ...";

                        feedCardList.setLinkTitle(title);
                    }

                    if (!link.isNull("caption"))
                        feedCardList.setLinkCaption(link.getString("caption"));
                }



                // если есть аудио
                if (!attachments.getJSONObject(y).isNull("audio")) {
                    JSONObject audio = attachments.getJSONObject(y).getJSONObject("audio");

                    if (!audio.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(audio.getString("owner_id"));

                    if (!audio.isNull("title"))
                        feedCardList.setAudioTitle(audio.getString("title"));

                    if (!audio.isNull("artist"))
                        feedCardList.setAudioArtist(audio.getString("artist"));

                    if (!audio.isNull("duration"))
                        feedCardList.setAudioDuration(audio.getString("duration"));
                }



                // если есть заметка
                if (!attachments.getJSONObject(y).isNull("note")) {

                    JSONObject note = attachments.getJSONObject(y).getJSONObject("note");

                    if (!note.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(note.getString("owner_id"));

                    if (!note.isNull("title"))
                        feedCardList.setNoteTitle(note.getString("title"));

                }


                // если опрос
                if (!attachments.getJSONObject(y).isNull("poll")) {

                    JSONObject poll = attachments.getJSONObject(y).getJSONObject("poll");

                    if (!poll.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(poll.getString("owner_id"));

                    if (!poll.isNull("question"))
                        feedCardList.setPollQuestion(poll.getString("question"));

                    if (!poll.isNull("votes"))
                        feedCardList.setPollVotes(poll.getString("votes"));

                    if (!poll.isNull("anonymous"))
                        feedCardList.setPollAnonymous(poll.getString("anonymous"));

                    if (!poll.isNull("answer_id"))
                        feedCardList.setPollAnswerId(poll.getString("answer_id"));

                    if (!poll.isNull("owner_id"))
                        feedCardList.setPollOwnerId(poll.getString("owner_id"));

                    if (!poll.isNull("id"))
                        feedCardList.setPollId(poll.getString("id"));


                    // Each answer's text, votes, rate and id is appended with the character இ
                    // after it, giving four parallel strings; e.g. the texts "Yes" and "No" become
                    // "YesஇNoஇ". An answer missing a field adds nothing to that string, so
                    // positions can shift between the four strings.
                    if (!poll.isNull("answers")) {

                        JSONArray answers = poll.getJSONArray("answers");

                        String text = "", votes = "", rate = "", id = "";

                        for (int i = 0; i < answers.length(); i++) {

                            if (!answers.getJSONObject(i).isNull("text"))
                                text = text + answers.getJSONObject(i).getString("text") + "இ";

                            if (!answers.getJSONObject(i).isNull("votes"))
                                votes = votes + answers.getJSONObject(i).getString("votes") + "இ";

                            if (!answers.getJSONObject(i).isNull("rate"))
                                rate = rate + answers.getJSONObject(i).getString("rate") + "இ";

                            if (!answers.getJSONObject(i).isNull("id"))
                                id = id + answers.getJSONObject(i).getString("id") + "இ";
                        }

                        feedCardList.setPollAnswersText(text);
                        feedCardList.setPollAnswersVotes(votes);
                        feedCardList.setPollAnswersRate(rate);
                        feedCardList.setPollAnswersIds(id);
                    }

                }


                // если есть вики страница
                if (!attachments.getJSONObject(y).isNull("page")) {

                    JSONObject page = attachments.getJSONObject(y).getJSONObject("page");

                    if (!page.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(page.getString("owner_id"));

                    if (!page.isNull("title"))
                        feedCardList.setPageTitle(page.getString("title"));

                    if (!page.isNull("view_url"))
                        feedCardList.setPageUrl(page.getString("view_url"));

                }


                // если есть вложение
                if (!attachments.getJSONObject(y).isNull("doc")) {

                    JSONObject doc = attachments.getJSONObject(y).getJSONObject("doc");

                    if (!doc.isNull("owner_id") && feedCardList.getOwnerId() == null)
                        feedCardList.setOwnerId(doc.getString("owner_id"));

                    // Any doc with ext is handled through the gif fields, and url, owner_id and id
                    // are then required. With a preview, the last entry of preview.photo.sizes
                    // supplies width, height and image. Without one, the doc fills the no-preview
                    // title, url and size instead.
                    if (!doc.isNull("ext")) {

                        feedCardList.setGifType(doc.getString("ext"));
                        feedCardList.setGifUrl(doc.getString("url"));
                        feedCardList.setGifOwnerId(doc.getString("owner_id"));
                        feedCardList.setGifId(doc.getString("id"));

                        if (!doc.isNull("preview")) {

                            JSONArray sizes = doc.getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");

                            feedCardList.setGifWidth(sizes.getJSONObject(sizes.length() - 1).getInt("width"));
                            feedCardList.setGifHeight(sizes.getJSONObject(sizes.length() - 1).getInt("height"));
                            feedCardList.setGifImage(sizes.getJSONObject(sizes.length() - 1).getString("src"));

                        } else {

                            if (!doc.isNull("title"))
                                feedCardList.setDocNoPreviewTitle(doc.getString("title"));
                            feedCardList.setDocNoPreviewUrl(doc.getString("url"));

                            // sizeConverter turns the byte count string into a short text with a
                            // unit, e.g. "5000000" becomes "4 Mb".
                            if (!doc.isNull("size"))
                                feedCardList.setDocNoPreviewSize(sizeConverter(doc.getString("size")));
                        }


                    }

                    // preview.video.src is read whether or not ext exists, so a doc without ext
                    // can still set gifMp4.
                    if (!doc.isNull("preview")) {
                        if (!doc.getJSONObject("preview").isNull("video")) {
                            if (!doc.getJSONObject("preview").getJSONObject("video").isNull("src")) {
                                feedCardList.setGifMp4(doc.getJSONObject("preview").getJSONObject("video").getString("src"));
                            }
                        }
                    }

                }

            }




            // Video thumbnails are placed after all photos in getPhoto604. The layout loop reads
            // getWidth().get(i) and getHeight().get(i) for every entry of getPhoto604, so each
            // appended image needs width and height entries at the same index; here they are taken
            // from the video size lists.
            feedCardList.getPhoto604().addAll(videoCollage);
            for (int i = 0; i < videoCollage.size(); i++) {
                feedCardList.setWidth(feedCardList.getVideoWidth().get(i));
                feedCardList.setHeight(feedCardList.getVideoHeight().get(i));
            }

            // добавляем фото из альбома
            feedCardList.getPhoto604().addAll(feedCardList.getAlbumPhoto());
            // Album photos come last. An album photo beyond the recorded album sizes gets 640 by
            // 480.
            for (int i = 0; i < feedCardList.getAlbumPhoto().size(); i++) {
                if (i < feedCardList.getAlbumWidth().size()) {
                    feedCardList.setWidth(feedCardList.getAlbumWidth().get(i));
                    feedCardList.setHeight(feedCardList.getAlbumHeight().get(i));
                } else {
                    feedCardList.setWidth(640);
                    feedCardList.setHeight(480);
                }
            }

            // Records how many video thumbnails were added to the image list.
            feedCardList.setVideoArraySize(videoCollage.size());
            // подсчитываем ряды фоток

            float countRow = 3.18F;
            // Images are grouped into rows by summing width/height ratios: when adding the next
            // ratio would reach 3.18, the current row is closed and that image starts a new one.
            // For example, ratios 1.33, 1.33, 0.75 and 1.0 give a row of 2 (sum 2.66) and a row of
            // 2 (sum 1.75). A first image with a ratio at or above 3.18 closes an empty row of
            // count 0, which the lookup below skips.
            ArrayList<Float> ratioRow = new ArrayList<Float>();
            ArrayList<Integer> countRowInt = new ArrayList<Integer>();
            float ratioSum = 0;
            int count = 0;

            for (int i = 0; i < feedCardList.getPhoto604().size(); i++) {

                float ratioPosition = Float.valueOf(feedCardList.getWidth().get(i)) / Float.valueOf(feedCardList.getHeight().get(i));

                if (ratioSum + ratioPosition >= countRow) {
                    ratioRow.add(ratioSum);
                    countRowInt.add(count);
                    count = 0;
                    ratioSum = 0;
                }

                count++;
                ratioSum = ratioSum + ratioPosition;
            }

            // The last row is always added, so with no images there is one row of count 0 and sum
            // 0, and the layout loop does not run.
            ratioRow.add(ratioSum);
            countRowInt.add(count);

            int rowCount = 0, padding = 2, x;
            int paddingSumm = padding * 2;
            // a is the display width plus twice the padding, e.g. 1084 for a 1080 pixel display,
            // and it is the total row width shared among a row's images.
            int a = getWidthDisplay() + paddingSumm;

            for (int i = 0; i < feedCardList.getPhoto604().size(); i++) {

                x = 0;
                rowCount = 0;

                // Finds the row of image i by adding row counts until they cover i+1. With counts
                // 2 and 2, image 2 does not fit in row 0 (x becomes 2) and lands in row 1.
                for (int z = 0; z < countRowInt.size(); z++) {
                    if (i + 1 <= countRowInt.get(z) + x) {
                        rowCount = z;
                        break;
                    } else {
                        x = x + countRowInt.get(z);
                    }
                }

                // The width is the row width times this image's share of the row's ratio sum, so
                // the widths in a row add up to about a; two 4:3 images in one row each get
                // floor(1084 × 0.5) = 542. The height keeps the image's aspect, e.g. 201 × 542 /
                // 268 = 406.
                float ratio = Float.valueOf(feedCardList.getWidth().get(i)) / Float.valueOf(feedCardList.getHeight().get(i));
                float dr = Float.valueOf(a);
                int width = (int) Math.floor((dr) * ratio / Float.valueOf(ratioRow.get(rowCount)));
                int divisor = 1;
                // With a stored width of 0 the ratio is 0, the new width is 0, and dividing by 1
                // gives a height of 0.
                if (feedCardList.getWidth().get(i) != 0) {
                    divisor = feedCardList.getWidth().get(i);
                }
                int height = feedCardList.getHeight().get(i) * width / divisor;

                // The scaled sizes replace the originals in place, so after this loop the lists
                // hold display sizes.
                feedCardList.getWidth().set(i, width);
                feedCardList.getHeight().set(i, height);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feedCardList;
    }

    /**
     * Listener for the current getDialogs call. It is kept in a field because the asynchronous
     * callbacks in getUserDataMessage and getGroupDataMessage report through it, and a new
     * getDialogs call on the same instance replaces it.
     */
    private GetMessagesListener getMessagesListener;

    //  Диалоги
    public void getDialogs(final ArrayList<DialogsModel> dialogsModel, GetMessagesListener _getMessagesListener) {

        // Appends one DialogsModel per item to the caller's list without clearing it, then starts
        // the user lookup. Each item's message must have body, id and user_id. A chat dialog gets
        // an empty userId, its title as the name and an optional photo, so no later lookup matches
        // it.
        getMessagesListener = _getMessagesListener;

        try {

            JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {


                dialogsModel.add(new DialogsModel());

                JSONObject dialogs2 = items.getJSONObject(i).getJSONObject("message");

                dialogsModel.get(dialogsModel.size() - 1).setBody(dialogs2.getString("body"));
                dialogsModel.get(dialogsModel.size() - 1).setId(dialogs2.getString("id"));
                dialogsModel.get(dialogsModel.size() - 1).setUserId(dialogs2.getString("user_id"));

                if (!dialogs2.isNull("chat_id")) {


                    dialogsModel.get(dialogsModel.size() - 1).setUserId("");

                    dialogsModel.get(dialogsModel.size() - 1).setChatId(dialogs2.getString("chat_id"));
                    dialogsModel.get(dialogsModel.size() - 1).setFirstName(dialogs2.getString("title"));
                    dialogsModel.get(dialogsModel.size() - 1).setLastName("");

                    if (!dialogs2.isNull("photo_100"))
                        dialogsModel.get(dialogsModel.size() - 1).setPhoto50(dialogs2.getString("photo_100"));
                }
            }

            // With an empty list getUserDataMessage makes no request, so for a reply with no items
            // the listener is not called.
            getUserDataMessage(dialogsModel);


        } catch (JSONException e) {
            e.printStackTrace();
            getMessagesListener.onError();
        }
    }

    private void getUserDataMessage(final ArrayList<DialogsModel> dialogsModel) {

        if(dialogsModel.size() > 0) {
            String userIds = "";

            for (int i = 0; i < dialogsModel.size(); i++) {
                // Each id is added with ", " before it, e.g. "1" and "-5" give ", 1, -5". Negative
                // group ids and empty chat ids are included in the request too.
                userIds = userIds + ", " + dialogsModel.get(i).getUserId();
            }

            String req = "users.get";

            String[] param = {"user_ids", userIds, "fields", "photo_100"};


            GetDataFromVK getDataFromVK = new GetDataFromVK();
            // Each dialog takes first name, last name and photo from the first users.get entry
            // whose id equals its userId, and then the group lookup runs. A JSONException or an
            // error response ends in onError instead.
            getDataFromVK.setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
                @Override
                public void getResponseVK(VKResponse response) {
                    try {

                        JSONArray jsonObject = response.json.getJSONArray("response");

                        for (int i = 0; i < dialogsModel.size(); i++) {
                            for (int j = 0; j < jsonObject.length(); j++) {

                                if (dialogsModel.get(i).getUserId().equals(jsonObject.getJSONObject(j).getString("id"))) {

                                    dialogsModel.get(i).setFirstName(jsonObject.getJSONObject(j).getString("first_name"));
                                    dialogsModel.get(i).setLastName(jsonObject.getJSONObject(j).getString("last_name"));
                                    dialogsModel.get(i).setPhoto50(jsonObject.getJSONObject(j).getString("photo_100"));

                                    break;
                                }
                            }
                        }
                        // The group lookup starts only after the user data is filled, so
                        // onComplete sees both passes applied.
                        getGroupDataMessage(dialogsModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        getMessagesListener.onError();
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    getMessagesListener.onError();
                }
            });
        }
    }

    private void getGroupDataMessage(final ArrayList<DialogsModel> dialogsModel) {
        if(dialogsModel.size() > 0) {
            String groupIds = "";

            for (int i = 0; i < dialogsModel.size(); i++) {
                // Only user ids starting with "-" are treated as groups, and the "-" is dropped,
                // e.g. "-5" becomes "5". Chats with empty ids are skipped by the length check.
                if (dialogsModel.get(i).getUserId().length() > 0) {
                    if (dialogsModel.get(i).getUserId().substring(0, 1).equals("-")) {
                        groupIds = groupIds + ", " + dialogsModel.get(i).getUserId().substring(1, dialogsModel.get(i).getUserId().length());
                    }
                }
            }

            // When there are no group dialogs the chain finishes here without a second request.
            if(groupIds.length() == 0){
                getMessagesListener.onComplete(dialogsModel);
            }else {

                String req = "groups.getById";
                String[] param = {"group_ids", groupIds, "fields", "photo_100"};

                GetDataFromVK getDataFromVK = new GetDataFromVK();
                getDataFromVK.setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
                    @Override
                    public void getResponseVK(VKResponse response) {

                        try {

                            JSONArray jsonObject = response.json.getJSONArray("response");

                            for (int i = 0; i < dialogsModel.size(); i++) {
                                for (int j = 0; j < jsonObject.length(); j++) {

                                    // Groups are matched by putting the "-" back on the returned
                                    // id. A group has no last name, so it is set to "".
                                    if (dialogsModel.get(i).getUserId().equals("-" + jsonObject.getJSONObject(j).getString("id"))) {

                                        dialogsModel.get(i).setFirstName(jsonObject.getJSONObject(j).getString("name"));
                                        dialogsModel.get(i).setLastName("");
                                        dialogsModel.get(i).setPhoto50(jsonObject.getJSONObject(j).getString("photo_100"));

                                        break;
                                    }
                                }
                            }

                            getMessagesListener.onComplete(dialogsModel);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        getMessagesListener.onError();
                    }
                });
            }
        }
    }


    //  Список друзей
    public void getFriendsList(ArrayList<User> users, GetUserListener _getUserListener) {
        try {

            // Clears the caller's list and refills it from items, then passes the same list and
            // the reply's count string to the listener. Each item needs id. last_name is read only
            // when first_name is present, and a missing first_name leaves both names empty. A
            // JSONException is only printed, so the listener is not called.
            users.clear();

            JSONObject jsonObject = response.json.getJSONObject("response");

            JSONArray items = jsonObject.getJSONArray("items");
            String countFact = jsonObject.getString("count");

            for (int i = 0; i < items.length(); i++) {

                users.add(new User());

                if (!items.getJSONObject(i).isNull("photo_100"))
                    users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));

                if (!items.getJSONObject(i).isNull("photo_100"))
                    users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));

                if (!items.getJSONObject(i).isNull("online"))
                    users.get(users.size() - 1).setOnline(items.getJSONObject(i).getString("online"));

                if (!items.getJSONObject(i).isNull("online_mobile"))
                    users.get(users.size() - 1).setOnlineMobile(items.getJSONObject(i).getString("online_mobile"));

                if (!items.getJSONObject(i).isNull("first_name")) {
                    users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("first_name"));
                    users.get(users.size() - 1).setLastName(items.getJSONObject(i).getString("last_name"));
                } else {
                    users.get(users.size() - 1).setFirstName("");
                    users.get(users.size() - 1).setLastName("");
                }

                users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
            }

            _getUserListener.onResult(users, countFact);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  Список групп
    public void getGroupsList(ArrayList<User> users, GetUserListener _getUserListener) {
        try {
            // Reads response.groups rather than response itself, and appends to the caller's list
            // without clearing it. photo_100, name, id and type are required for each item, while
            // is_closed and start_date are optional. The listener gets the list and groups.count.
            JSONObject jsonObject = response.json.getJSONObject("response")
                    .getJSONObject("groups");

            JSONArray items = jsonObject.getJSONArray("items");
            String countFact = jsonObject.getString("count");

            for (int i = 0; i < items.length(); i++) {

                users.add(new User());

                users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("name"));
                users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                users.get(users.size() - 1).setTypeGroup(items.getJSONObject(i).getString("type"));

                if (!items.getJSONObject(i).isNull("is_closed"))
                    users.get(users.size() - 1).setIsClosedGroup(items.getJSONObject(i).getString("is_closed"));

                if (!items.getJSONObject(i).isNull("start_date"))
                    users.get(users.size() - 1).setStartDate(items.getJSONObject(i).getLong("start_date"));
            }

            _getUserListener.onResult(users, countFact);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  Поиск
    public void getSearchList(GetUserListener _getUserListener) {

        // Builds a fresh list on each call. photo_100 and id are required for each item, and names
        // follow the same first_name rule as getFriendsList.
        ArrayList<User> users = new ArrayList<User>();

        try {
            JSONObject jsonObject = response.json.getJSONObject("response");

            JSONArray items = jsonObject.getJSONArray("items");
            String countFact = jsonObject.getString("count");

            for (int i = 0; i < items.length(); i++) {

                users.add(new User());

                users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));

                if (!items.getJSONObject(i).isNull("first_name")) {
                    users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("first_name"));
                    users.get(users.size() - 1).setLastName(items.getJSONObject(i).getString("last_name"));
                } else {
                    users.get(users.size() - 1).setFirstName("");
                    users.get(users.size() - 1).setLastName("");
                }

                users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
            }

            _getUserListener.onResult(users, countFact);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  Список стран
    public void getCountries(GetCountriesListener _getCountriesListener) {

        try {

            JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

            // Both arrays have one extra slot: index 0 is the "Не выбрано" entry with id "0", and
            // country i of the reply lands at i+1. For example, three countries give arrays of
            // length 4.
            String[] countryStr = new String[items.length() + 1];
            String[] countryIdArr = new String[items.length() + 1];

            countryStr[0] = "Не выбрано";
            countryIdArr[0] = "0";

            for (int i = 0; i < items.length(); i++) {
                countryStr[i + 1] = items.getJSONObject(i).getString("title");
                countryIdArr[i + 1] = items.getJSONObject(i).getString("id");
            }

            _getCountriesListener.onResult(countryStr, countryIdArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  Список городов
    public void getCities(GetCountriesListener _getCountriesListener) {

        try {

            JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

            // Unlike getCountries there is no placeholder entry, so cities and ids map one to one
            // with the reply. The same listener type is reused.
            String[] cities = new String[items.length()];
            String[] cityIdArr = new String[items.length()];

            for (int i = 0; i < items.length(); i++) {
                cities[i] = items.getJSONObject(i).getString("title");
                cityIdArr[i] = items.getJSONObject(i).getString("id");
            }

            _getCountriesListener.onResult(cities, cityIdArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  Список сообщений для чата
    public void getChat(ArrayList<String> chatIds, ArrayList<String> chatPhotos, GetChatListener _getChatListener) {
        try {
            // Items are read from last to first, so messages come out in the reverse of the
            // reply's order. An out value of "1" sets left to true, and any other value sets it to
            // false.
            ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

            JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

            for (int i = items.length() - 1; i >= 0; i--) {

                chatMessages.add(new ChatMessage());

                if (items.getJSONObject(i).getString("out").equals("1")) {
                    chatMessages.get(chatMessages.size() - 1).setLeft(true);
                } else {
                    chatMessages.get(chatMessages.size() - 1).setLeft(false);
                }

                chatMessages.get(chatMessages.size() - 1).setMessage(items.getJSONObject(i).getString("body"));
                chatMessages.get(chatMessages.size() - 1).setDate(new TimeFormatter(items.getJSONObject(i).getLong("date")).getTimeStringMessage());

                // chatIds and chatPhotos are parallel lists: the photo at the index of the first
                // id equal to the message's user_id becomes its avatar. A null chatIds skips
                // avatars and also selects onResultDialog at the end.
                if (chatIds != null) {
                    for (int j = 0; j < chatIds.size(); j++) {
                        if (chatIds.get(j).equals(items.getJSONObject(i).getString("user_id"))) {
                            chatMessages.get(chatMessages.size() - 1).setPhoto50(chatPhotos.get(j));
                            break;
                        }
                    }
                }

                // Every message starts with empty wall text, and only a wall attachment replaces
                // it.
                chatMessages.get(chatMessages.size() - 1).setWallText("");

                if (!items.getJSONObject(i).isNull("attachments")) {

                    JSONArray attachments = items.getJSONObject(i).getJSONArray("attachments");

                    for (int y = 0; y < attachments.length(); y++) {

                        // Each attachment needs a type. Several photos on one message overwrite
                        // each other, leaving the last photo's url and size.
                        if (attachments.getJSONObject(y).getString("type").equals("photo")) {
                            chatMessages = parsedPhoto(chatMessages, attachments.getJSONObject(y).getJSONObject("photo"),
                                    chatMessages.size()-1);
                        }

                        if (attachments.getJSONObject(y).getString("type").equals("wall")) {

                            JSONObject wall = attachments.getJSONObject(y).getJSONObject("wall");
                            chatMessages.get(chatMessages.size() - 1).setWallText(wall.getString("text"));
                            chatMessages.get(chatMessages.size() - 1).setId(wall.getString("id"));
                            chatMessages.get(chatMessages.size() - 1).setFromId(wall.getString("from_id"));

                            // A wall post whose text is empty gets the fixed label "Фотография"
                            // instead.
                            if (chatMessages.get(chatMessages.size() - 1).getWallText().equals(""))
                                chatMessages.get(chatMessages.size() - 1).setWallText("Фотография");
                        }

                    }
                }

            }

            // Called once after the loop with the full list, also when it is empty.
            if (chatIds != null) {
                _getChatListener.onResultChat(chatIds, chatPhotos, chatMessages);
            } else {
                _getChatListener.onResultDialog(chatMessages);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // парсинг фоток
    private ArrayList<ChatMessage> parsedPhoto(ArrayList<ChatMessage> chatMessages, JSONObject photo, int position){
        // Sets the photo url and size on the message at position. photo_604, width and height are
        // all required; a missing one is caught here, so the message keeps whatever was set before
        // it and the chat parse continues.
        try {

            chatMessages.get(position).setPhoto604(photo.getString("photo_604"));
            chatMessages.get(position).setWidth(photo.getInt("width"));
            chatMessages.get(position).setHeight(photo.getInt("height"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chatMessages;
    }


    /**
     * Returns a scale in thousandths that shrinks the larger side to a quarter of the display
     * width, or 1000 when the photo already fits. Example: on a 1080 pixel display screen is 270,
     * so a 1280 by 960 photo gives 270000 / 1280 = 210, while a 200 by 150 photo gives 1000.
     */
    private int changeWidthHeight(int width, int height){
        int maxSize = height;

        int screen = getWidthDisplay()/4;

        if(width > height) maxSize = width;

        if(maxSize > screen && maxSize != 0){
            maxSize = (screen*1000)/maxSize;
        }else {
            maxSize = 1000;
        }

        return maxSize;
    }

    // конвертируем размер вложения
    private String sizeConverter(String size){

        // Picks the largest unit the byte count strictly exceeds and divides down with integer
        // division, e.g. "5000000" gives "4 Mb" and "1024" stays "1024 bite". Integer.valueOf
        // accepts only int range, so a larger or non-numeric size throws NumberFormatException. A
        // null size gives "0 bite".
        String file_size = "0 bite";

        if(size != null){
            int size_int = Integer.valueOf(size);
            if(size_int > 1073741824) {
                size_int = size_int / 1073741824;
                file_size = size_int + " Gb";
            }else if(size_int > 1048576){
                size_int = size_int / 1048576;
                file_size = size_int + " Mb";
            }else if(size_int > 1024){
                size_int = size_int / 1024;
                file_size = size_int + " Kb";
            }else {
                file_size = size + " bite";
            }
        }

        return  file_size;
    }

    // данные о пользователе
    public User getUserDataPage() {

        // Reads response.user, plus response.profile_photos, into one User. The User is created
        // before the try block and returned after it, so a JSONException part way through returns
        // the fields set up to that point. id, can_write_private_message, first_name and last_name
        // are always required, and photo_max_orig is required when crop_photo is absent.
        User user = new User();

        try {

            JSONObject jsonObject = response.json.getJSONObject("response").getJSONObject("user");

            user.setId(jsonObject.getString("id"));

            if (!jsonObject.isNull("friend_status"))
                user.setFriendStatus(jsonObject.getString("friend_status"));

            // This flag and the ones below map "1" to true and any other value to false. An absent
            // key leaves the User's field untouched, except for can_write_private_message, which
            // must be present.
            if (!jsonObject.isNull("can_send_friend_request")) {

                if (jsonObject.getString("can_send_friend_request").equals("1")) {
                    user.setCanSendFriendRequest(true);
                } else {
                    user.setCanSendFriendRequest(false);
                }
            }

            if (jsonObject.getString("can_write_private_message").equals("1")) {
                user.setCanWritePrivateMessage(true);
            } else {
                user.setCanWritePrivateMessage(false);
            }


            if (!jsonObject.isNull("is_hidden_from_feed")) {
                if (jsonObject.getString("is_hidden_from_feed").equals("1")) {
                    user.setHiddenHromFeed(true);
                } else {
                    user.setHiddenHromFeed(false);
                }
            }

            if (!jsonObject.isNull("wall_default"))
                user.setWall_default(jsonObject.getString("wall_default"));


            if (!jsonObject.isNull("blacklisted")) {
                if (jsonObject.getString("blacklisted").equals("1")) {
                    user.setBlacklisted(true);
                } else {
                    user.setBlacklisted(false);
                }
            }


            if (!jsonObject.isNull("is_favorite")) {
                if (jsonObject.getString("is_favorite").equals("1")) {
                    user.setFavorite(true);
                } else {
                    user.setFavorite(false);
                }
            }

            if (!jsonObject.isNull("can_post"))
                user.setCanPost(jsonObject.getString("can_post"));


            if (!jsonObject.isNull("crop_photo")) {

                // The largest crop photo present among photo_1280, photo_807, photo_604 and
                // photo_130 becomes photo200. crop.x, y, x2 and y2 are required strings parsed as
                // floats.
                if (!jsonObject.getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_1280")) {
                    user.setPhoto200(jsonObject.getJSONObject("crop_photo").getJSONObject("photo").getString("photo_1280"));
                } else if (!jsonObject.getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_807")) {
                    user.setPhoto200(jsonObject.getJSONObject("crop_photo").getJSONObject("photo").getString("photo_807"));
                } else if (!jsonObject.getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_604")) {
                    user.setPhoto200(jsonObject.getJSONObject("crop_photo").getJSONObject("photo").getString("photo_604"));
                } else if (!jsonObject.getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_130")) {
                    user.setPhoto200(jsonObject.getJSONObject("crop_photo").getJSONObject("photo").getString("photo_130"));
                }

                user.setCropX(Float.valueOf(jsonObject.getJSONObject("crop_photo").getJSONObject("crop").getString("x")));
                user.setCropY(Float.valueOf(jsonObject.getJSONObject("crop_photo").getJSONObject("crop").getString("y")));
                user.setCropX2(Float.valueOf(jsonObject.getJSONObject("crop_photo").getJSONObject("crop").getString("x2")));
                user.setCropY2(Float.valueOf(jsonObject.getJSONObject("crop_photo").getJSONObject("crop").getString("y2")));
            } else {
                // Without crop_photo the crop covers the whole image, 0 to 100 on both axes.
                user.setPhoto200(jsonObject.getString("photo_max_orig"));

                user.setCropX(0F);
                user.setCropY(0F);
                user.setCropX2(100F);
                user.setCropY2(100F);
            }


            user.setFirstName(jsonObject.getString("first_name"));
            user.setLastName(jsonObject.getString("last_name"));


            if (!jsonObject.isNull("status"))
                user.setStatus(jsonObject.getString("status"));


            if (!jsonObject.isNull("name_cases"))
                user.setNameCase(jsonObject.getJSONObject("name_cases").getString("first_name"));


            if (!jsonObject.isNull("counters")) {

                // Inside counters, followers and friends are required and the other counters are
                // optional.
                user.setFollowersCount(jsonObject.getJSONObject("counters").getString("followers"));
                user.setFriendsCount(jsonObject.getJSONObject("counters").getString("friends"));

                if (!jsonObject.getJSONObject("counters").isNull("mutual_friends"))
                    user.setMutualFriendsCount(jsonObject.getJSONObject("counters").getString("mutual_friends"));

                if (!jsonObject.getJSONObject("counters").isNull("videos"))
                    user.setVideosCount(jsonObject.getJSONObject("counters").getString("videos"));

                if (!jsonObject.getJSONObject("counters").isNull("audios"))
                    user.setAudiosCount(jsonObject.getJSONObject("counters").getString("audios"));

                if (!jsonObject.getJSONObject("counters").isNull("notes"))
                    user.setNotesCount(jsonObject.getJSONObject("counters").getString("notes"));

                if (!jsonObject.getJSONObject("counters").isNull("groups"))
                    user.setGroupsCount(jsonObject.getJSONObject("counters").getString("groups"));

                if (!jsonObject.getJSONObject("counters").isNull("pages"))
                    user.setPagesCount(jsonObject.getJSONObject("counters").getString("pages"));

                if (!jsonObject.getJSONObject("counters").isNull("albums"))
                    user.setAlbumsCount(jsonObject.getJSONObject("counters").getString("albums"));
            }

            if (!jsonObject.isNull("city"))
                user.setCityTitle(jsonObject.getJSONObject("city").getString("title"));

            if (!jsonObject.isNull("occupation")) {
                // An occupation of type "work" fills work; any other type puts the same name into
                // university.
                if (jsonObject.getJSONObject("occupation").getString("type").equals("work")) {
                    user.setWork(jsonObject.getJSONObject("occupation").getString("name"));
                } else {
                    user.setUniversity(jsonObject.getJSONObject("occupation").getString("name"));
                }
            }


            if (!jsonObject.isNull("online")) {
                // An online value of "1" marks the user as not offline. Any other value marks the
                // user offline and takes last_seen.time when present. online_mobile is read only
                // when online exists.
                if (jsonObject.getString("online").equals("1")) {
                    user.setOffline(false);
                } else {
                    user.setOffline(true);

                    if (!jsonObject.isNull("last_seen"))
                        if (!jsonObject.getJSONObject("last_seen").isNull("time"))
                            user.setLastSeen(jsonObject.getJSONObject("last_seen").getLong("time"));
                }


                if (!jsonObject.isNull("online_mobile")) {
                    user.setOnlineMobile(jsonObject.getString("online_mobile"));
                }
            }


            // Photos are read only when items is a JSONArray, so any other shape is skipped. Each
            // photo's url is the largest size present among photo_1280, photo_807, photo_604,
            // photo_130 and photo_75.
            if (!response.json.getJSONObject("response").isNull("profile_photos")) {
                if (!response.json.getJSONObject("response").getJSONObject("profile_photos").isNull("items")) {
                    if (response.json.getJSONObject("response").getJSONObject("profile_photos").get("items") instanceof JSONArray) {

                        JSONArray _photos = response.json.getJSONObject("response").getJSONObject("profile_photos").getJSONArray("items");

                        ArrayList<Photo> photos = new ArrayList<Photo>();

                        for (int y = 0; y < _photos.length(); y++) {

                            Photo photo = new Photo();

                            if (!_photos.getJSONObject(y).isNull("photo_1280"))
                                photo.setUrl(_photos.getJSONObject(y).getString("photo_1280"));
                            else if (!_photos.getJSONObject(y).isNull("photo_807"))
                                photo.setUrl(_photos.getJSONObject(y).getString("photo_807"));
                            else if (!_photos.getJSONObject(y).isNull("photo_604"))
                                photo.setUrl(_photos.getJSONObject(y).getString("photo_604"));
                            else if (!_photos.getJSONObject(y).isNull("photo_130"))
                                photo.setUrl(_photos.getJSONObject(y).getString("photo_130"));
                            else if (!_photos.getJSONObject(y).isNull("photo_75"))
                                photo.setUrl(_photos.getJSONObject(y).getString("photo_75"));

                            if (!_photos.getJSONObject(y).isNull("id"))
                                photo.setId(_photos.getJSONObject(y).getString("id"));

                            if (!_photos.getJSONObject(y).isNull("album_id"))
                                photo.setAlbumId(_photos.getJSONObject(y).getString("album_id"));

                            if (!_photos.getJSONObject(y).isNull("owner_id"))
                                photo.setOwnerId(_photos.getJSONObject(y).getString("owner_id"));

                            if (!_photos.getJSONObject(y).isNull("width"))
                                photo.setWidth(_photos.getJSONObject(y).getInt("width"));

                            if (!_photos.getJSONObject(y).isNull("height"))
                                photo.setHeight(_photos.getJSONObject(y).getInt("height"));

                            if (!_photos.getJSONObject(y).isNull("text"))
                                photo.setText(_photos.getJSONObject(y).getString("text"));

                            if (!_photos.getJSONObject(y).isNull("date"))
                                photo.setDate(_photos.getJSONObject(y).getLong("date"));

                            photos.add(photo);
                        }

                        user.setPagePhotos(photos);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    // данные о группе
    public User getGroupDataPage() {

        // Reads the first element of the response array into a User marked as a group, with id "-"
        // plus the group id and an empty last name. Unlike getUserDataPage, it returns null on a
        // JSONException.
        User user = new User();

        try {

            JSONArray jsonObject = response.json.getJSONArray("response");

            if (!jsonObject.getJSONObject(0).isNull("id"))
                user.setId("-" + jsonObject.getJSONObject(0).getString("id"));


            // is_admin defaults to 0 when absent.
            if (!jsonObject.getJSONObject(0).isNull("is_admin"))
                user.setIsGroupAdmin(jsonObject.getJSONObject(0).getInt("is_admin"));
            else
                user.setIsGroupAdmin(0);


            if (!jsonObject.getJSONObject(0).isNull("photo_max"))
                user.setPhoto200(jsonObject.getJSONObject(0).getString("photo_max"));


            if (!jsonObject.getJSONObject(0).isNull("name"))
                user.setFirstName(jsonObject.getJSONObject(0).getString("name"));


            if (!jsonObject.getJSONObject(0).isNull("description"))
                user.setDescription(jsonObject.getJSONObject(0).getString("description"));


            if (!jsonObject.getJSONObject(0).isNull("status"))
                user.setStatus(jsonObject.getJSONObject(0).getString("status"));


            user.setLastName("");
            user.setIsgroup(true);

            if (!jsonObject.getJSONObject(0).isNull("members_count"))
                user.setMembersCount(jsonObject.getJSONObject(0).getString("members_count"));

            if (!jsonObject.getJSONObject(0).isNull("member_status"))
                user.setFriendStatus(jsonObject.getJSONObject(0).getString("member_status"));

            if (!jsonObject.getJSONObject(0).isNull("type"))
                user.setTypeGroup(jsonObject.getJSONObject(0).getString("type"));

            if (!jsonObject.getJSONObject(0).isNull("is_closed"))
                user.setIsClosedGroup(jsonObject.getJSONObject(0).getString("is_closed"));


            if (!jsonObject.getJSONObject(0).isNull("cover")) {
                if (!jsonObject.getJSONObject(0).getJSONObject("cover").isNull("images")) {

                    JSONArray cover = jsonObject.getJSONObject(0).getJSONObject("cover").getJSONArray("images");

                    // The cover uses the image at index 3 when there are more than three images,
                    // and otherwise index 0. An empty images array throws, and the method then
                    // returns null.
                    if (cover.length() > 3) {
                        user.setCoverUrl(cover.getJSONObject(3).getString("url"));
                    } else {
                        user.setCoverUrl(cover.getJSONObject(0).getString("url"));
                    }
                }
            }

            if (!jsonObject.getJSONObject(0).isNull("links")) {
                // Only the first link's desc is used, so links must have at least one entry.
                if (!jsonObject.getJSONObject(0).getJSONArray("links").getJSONObject(0).isNull("desc"))
                    user.setLink(jsonObject.getJSONObject(0).getJSONArray("links").getJSONObject(0).getString("desc"));
            }


            if (!jsonObject.getJSONObject(0).isNull("counters")) {
                // counters is read only when it is a JSON object; any other shape is skipped
                // without error.
                if (jsonObject.getJSONObject(0).get("counters") instanceof JSONObject) {

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("videos"))
                        user.setVideosCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("videos"));

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("audios"))
                        user.setAudiosCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("audios"));

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("albums"))
                        user.setAlbumsCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("albums"));

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("photos"))
                        user.setPhotoCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("photos"));

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("topics"))
                        user.setTopicsCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("topics"));

                    if (!jsonObject.getJSONObject(0).getJSONObject("counters").isNull("docs"))
                        user.setDocsCount(jsonObject.getJSONObject(0).getJSONObject("counters").getString("docs"));

                }
            }

            if (!jsonObject.getJSONObject(0).isNull("city"))
                user.setCityGroup(jsonObject.getJSONObject(0).getJSONObject("city").getString("title"));


            if (!jsonObject.getJSONObject(0).isNull("start_date"))
                user.setStartDate(jsonObject.getJSONObject(0).getLong("start_date"));

            if (!jsonObject.getJSONObject(0).isNull("can_post"))
                user.setCanPost(jsonObject.getJSONObject(0).getString("can_post"));

            return user;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives the dialogs list from getDialogs after both lookups, or onError when parsing or a
     * request fails.
     */
    public interface GetMessagesListener{
        public void onComplete(ArrayList<DialogsModel> messages);
        public void onError();
    }

    /**
     * onResultChat is used when getChat received chat ids and passes them back with their photos;
     * onResultDialog is used when chatIds was null.
     */
    public interface GetChatListener {
        public void onResultChat(ArrayList<String> chatIds, ArrayList<String> chatPhotos, ArrayList<ChatMessage> chatMessages);
        public void onResultDialog(ArrayList<ChatMessage> chatMessages);
    }

    /**
     * Receives parallel name and id arrays; both getCountries and getCities use it.
     */
    public interface GetCountriesListener{
        public void onResult(String[] _countryStr, String[] _countryIdArr);
    }

    /**
     * Receives the filled list and the reply's count string from the friends, groups and search
     * parsers.
     */
    public interface GetUserListener{
        public void onResult(ArrayList<User> _users, String _countFact);
    }

    /**
     * getFeedCard receives the parsed cards, the first page's end date (null on later pages) and
     * the next cursor.
     */
    public interface GetNewsFeedListener{
        public void getFeedCard(ArrayList<FeedCard> res, String endTime, String startFrom);
        public void onError();
    }

    /**
     * Set by getCount each time it is called, and used for that call's result or error.
     */
    private CountNewNewsListener countNewNewsListener;
    public interface CountNewNewsListener{
        public void getCountNewNews(int count);
        public void onError(String text);
    }
}
