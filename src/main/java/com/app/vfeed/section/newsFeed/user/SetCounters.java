/*
 * Binds a feed card's counters and click actions to its views. setTexts shows likes, reposts and
 * comments through CheckBigNumbers; share opens ClickUser for the card's repost user id on click;
 * like paints the current like state and installs a handler that toggles it. The toggle updates
 * the card's string fields and the views first, then sends likes.add or likes.delete through the
 * VK SDK. Like state is kept as the strings "1" and "0".
 */
package com.app.vfeed.section.newsFeed.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class SetCounters {

    /**
     * Only countComments may be null; the likes and reposts views are always written.
     */
    public void setTexts(FeedCard feedCard, TextView countLikes, TextView countReposts,
                         TextView countComments) {
        countLikes.setText(new CheckBigNumbers().change(feedCard.getLikes()));
        countReposts.setText(new CheckBigNumbers().change(feedCard.getReposts()));

        if (countComments != null)
            countComments.setText(new CheckBigNumbers().change(feedCard.getComments()));
    }

    public void share(FeedCard feedCard, TextView countShare, ImageView imageShare, View clickView) {
        // The Context comes from countShare when clicked; a card without a repost user id makes
        // the click do nothing.
        clickView.setOnClickListener(v -> shareClick(countShare.getContext(), feedCard));
    }

    private void shareClick(Context context, FeedCard feedCard) {
        if (feedCard.getUserIdRe() != null)
            new ClickUser(context, feedCard.getUserIdRe());
    }

    public void like(FeedCard feedCard, TextView countLikes, ImageView imageLike, View clickView) {

        // A null userLikes leaves the views as they are but is stored as "0", so likeClick's
        // equals checks on it have a value.
        if (feedCard.getUserLikes() != null) {
            if (feedCard.getUserLikes().equals("1")) {
                countLikes.setTextColor(ContextCompat.getColor(countLikes.getContext(), R.color.like));
                imageLike.setImageDrawable(ContextCompat.getDrawable(DisplayMetrics.getContext(),
                        R.drawable.ic_post_like2));
            } else {
                imageLike.setImageDrawable(ContextCompat.getDrawable(DisplayMetrics.getContext(),
                        R.drawable.ic_post_like_3));
                countLikes.setTextColor(ContextCompat.getColor(countLikes.getContext(),
                        R.color.like_count_text_color));
                imageLike.setColorFilter(null);
            }
        } else
            feedCard.setUserLikes("0");

        clickView.setOnClickListener(v -> likeClick(feedCard, countLikes, imageLike));
    }

    private void likeClick(FeedCard feedCard, TextView countLikes, ImageView imageLike) {
        // Liking needs canLike "1" and userLikes "0"; unliking needs userLikes "1"; any other
        // pair, such as canLike "0" with userLikes "0", makes the click do nothing.
        if (feedCard.getCanLike().equals("1") && feedCard.getUserLikes().equals("0")) {
            countLikes.setTextColor(ContextCompat.getColor(countLikes.getContext(), R.color.like));
            imageLike.setImageDrawable(ContextCompat.getDrawable(DisplayMetrics.getContext(),
                    R.drawable.ic_post_like2));
            feedCard.setUserLikes("1");
            feedCard.setCanLike("1");
            // An empty count counts as zero: "" becomes "1", "12" becomes "13".
            if (feedCard.getLikes().equals(""))
                feedCard.setLikes("1");
            else
                feedCard.setLikes(String.valueOf(Integer.valueOf(feedCard.getLikes()) + 1));
            countLikes.setText(format(feedCard.getLikes()));

            // type defaults to "post", and owner_id prefers the source id over the owner id; the
            // same rules build the likes.delete request below.
            String type = "post";
            if (feedCard.getType() != null) type = feedCard.getType();
            String ownerId = feedCard.getSourceId();
            if (ownerId == null) ownerId = feedCard.getOwnerId();
            VKRequest request = new VKRequest("likes.add", VKParameters.from("type",
                    type, "owner_id", ownerId, "item_id", feedCard.getPostId()));
            // The response is not read; onError only defers to the superclass.
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                }
            });
        } else if (feedCard.getUserLikes().equals("1")) {
            imageLike.setImageDrawable(ContextCompat.getDrawable(DisplayMetrics.getContext(),
                    R.drawable.ic_post_like_3));
            countLikes.setTextColor(ContextCompat.getColor(countLikes.getContext(),
                    R.color.like_count_text_color));
            countLikes.setTextColor(ContextCompat.getColor(countLikes.getContext(),
                    R.color.like_count_text_color));
            imageLike.setColorFilter(null);
            feedCard.setUserLikes("0");
            feedCard.setCanLike("1");

            // The count text never goes below zero: "0" becomes "", "" stays "", "13" becomes
            // "12".
            if (feedCard.getLikes().equals("0")) {
                feedCard.setLikes("");
            } else if (!feedCard.getLikes().equals("")) {
                feedCard.setLikes(String.valueOf(Integer.valueOf(feedCard.getLikes()) - 1));
            }

            // A formatted value of "0" is shown as a blank counter rather than the digit.
            String likeRes = format(feedCard.getLikes());
            if (likeRes.equals("0")) likeRes = "";
            countLikes.setText(likeRes);

            String type = "post";
            if (feedCard.getType() != null) type = feedCard.getType();
            String ownerId = feedCard.getSourceId();
            if (ownerId == null) ownerId = feedCard.getOwnerId();
            VKRequest request = new VKRequest("likes.delete", VKParameters.from("type",
                    type, "owner_id", ownerId, "item_id", feedCard.getPostId()));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                }
            });
        }
    }

    /**
     * All counters pass through CheckBigNumbers.change, the same formatting setTexts uses.
     */
    private String format(String count) {
        return new CheckBigNumbers().change(count);
    }
}
