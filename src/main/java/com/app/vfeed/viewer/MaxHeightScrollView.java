/*
 * Caps the height by replacing the parent's height spec with an AT_MOST spec of half the screen
 * height, so content taller than that scrolls.
 */
package com.app.vfeed.viewer;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView whose height never exceeds half the screen.
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
