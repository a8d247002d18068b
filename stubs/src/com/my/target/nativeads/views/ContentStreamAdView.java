// Stand-in for com.my.target.nativeads.views.ContentStreamAdView, which no registry serves: the ad's view with its parts, showing nothing.
package com.my.target.nativeads.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentStreamAdView extends LinearLayout {
    private final MediaAdView mediaAdView;
    private final TextView advertisingTextView;
    private final TextView ageRestrictionTextView;
    private final TextView disclaimerTextView;
    private final TextView titleTextView;
    private final TextView secondTitleTextView;
    private final TextView descriptionTextView;
    private final Button ctaButtonView;
    private final TextView votesTextView;
    private final View starsRatingView;
    private final TextView domainOrCategoryTextView;
    private final TextView secondDomainOrCategoryTextView;
    private final ImageView iconImageView;

    /**
     * Only the media view is added to the layout, while the other twelve views are created but
     * never attached, so text set on them shows nothing, unlike myTarget's view, which lays out
     * all these parts.
     */
    public ContentStreamAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mediaAdView = new MediaAdView(context);
        mediaAdView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mediaAdView);
        advertisingTextView = new TextView(context);
        ageRestrictionTextView = new TextView(context);
        disclaimerTextView = new TextView(context);
        titleTextView = new TextView(context);
        secondTitleTextView = new TextView(context);
        descriptionTextView = new TextView(context);
        ctaButtonView = new Button(context);
        votesTextView = new TextView(context);
        starsRatingView = new View(context);
        domainOrCategoryTextView = new TextView(context);
        secondDomainOrCategoryTextView = new TextView(context);
        iconImageView = new ImageView(context);
    }

    public MediaAdView getMediaAdView() {
        return mediaAdView;
    }

    /**
     * Does nothing here, while myTarget loads the banner's icon and images into this view.
     */
    public void loadImages() {
    }

    public TextView getAdvertisingTextView() {
        return advertisingTextView;
    }

    public TextView getAgeRestrictionTextView() {
        return ageRestrictionTextView;
    }

    public TextView getDisclaimerTextView() {
        return disclaimerTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSecondTitleTextView() {
        return secondTitleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public Button getCtaButtonView() {
        return ctaButtonView;
    }

    public TextView getVotesTextView() {
        return votesTextView;
    }

    public View getStarsRatingView() {
        return starsRatingView;
    }

    public TextView getDomainOrCategoryTextView() {
        return domainOrCategoryTextView;
    }

    public TextView getSecondDomainOrCategoryTextView() {
        return secondDomainOrCategoryTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }
}
