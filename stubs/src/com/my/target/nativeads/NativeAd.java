// Stand-in for com.my.target.nativeads.NativeAd, which no registry serves: an ad slot that loads no ad and calls onNoAd.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd {
    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never fetches an ad: onNoAd runs at once, inside load, while myTarget requests one and
     * answers later with onLoad or onNoAd.
     */
    public void load() {
        if (listener != null) {
            listener.onNoAd("No ad", this);
        }
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
    }

    public static void loadImageToView(ImageData imageData, ImageView imageView) {
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
