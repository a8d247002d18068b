/*
 * Builds one tappable attachment row, an icon beside a title and a subtitle, and appends it to the
 * given layout; all the work happens in the constructor and the object keeps no state. The type
 * string selects which FeedCard lists supply the texts, which icon is shown and what a tap does:
 * search and play an audio track, open a page or document link, create a CLickMap from the place's
 * coordinates, or create a ClickUser for the signer. Any unknown type is shown as a document.
 */
package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.CLickMap;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SetDocUI {

    /**
     * position selects the card and i the attachment within it; the map and signed rows read
     * single card fields and do not use i.
     */
    public SetDocUI(final LinearLayout mainLayout, final ArrayList<FeedCard> mfeedCardList, final int position, final int i, final String type) {
        final Context context = mainLayout.getContext();
        int pic;

        LinearLayoutCompat.LayoutParams paramLl = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int dp16 = new PxToDp().dpToPx(context, 16);
        // Pads the host layout by 16 dp at the sides and 4 dp on top.
        mainLayout.setPadding(dp16, dp16 / 4, dp16, 0);

        LinearLayout llVertical = new LinearLayout(context);
        llVertical.setOrientation(LinearLayout.VERTICAL);
        int dp10 = new PxToDp().dpToPx(context, 10);

        LinearLayout llHorizontal = new LinearLayout(context);
        llHorizontal.setPadding(0, dp10, 0, 0);
        llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        // This gravity sits in the row's own layout params, so it centres the row within
        // mainLayout.
        paramLl.gravity = Gravity.CENTER_VERTICAL;
        llHorizontal.setLayoutParams(paramLl);

        ImageView docLogo = new ImageView(context);

        int dp12 = new PxToDp().dpToPx(context, 12);
        docLogo.setPadding(0, 0, dp12, 0);

        llHorizontal.addView(docLogo);
        llVertical.setGravity(Gravity.TOP);

        final TextView titleTv = new TextView(context);
        final TextView subtitleTv;

        titleTv.setMaxLines(1);
        titleTv.setTextSize(15);
        titleTv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        llVertical.addView(titleTv);

        int titleColor = R.color.black;

        if (DisplayMetrics.isNightMode()) {
            titleColor = R.color.night_mode_white_text;
        }

        titleTv.setTextColor(ContextCompat.getColor(context, titleColor));

        subtitleTv = new TextView(context);
        subtitleTv.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
        subtitleTv.setTextSize(14);
        subtitleTv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        llVertical.addView(subtitleTv);

        llHorizontal.addView(llVertical);

        // Icon edge length: 40 dp, reduced to 24 dp for the map and signed rows.
        int dp40 = new PxToDp().dpToPx(context, 40);

        switch (type) {
            case "audio":
                pic = R.drawable.ic_attachment_music;
                titleTv.setText(mfeedCardList.get(position).getAudioArtist().get(i));
                subtitleTv.setText(mfeedCardList.get(position).getAudioTitle().get(i));
                // Tapping an audio row passes the artist and the title to
                // DeezerHelper.playSearchedTrack.
                llHorizontal.setOnClickListener(v -> DeezerHelper.playSearchedTrack(
                        mfeedCardList.get(position).getAudioArtist().get(i).toString(),
                        mfeedCardList.get(position).getAudioTitle().get(i), true));
                break;
            case "note":
                pic = R.drawable.ic_attachment_doc;
                titleTv.setText(mfeedCardList.get(position).getNoteTitle().get(i));
                subtitleTv.setText(context.getResources().getString(R.string.note));

                // Notes get no click action.
                break;
            case "page":
                pic = R.drawable.ic_attachment_link;
                titleTv.setText(mfeedCardList.get(position).getPageTitle().get(i));
                subtitleTv.setText(context.getResources().getString(R.string.page));
                llHorizontal.setOnClickListener(v -> {
                    // The in-app browser casts the row's context to Activity; otherwise a VIEW
                    // intent opens the page URL outside the app.
                    if (SettingsShared.isBrowserInsideApp()) {
                        new Browser((Activity) titleTv.getContext(), mfeedCardList.get(position).getPageUrl().get(i));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mfeedCardList.get(position).getPageUrl().get(i)));
                        // FLAG_ACTIVITY_NEW_TASK is set because the launch goes through
                        // DisplayMetrics.getContext(), and Android requires the flag whenever that
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DisplayMetrics.getContext().startActivity(intent);
                    }
                });
                break;
            case "map":
                pic = R.drawable.ic_post_place;
                // Map rows show only the place title, tinted as a link colour for day or night
                // mode.
                titleTv.setText(mfeedCardList.get(position).getGeoTitle());
                subtitleTv.setVisibility(View.GONE);
                dp40 = new PxToDp().dpToPx(context, 24);

                if (!DisplayMetrics.isNightMode()) {
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                } else {
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.night_mode_blue_text));
                }

                llHorizontal.setOnClickListener(v -> new CLickMap(mfeedCardList.get(position).getGeoLat(),
                        mfeedCardList.get(position).getGeoLon(), mfeedCardList.get(position).getGeoTitle()));
                break;
            case "signed":
                pic = R.drawable.ic_post_signed;

                if (!DisplayMetrics.isNightMode()) {
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                } else {
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.night_mode_blue_text));
                }
                titleTv.setText(mfeedCardList.get(position).getSignerName());
                subtitleTv.setVisibility(View.GONE);
                // The signer name moves out of the text column into the row itself; the cast holds
                // because its parent is now a LinearLayout, and BOTTOM aligns it to the row's
                // lower edge.
                llVertical.removeView(titleTv);
                llHorizontal.addView(titleTv);
                ((LinearLayout.LayoutParams) titleTv.getLayoutParams()).gravity = Gravity.BOTTOM;
                dp40 = new PxToDp().dpToPx(context, 24);
                llHorizontal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ClickUser(context, mfeedCardList.get(position).getSignerId());
                    }
                });
                break;
            default:
                pic = R.drawable.ic_attachment_doc;
                // Documents show their title and size, and a tap opens the document URL with a
                // VIEW intent.
                titleTv.setText(mfeedCardList.get(position).getDocNoPreviewTitle().get(i));
                subtitleTv.setText(mfeedCardList.get(position).getDocNoPreviewSize().get(i));
                llHorizontal.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mfeedCardList.get(position).getDocNoPreviewUrl().get(i)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DisplayMetrics.getContext().startActivity(intent);
                });
                break;
        }

        // The chosen drawable resource is loaded through Picasso and scaled to a dp40 square.
        Picasso.with(context).load(pic).resize(dp40, dp40).into(docLogo);
        mainLayout.addView(llHorizontal);
        // addView(child, width, height) appends an empty View 0 px wide and 4 px tall as a gap
        // after the row; the 4 is raw pixels, not dp.
        mainLayout.addView(new View(context), 0, 4);
    }
}
