/*
 * Fills an ad card styled by the app from a loaded NativeAd. The banner's text and icon go into
 * the given views, and only the media view of the SDK's content-stream layout is moved into
 * rlImage. All other parts of that SDK layout are hidden, a tap anywhere on the card is passed to
 * it, and the card is registered with the ad. A click on the ad asks the hosting BaseActivity to
 * show a progress dialog.
 */
package com.app.vfeed.section.newsFeed;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.activity.BaseActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.ContentStreamAdView;
import com.my.target.nativeads.views.MediaAdView;

public class AdShow {

    public void show(NativeAd ad, RoundedImageView rivLogo, TextView tvTitle, TextView tvSubTitle, TextView tvText,
                     RelativeLayout rlImage, TextView btnSubscribe, CardView cvAd) {
        NativePromoBanner banner = ad.getBanner();

        tvText.setText(banner.getDescription());
        tvText.setMaxLines(2);

        NativeAd.loadImageToView(banner.getIcon(), rivLogo);

        tvTitle.setText(banner.getTitle());

        // A non-empty category is shown; when it is empty, the domain is shown instead.
        if (banner.getCategory().length() > 0) {
            tvSubTitle.setText(banner.getCategory());
        } else {
            tvSubTitle.setText(banner.getDomain());
        }

        btnSubscribe.setText(banner.getCtaText());

        // The SDK view is built only to borrow its media view and its click handling; it is not
        // added to the screen itself.
        ContentStreamAdView contentStreamAdView = NativeViewsFactory.getContentStreamView(ad, rlImage.getContext());
        MediaAdView mediaAdView = contentStreamAdView.getMediaAdView();
        contentStreamAdView.loadImages();
        // A view can have only one parent, so the media view is detached by clearing its current
        // parent before it goes into rlImage. removeAllViews also drops that parent's other
        // children.
        if (mediaAdView.getParent() != null) {
            ((ViewGroup) mediaAdView.getParent()).removeAllViews();
        }
        // Clearing rlImage first leaves the new media view as its only child.
        rlImage.removeAllViews();
        rlImage.addView(mediaAdView);

        // Copying the media view's own params into RelativeLayout params keeps its size and adds
        // horizontal centring inside rlImage.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mediaAdView.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mediaAdView.setLayoutParams(layoutParams);

        // Taps on the card are forwarded to the SDK view so its click handling runs.
        cvAd.setOnClickListener(v -> contentStreamAdView.performClick());

        // The card shows the title, text, icon and button in its own views, so the matching parts
        // of the SDK view are hidden.
        gone(contentStreamAdView.getAdvertisingTextView());
        gone(contentStreamAdView.getAgeRestrictionTextView());
        gone(contentStreamAdView.getDisclaimerTextView());
        gone(contentStreamAdView.getTitleTextView());
        gone(contentStreamAdView.getSecondTitleTextView());
        gone(contentStreamAdView.getDescriptionTextView());
        gone(contentStreamAdView.getCtaButtonView());
        gone(contentStreamAdView.getVotesTextView());
        gone(contentStreamAdView.getStarsRatingView());
        gone(contentStreamAdView.getDomainOrCategoryTextView());
        gone(contentStreamAdView.getSecondDomainOrCategoryTextView());
        gone(contentStreamAdView.getIconImageView());

        // Only onClick acts in this listener; the other callbacks do nothing.
        ad.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onLoad(NativeAd ad) {

            }

            @Override
            public void onNoAd(String error, NativeAd ad) {

            }

            @Override
            public void onClick(NativeAd ad) {
                // The cast happens only when the image container's context is a BaseActivity; in
                // any other context a click shows nothing.
                if (rlImage.getContext() instanceof BaseActivity) {
                    ((BaseActivity) rlImage.getContext()).showProgressDialog(false);
                }
            }

            @Override
            public void onShow(NativeAd ad) {

            }

            @Override
            public void onVideoPlay(NativeAd ad) {

            }

            @Override
            public void onVideoPause(NativeAd ad) {

            }

            @Override
            public void onVideoComplete(NativeAd ad) {

            }
        });


        // Registering the card links it to this ad in the SDK once all its views are in place.
        ad.registerView(cvAd);
    }

    /**
     * Hides a view and frees the space it took.
     */
    private void gone(View view) {
        view.setVisibility(View.GONE);
    }
}
