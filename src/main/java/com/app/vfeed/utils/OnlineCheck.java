/*
 * Treats the device as online whenever ConnectivityManager reports an active network; the
 * no-argument form takes its Context from DisplayMetrics.getContext().
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class OnlineCheck {
    public static boolean isOnline() {
        return isOnline(DisplayMetrics.getContext());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
