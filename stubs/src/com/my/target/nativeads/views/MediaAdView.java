// Stand-in for com.my.target.nativeads.views.MediaAdView, which no registry serves: the ad's media frame, left empty.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {

    public MediaAdView(Context context) {
        super(context);
    }
}
