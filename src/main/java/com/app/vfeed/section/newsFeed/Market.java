/*
 * Builds a product card inside the given layout in its constructor. A bordered row 115 scaled
 * units tall holds the product photo on the left and a vertical text column on the right. The
 * column shows the title, then the description when the title is short enough, then the price and
 * a fixed label, each centred vertically. Whether the description appears depends on the screen
 * width from getWidthDisplay, which needs the context stored at the start of the constructor.
 * pxToDp scales by the screen density.
 */
package com.app.vfeed.section.newsFeed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.utils.DisplayMetrics;
import com.squareup.picasso.Picasso;

public class Market {

    /**
     * Set first in the constructor, because getWidthDisplay reads it.
     */
    private Context context;

    public Market(LinearLayout layout, FeedCard model) {

        context = layout.getContext();
        // The caller's layout gets 16 scaled units of padding on every side; at density 3 that is
        // 48 px.
        layout.setPadding(pxToDp(context, 16), pxToDp(context, 16),
                pxToDp(context, 16), pxToDp(context, 16));

        LinearLayout llHorizontalAtribut = new LinearLayout(context);
        // The row fills the width and has a fixed height of 115 scaled units, which also bounds
        // the photo and the text column.
        LinearLayout.LayoutParams attributLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxToDp(context, 115));
        llHorizontalAtribut.setLayoutParams(attributLayoutParams);
        layout.addView(llHorizontalAtribut);

        // Night mode picks the other border drawable.
        int border = R.drawable.borderllayout;
        if (DisplayMetrics.isNightMode()) {
            border = R.drawable.border_layout_hight_mode;
        }
        llHorizontalAtribut.setBackgroundResource(border);

        ImageView itemImage = new ImageView(context);
        // CENTER_CROP with adjustViewBounds lets the photo fill the row and crop what sticks out.
        // A 1-unit padding on each side insets it from the row's edges.
        itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemImage.setAdjustViewBounds(true);
        itemImage.setPadding(pxToDp(context, 1), pxToDp(context, 1), pxToDp(context, 1), pxToDp(context, 1));
        llHorizontalAtribut.addView(itemImage);
        // Picasso loads the photo URL asynchronously, so the text column is built before the image
        // arrives.
        Picasso.with(context).load(model.getMarketPhoto()).into(itemImage);

        // The column stacks its texts from top to bottom and centres them vertically in the row.
        LinearLayout llVerticalAtribut = new LinearLayout(context);
        llVerticalAtribut.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams attributLayoutParams100 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attributLayoutParams100.gravity = Gravity.CENTER_VERTICAL;
        llVerticalAtribut.setOrientation(LinearLayout.VERTICAL);
        llHorizontalAtribut.addView(llVerticalAtribut);

        TextView itemPackageNameText = new TextView(context);
        itemPackageNameText.setMaxLines(2);
        LinearLayout.LayoutParams attributLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attributLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
        itemPackageNameText.setLayoutParams(attributLayoutParams1);
        itemPackageNameText.setGravity(Gravity.CENTER_VERTICAL);
        llVerticalAtribut.addView(itemPackageNameText);
        itemPackageNameText.setTextSize(15);
        // The title colour is a resource id switched for night mode, then resolved through
        // ContextCompat.
        int color = R.color.black;
        if (DisplayMetrics.isNightMode()) {
            color = R.color.night_mode_white_text;
        }
        itemPackageNameText.setTextColor(ContextCompat.getColor(context, color));
        itemPackageNameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        itemPackageNameText.setPadding(pxToDp(context, 12), pxToDp(context, 10), pxToDp(context, 12), 0);
        itemPackageNameText.setText(model.getMarketTitle());

        // The description view is configured here in full but is added to the column only when the
        // title is short.
        TextView itemDescriptionText = new TextView(context);
        LinearLayout.LayoutParams attributLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attributLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        itemDescriptionText.setLayoutParams(attributLayoutParams2);
        itemDescriptionText.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
        itemDescriptionText.setTextSize(12);
        itemDescriptionText.setPadding(pxToDp(context, 12), 0, pxToDp(context, 12), 0);
        itemDescriptionText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        itemDescriptionText.setGravity(Gravity.CENTER_VERTICAL);

        // The title length limit comes from the screen width at 0.018 characters per pixel per
        // line, rounded; a 1080 px wide screen gives round(19.44) = 19.
        int maxLeng = Math.round(Float.valueOf(getWidthDisplay()) * 0.018f);

        // With two title lines allowed, a title under twice the limit leaves room for the
        // description. At 1080 px wide, titles of up to 37 characters get it and those of 38 or
        // more do not.
        if (model.getMarketTitle().length() < maxLeng * 2) {
            llVerticalAtribut.addView(itemDescriptionText);
            // Inside the branch the description takes gray, size 14 and a light typeface,
            // replacing the values set above.
            itemDescriptionText.setTextColor(ContextCompat.getColor(context, R.color.gray));
            itemDescriptionText.setTextSize(14);
            itemDescriptionText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            itemDescriptionText.setPadding(pxToDp(context, 12), 0, pxToDp(context, 12), 0);
            itemDescriptionText.setText(model.getMarketDescription());
        }

        // Shows the product's price in black at size 14.
        TextView itemVotesText = new TextView(context);
        LinearLayout.LayoutParams attributLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attributLayoutParams3.gravity = Gravity.CENTER_VERTICAL;
        itemVotesText.setLayoutParams(attributLayoutParams3);
        itemVotesText.setGravity(Gravity.CENTER_VERTICAL);
        llVerticalAtribut.addView(itemVotesText);
        itemVotesText.setTextSize(14);
        itemVotesText.setTextColor(ContextCompat.getColor(context, R.color.black));
        itemVotesText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        itemVotesText.setPadding(pxToDp(context, 12), 0, pxToDp(context, 12), 0);
        itemVotesText.setText(model.getMarketPrice());

        // The last line is a fixed label in light gray.
        TextView itemRatingText = new TextView(context);
        llVerticalAtribut.addView(itemRatingText);
        LinearLayout.LayoutParams attributLayoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attributLayoutParams4.gravity = Gravity.CENTER_VERTICAL;
        itemRatingText.setLayoutParams(attributLayoutParams4);
        itemRatingText.setGravity(Gravity.CENTER_VERTICAL);
        itemRatingText.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
        itemRatingText.setTextSize(14);
        itemRatingText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        itemRatingText.setPadding(pxToDp(context, 12), 0, pxToDp(context, 12), 0);
        itemRatingText.setText("Товар");

    }

    /**
     * Multiplies by the screen density and rounds; 115 at density 2.625 gives round(301.875) =
     * 302.
     */
    private int pxToDp(Context context, int value) {
        Resources r = context.getResources();
        return Math.round(value * r.getDisplayMetrics().density);
    }


    /**
     * Returns the width of the default display in pixels, the basis of the description check
     * above.
     */
    private int getWidthDisplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
