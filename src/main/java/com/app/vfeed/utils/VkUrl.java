/*
 * Turns a link into in-app navigation. isContains strips everything up to "vk.com", then tries
 * three things in a fixed order: object ids after the last "=", known path keywords, and finally
 * screen-name resolution through the VK API. It starts the matching activity or Click helper and
 * reports through Result whether the link was handled. Most branches answer synchronously, but the
 * screen-name branch answers later from the request listener. When the API gives no usable answer
 * it falls back to checkGroupOrUser for "club", "event" and "id" style names.
 */
package com.app.vfeed.utils;

import android.content.Intent;

import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.section.communities.GroupsActivity;
import com.app.vfeed.section.docs.DocsActivity;
import com.app.vfeed.section.photo.PhotosActivity;
import com.app.vfeed.section.video.VideoActivity;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VkUrl {

    /**
     * These keywords are matched with contains(), so each can hit anywhere in the remaining text,
     * not only as a whole path segment.
     */
    private static final String VK_COM = "vk.com";
    private static final String POST = "post";
    private static final String PHOTO = "photo";
    private static final String WALL = "wall";
    private static final String ALBUMS = "albums";
    private static final String VIDEO = "video";
    private static final String PHOTOS = "photos";
    private static final String VIDEOS = "videos";
    private static final String FRIENDS = "friends";
    private static final String GROUPS = "groups";
    private static final String ID = "id";
    private static final String PERCENT = "%";
    private static final String EQUALLY = "=";
    private static final String CLUB = "club";
    private static final String EVENT = "event";
    private static final String DOCS = "docs";
    private static final String FAVE = "fave";
    private static final String FEED = "feed";

    /**
     * true means a screen or helper was opened for the link; false means nothing was opened.
     */
    public interface Result {
        void onResult(boolean isSuccess);
    }

    /**
     * On every branch below, result is called once, either right away or later from the VK request
     * listener.
     */
    public static void isContains(String url, Result result) {
        if (!url.contains(VK_COM)) {
            result.onResult(false);
            return;
        }
        // Any link containing "page" anywhere is declined before parsing.
        if (url.contains("page")) {
            result.onResult(false);
            return;
        }
        String _url = url.substring(url.indexOf(VK_COM) + VK_COM.length());

        if (_url.length() > 0 && _url.substring(0, 1).equals("/")) {
            _url = _url.substring(1);
        }

        // Handles links that carry an object in a query value, e.g. "vk.com/feed?w=wall-1_2": only
        // the text after the last "=" is examined, here "wall-1_2". The first keyword found wins
        // in the order photo, video, wall, albums, so "photos" also counts as photo.
        if (_url.contains(EQUALLY)) {
            url = _url.substring(_url.lastIndexOf(EQUALLY) + EQUALLY.length());
            String type = null;
            if (url.contains(PHOTO)) {
                type = PHOTO;
            } else if (url.contains(VIDEO)) {
                type = VIDEO;
            } else if (url.contains(WALL)) {
                type = WALL;
            } else if (url.contains(ALBUMS)) {
                type = ALBUMS;
            }
            if (type != null) {
                if (!type.equals(ALBUMS)) {

                    // start is taken before punctuation is replaced, and each replaced character
                    // becomes a single "%", so indices stay valid. Trace "photo-5_77/rev": start
                    // is 5, the text becomes "photo-5_77%rev", finish is 5 within "-5_77%rev", and
                    // fullId is "-5_77". With no "%" after the type, finish is -1 and the id runs
                    // to the end.
                    int start = url.indexOf(type) + type.length();
                    url = url.replaceAll("[./?,!@#$^&*()]", PERCENT);
                    int finish = url.substring(url.indexOf(type) + type.length()).indexOf(PERCENT);

                    final String fullId;
                    if (finish > 0) {
                        fullId = url.substring(start, start + finish);
                    } else {
                        fullId = url.substring(start);
                    }

                    // The id must have "_" after at least one character to split into owner and
                    // item, e.g. "-5_77" gives "-5" and "77". Otherwise nothing is reported here
                    // and the path checks below run on _url. Wall items are opened with the type
                    // "post".
                    if (fullId.indexOf("_") > 0) {
                        String ownerId = fullId.substring(0, fullId.indexOf("_"));
                        String postId = fullId.substring(fullId.indexOf("_") + 1);
                        if (type.equals(WALL)) {
                            type = POST;
                        }
                        new ClickPost(DisplayMetrics.getContext(), ownerId, postId, type);
                        result.onResult(true);
                        return;
                    }
                } else if (type.equals(ALBUMS)) {
                    // Whatever follows "albums" up to the first punctuation becomes ownerId, e.g.
                    // "albums-5" gives "-5". This branch reports true even when that id is empty.
                    int start = url.indexOf(type) + type.length();
                    url = url.replaceAll("[./?,!@#$^&*()]", PERCENT);
                    int finish = url.substring(url.indexOf(type) + type.length()).indexOf(PERCENT);

                    final String fullId;
                    if (finish > 0) {
                        fullId = url.substring(start, start + finish);
                    } else {
                        fullId = url.substring(start);
                    }

                    Intent intent = new Intent(DisplayMetrics.getContext(), PhotosActivity.class);
                    intent.putExtra("ownerId", fullId);
                    // The flag lets startActivity run from a context that is not an activity;
                    // every activity start in this class sets it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DisplayMetrics.getContext().startActivity(intent);

                    result.onResult(true);
                    return;
                }
            }
        }

        // Favorites and the feed match only when the keyword ends the text, so "fave" opens
        // favorites but "fave?section=likes" falls through. The checks from here run in order, and
        // the first contains() hit wins.
        if (_url.contains(FAVE) && _url.substring(_url.indexOf(FAVE) + FAVE.length()).length() == 0) {
            Intent intent = new Intent(DisplayMetrics.getContext(), MainActivity.class);
            intent.putExtra("fragment", "fragment_favorites");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else if (_url.contains(FEED) &&_url.substring(_url.indexOf(FEED) + FEED.length()).length() == 0) {
            // The feed opens MainActivity with no extra.
            Intent intent = new Intent(DisplayMetrics.getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else if (_url.contains(VIDEOS)) {
            // The owner id is what follows the last "videos" up to the last "?", e.g.
            // "videos-5?section=all" gives "-5". With no "?", or one at index 0, the whole
            // remainder is kept, so plain "videos" yields an empty id. The albums, docs and photos
            // branches cut the id the same way.
            url = _url.substring(_url.lastIndexOf(VIDEOS) + VIDEOS.length());
            int finish = url.lastIndexOf("?");
            if (finish < 1) {
                finish = url.length();
            }
            String ownerId = url.substring(0, finish);
            Intent intent = new Intent(DisplayMetrics.getContext(), VideoActivity.class);
            intent.putExtra("ownerId", ownerId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else if (_url.contains(ALBUMS)) {
            url = _url.substring(_url.lastIndexOf(ALBUMS) + ALBUMS.length());
            int finish = url.lastIndexOf("?");
            if (finish < 1) {
                finish = url.length();
            }
            String ownerId = url.substring(0, finish);
            Intent intent = new Intent(DisplayMetrics.getContext(), PhotosActivity.class);
            intent.putExtra("ownerId", ownerId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else if (_url.contains(DOCS)) {
            url = _url.substring(_url.lastIndexOf(DOCS) + DOCS.length());
            int finish = url.lastIndexOf("?");
            if (finish < 1) {
                finish = url.length();
            }
            String ownerId = url.substring(0, finish);
            Intent intent = new Intent(DisplayMetrics.getContext(), DocsActivity.class);
            intent.putExtra("ownerId", ownerId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else if (_url.contains(FRIENDS)) {
            url = _url.substring(_url.lastIndexOf(FRIENDS) + FRIENDS.length());
            // Reads the "id=" value up to the last '&', e.g. "friends?id=5&section=all" gives "5".
            int startID = url.indexOf("id=") + 3;
            if (startID > 2 && url.length() > startID) {
                url = url.substring(startID);
                int finish = url.lastIndexOf("&");
                if (finish < 1) {
                    finish = url.length();
                }
                String ownerId = url.substring(0, finish);
                new ClickFriends(DisplayMetrics.getContext(), ownerId);
                result.onResult(true);
            } else {
                // Without a usable "id=" value, e.g. plain "friends", the owner id stored in
                // SharedHelper is shown instead.
                new ClickFriends(DisplayMetrics.getContext(), SharedHelper.getString("ownerId", null));
                result.onResult(true);
            }

        } else if (_url.contains(GROUPS)) {
            url = _url.substring(_url.lastIndexOf(GROUPS) + GROUPS.length());
            // startID > 2 means "id=" was found, and the length test needs at least one character
            // after it. Trace "groups?id=9&x": the text after "groups" is "?id=9&x", startID is 4,
            // and the id is "9". Without it, the stored owner id opens the list.
            int startID = url.indexOf("id=") + 3;
            if (startID > 2 && url.length() > startID) {
                url = url.substring(startID);
                int finish = url.lastIndexOf("&");
                if (finish < 1) {
                    finish = url.length();
                }
                String ownerId = url.substring(0, finish);
                Intent intent = new Intent(DisplayMetrics.getContext(), GroupsActivity.class);
                intent.putExtra("ownerId", ownerId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DisplayMetrics.getContext().startActivity(intent);
                result.onResult(true);
            } else {
                Intent intent = new Intent(DisplayMetrics.getContext(), GroupsActivity.class);
                intent.putExtra("ownerId", SharedHelper.getString("ownerId", null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DisplayMetrics.getContext().startActivity(intent);
                result.onResult(true);
            }

        } else if (_url.contains(PHOTOS)) {
            url = _url.substring(_url.lastIndexOf(PHOTOS) + PHOTOS.length());
            int finish = url.lastIndexOf("?");
            if (finish < 1) {
                finish = url.length();
            }
            String ownerId = url.substring(0, finish);
            Intent intent = new Intent(DisplayMetrics.getContext(), PhotosActivity.class);
            intent.putExtra("ownerId", ownerId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayMetrics.getContext().startActivity(intent);
            result.onResult(true);

        } else {
            // screen_name
            final String screenName = _url;
            // The whole remaining text is sent as the screen name to utils.resolveScreenName, so
            // result arrives asynchronously from this listener.
            VKRequest request = new VKRequest("utils.resolveScreenName", VKParameters.from("screen_name", screenName));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        // Only an object response with a non-null "type" is used. A "group" id is
                        // negated for ClickUser, e.g. object_id 42 becomes "-42", and any other
                        // type reports false.
                        if (response.json.get("response") instanceof JSONObject &&
                                !response.json.getJSONObject("response").isNull("type")) {
                            String type = response.json.getJSONObject("response").getString("type");
                            String ownerId = response.json.getJSONObject("response").getString("object_id");

                            if (type.equals("user")) {
                                new ClickUser(DisplayMetrics.getContext(), ownerId);
                                result.onResult(true);
                            } else if (type.equals("group")) {
                                new ClickUser(DisplayMetrics.getContext(), "-" + ownerId);
                                result.onResult(true);
                            } else {
                                result.onResult(false);
                            }
                        } else {
                            // An unusable response, a JSON error and a request error all fall back
                            // to parsing the name locally.
                            checkGroupOrUser(screenName, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        checkGroupOrUser(screenName, result);
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    checkGroupOrUser(screenName, result);
                }
            });
        }
    }

    /**
     * Fallback for names the API did not resolve. "club" and "event" give a negative group id and
     * "id" gives a user id, each taken after the last keyword up to the last "?" and required to
     * be all digits. E.g. "club42" gives "-42", "id7" gives "7", and "clubabc" reports false.
     */
    private static void checkGroupOrUser(String url, Result result) {
        if (url.contains(CLUB) || url.contains(EVENT) || url.contains(ID)) {
            String type = "";
            String ownerId = "-";
            // club is tested before event and id, so a name holding several keywords is cut at the
            // first one in that order.
            if (url.contains(CLUB)) {
                type = CLUB;
            } else if (url.contains(EVENT)) {
                type = EVENT;
            } else if (url.contains(ID)) {
                type = "id";
                ownerId = "";
            }
            url = url.substring(url.lastIndexOf(type) + type.length());
            int finish = url.lastIndexOf("?");
            if (finish < 1) {
                finish = url.length();
            }
            if (!url.substring(0, finish).matches("\\d+")) {
                result.onResult(false);
                return;
            }
            ownerId = ownerId + url.substring(0, finish);
            new ClickUser(DisplayMetrics.getContext(), ownerId);
            result.onResult(true);
        } else {
            result.onResult(false);
        }
    }
}
