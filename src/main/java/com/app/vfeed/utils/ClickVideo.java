/*
 * Fetches one video with its owner's details from the VK API and turns them into a FeedCard that
 * is passed to a callback; goToActivity instead opens the video screen directly. getFeed sends a
 * single execute request and retries it after a delay when the error text names code 6. On success
 * it reads the first video item and the first owner entry into the card. A parse failure shows a
 * toast and closes the calling activity when the context is one.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.model.FeedCard;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickVideo{
    /**
     * Uses the context held by DisplayMetrics rather than a caller's, so that context must be set
     * before this is called.
     */
    public void goToActivity(String ownerId, String videoId, String accessKey){
        Intent intent = new Intent(DisplayMetrics.getContext(), PostActivity.class);
        intent.putExtra("fragmentVideo", "");
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("videoId", videoId);
        intent.putExtra("accessKey", accessKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DisplayMetrics.getContext().startActivity(intent);
    }


    public interface VideoResult{
        void onResult(FeedCard feedCard);
    }


    public void getFeed(Context context, String ownerId, String videoId, String accessKey, VideoResult videoResult){

        // Builds the id as owner_video with an optional _accessKey suffix, so ownerId "-1",
        // videoId "456" and accessKey "abc" give "-1_456_abc".
        String postId = ownerId + "_" + videoId + (accessKey != null ? "_" + accessKey : "");
        final String[] postIds = {postId};

        // Only the suffix is kept here, so it can be appended to the returned video id when the
        // card's postId is set.
        String accessKeyValue = (accessKey != null ? "_" + accessKey : "");

        VKRequest video_get = new VKRequest("execute.video_get_owner_info", VKParameters.from(
                "videos", postIds[0],
                "count", "1",
                "extended", "1"));
        video_get.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                // retry on "too many requests"
                if(error.toString().contains("code: 6")) {
                    // The retry calls getFeed again with the same arguments after 1000 ms, on a
                    // Handler tied to the current thread's Looper, and each further code 6 error
                    // schedules another attempt. The progress dialog is hidden below whether or
                    // not a retry was scheduled.
                    new android.os.Handler().postDelayed(
                            () -> getFeed(context, ownerId,
                                    videoId,
                                    accessKey,
                                    videoResult), 1000);
                }

                super.onError(error);
                if (context instanceof BaseActivity) {
                    ((BaseActivity)context).hideProgressDialog();
                }
            }

            @Override
            public void onComplete(VKResponse response) {
                try {

                    JSONObject jsonObject = response.json.getJSONObject("response");

                    JSONObject video_item = jsonObject.getJSONObject("videos").getJSONArray("items").getJSONObject(0);

                    String video = video_item.getString("photo_320");
                    String description = video_item.getString("description");
                    String title = video_item.getString("title");
                    String video_views = video_item.getString("views");
                    String id = video_item.getString("id");
                    String user_likes =  video_item.getJSONObject("likes").getString("user_likes");
                    String userReposted =  video_item.getJSONObject("reposts").getString("user_reposted");


                    String photo100 = jsonObject.getJSONArray("user").getJSONObject(0).getString("photo_100");
                    String name;
                    // A non-null "name" on the owner entry is used as is; otherwise first_name and
                    // last_name are joined with a space.
                    if (!jsonObject.getJSONArray("user").getJSONObject(0).isNull("name")){
                        name = jsonObject.getJSONArray("user").getJSONObject(0).getString("name");
                    }else {
                        name =
                                jsonObject.getJSONArray("user").getJSONObject(0).getString("first_name") +
                                        " " +
                                        jsonObject.getJSONArray("user").getJSONObject(0).getString("last_name");
                    }
                    long unixtime = video_item.getLong("date");

                    // can_like defaults to "1" when it is absent, and zero counts become empty
                    // strings on the card rather than "0".
                    String canLike = "1";
                    if (!video_item.isNull("can_like"))
                        canLike = video_item.getString("can_like");

                    int countLikes = 0;
                    int countReposted = 0;
                    int countComments = 0;
                    if (!video_item.isNull("likes"))
                        countLikes = video_item.getJSONObject("likes").getInt("count");
                    if (!video_item.isNull("reposts"))
                        countReposted = video_item.getJSONObject("reposts").getInt("count");
                    if (!video_item.isNull("comments"))
                        countComments = video_item.getInt("comments");

                    Intent intent = new Intent(context,PostActivity.class);

                    FeedCard feedCard = new FeedCard();
                    feedCard.setType("video");
                    feedCard.setVideoViews(video_views);
                    feedCard.setSignerName(title);
                    feedCard.setVideoWidth(100);
                    feedCard.setVideoHeight(100);
                    feedCard.setVideoImage320(video);
                    feedCard.setSingleDescription(description);
                    feedCard.setUserLikes(user_likes);
                    feedCard.setCanLike(canLike);
                    feedCard.setLikes((countLikes > 0 ? String.valueOf(countLikes) : ""));
                    feedCard.setReposts((countReposted > 0 ? String.valueOf(countReposted) : ""));
                    feedCard.setComments((countComments > 0 ? String.valueOf(countComments) : ""));
                    feedCard.setUserReposted(userReposted);
                    feedCard.setPhoto50(photo100);
                    feedCard.setName(name);
                    // With accessKey "abc" and video id "456", the card's postId becomes
                    // "456_abc".
                    feedCard.setPostId(id + accessKeyValue);
                    feedCard.setOwnerId(ownerId);
                    feedCard.setSourceId(ownerId);
                    feedCard.setDate(new TimeFormatter(unixtime).getTimeStringFeed());
                    intent.putExtra("feedCard", feedCard);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The callback fires only after a response parses fully; an error response
                    // does not reach it for that attempt.
                    videoResult.onResult(feedCard);


                } catch ( JSONException e ) {

                    // Any missing required field, such as videos, items, photo_320, likes,
                    // reposts, user or date, throws JSONException and ends up here.
                    e.printStackTrace();
                    Toast.makeText(context,"Нет доступа к видео..",Toast.LENGTH_SHORT).show();

                    if (context instanceof AppCompatActivity) {
                        ((AppCompatActivity) context).finish();
                    }
                }
            }
        });
    }
}
