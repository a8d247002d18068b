/*
 * Converts between dp and pixels with the screen density; e.g. 10 dp at density 2.0 gives 20 px.
 */
package com.app.vfeed.utils;

import android.content.Context;

public class PxToDp {

    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
