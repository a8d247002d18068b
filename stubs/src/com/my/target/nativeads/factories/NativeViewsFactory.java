// Stand-in for com.my.target.nativeads.factories.NativeViewsFactory, which no registry serves: builds the ad's view.
package com.my.target.nativeads.factories;

import android.content.Context;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.views.ContentStreamAdView;

public class NativeViewsFactory {

    public static ContentStreamAdView getContentStreamView(NativeAd ad, Context context) {
        return new ContentStreamAdView(context);
    }
}
