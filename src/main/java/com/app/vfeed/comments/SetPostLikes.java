/*
 * Fills a RelativeLayout with a liked-by row for a feed card: up to three overlapping round
 * avatars and a line naming up to two likers with a count of the rest. All work runs in the
 * constructor, and with a like count of zero or less the layout is left untouched. Avatars are
 * built first and added in reverse order. The text is then placed to the right of the last one.
 */
package com.app.vfeed.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.PxToDp;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SetPostLikes {

    public SetPostLikes(FeedCard feedCard, RelativeLayout mainRL) {

        Context context = mainRL.getContext();
        if (feedCard.getLikesListCount() > 0) {
            mainRL.setVisibility(View.VISIBLE);

            ArrayList<RelativeLayout> imageLayouts = new ArrayList<>();
            ArrayList<RoundedImageView> imageViews = new ArrayList<>();
            ArrayList<ImageView> whiteImages = new ArrayList<>();

            // x caps the avatars at three: a count of 5 gives 3, and a count of 2 gives 2.
            int x = (feedCard.getLikesListCount() < 3) ? feedCard.getLikesListCount() : 3;
            for (int i = 0; i < x; i++) {
                imageLayouts.add(new RelativeLayout(context));
                imageViews.add(new RoundedImageView(context));
                whiteImages.add(new ImageView(context));
                imageLayouts.get(i).addView(whiteImages.get(i));
                imageLayouts.get(i).addView(imageViews.get(i));

                // Each avatar is a 30dp holder with a white circle behind a centered 25dp picture,
                // leaving a 2.5dp white ring around it.
                int dp30 = new PxToDp().dpToPx(context, 30);
                // setSizeView must come before centerInParent and setMargin, which cast the
                // existing params to RelativeLayout.LayoutParams.
                setSizeView(imageLayouts.get(i), dp30, dp30);
                whiteImages.get(i)
                        .setImageDrawable(
                                ContextCompat
                                        .getDrawable(context, R.drawable.white_circle));
                centerInParent(whiteImages.get(i));
                int dp25 = new PxToDp().dpToPx(context, 25);
                setSizeView(imageViews.get(i), dp25, dp25);
                centerInParent(imageViews.get(i));
                // Half the side makes the picture a circle; integer division drops any odd pixel.
                imageViews.get(i).setCornerRadius(dp25/2);
                int marginLeft = 0;
                // Holders sit at 0, 24 and 48dp, so each 30dp holder overlaps the previous one by
                // 6dp.
                switch (i) {
                    case 1:
                        marginLeft = new PxToDp().dpToPx(context, 24);
                        break;
                    case 2:
                        marginLeft = new PxToDp().dpToPx(context, 48);
                        break;
                }
                setMargin(imageLayouts.get(i), marginLeft, 0, 0, 0);

                // A missing photo leaves that picture empty over the white circle.
                if (feedCard.getLikesListPhotos().size() > i) {
                    Picasso
                            .with(context)
                            .load(feedCard.getLikesListPhotos().get(i))
                            .into(imageViews.get(i));
                }
            }


            // RelativeLayout draws later children on top, so adding the last holder first puts the
            // first liker's avatar in front.
            for (int i = x-1; i >= 0; i--) {
                mainRL.addView(imageLayouts.get(i));
                centerVertical(imageLayouts.get(i));
            }

            String textLikes = "Понравилось ";
            // Only the first two names are written.
            x = x > 2 ? 2 : x;
            for (int i = 0; i < x; i++) {

                textLikes += feedCard.getLikesListFirstNames().get(i);

                if (i != x - 1) {
                    textLikes += ", ";
                } else if (feedCard.getLikesListCount() > x) {
                    textLikes += " и еще " + new EndOfWords("человеку", "людям", "людям", "людям")
                            .setEndOfWords(String.valueOf(feedCard.getLikesListCount() - x));
                } else {
                    textLikes += ".";
                }
            }

            TextView text = new TextView(context);
            text.setText(textLikes);
            text.setMaxLines(2);
            text.setTextSize(14);
            text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            text.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
            mainRL.addView(text);

            centerVertical(text);

            int marginLeft = new PxToDp().dpToPx(context, 86);
            // The text starts 86dp from the left for three or more likers, 41dp for one and 71dp
            // for two, just past the avatars.
            switch (feedCard.getLikesListCount()) {
                case 1:
                    marginLeft -= new PxToDp().dpToPx(context, 45);
                    break;
                case 2:
                    marginLeft -= new PxToDp().dpToPx(context, 15);
                    break;
            }
            setMargin(text, marginLeft, 0, 0, 0);
        }
    }

    private void setMargin(View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) view.getLayoutParams();
        l.setMargins(left, top, right, bottom);
        view.setLayoutParams(l);
    }

    private void setSizeView(View view, int width, int height) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * -1 is RelativeLayout.TRUE, so the rule is switched on.
     */
    private void centerInParent(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.setLayoutParams(lp);
    }

    private void centerVertical(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        view.setLayoutParams(lp);
    }
}
