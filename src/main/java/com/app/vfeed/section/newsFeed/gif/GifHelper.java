/*
 * Keeps one static VideoView reference shared by every caller, set and read through plain
 * accessors, and decides whether GIFs should play on their own. Auto-play needs the GIF auto-play
 * setting on, and when the Wi-Fi-only setting is also on, the Wi-Fi network must report connected.
 */
package com.app.vfeed.section.newsFeed.gif;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.DisplayMetrics;

import tcking.github.com.giraffeplayer2.VideoView;

public class GifHelper {
    private static VideoView currentPlayerView;

    public static VideoView getCurrentPlayerView() {
        return currentPlayerView;
    }

    public static void setCurrentPlayerView(VideoView currentPlayerView) {
        GifHelper.currentPlayerView = currentPlayerView;
    }

    public static boolean getAutoPlayGif() {
        ConnectivityManager connManager = (ConnectivityManager) DisplayMetrics.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean autoPlay = false;
        if (SettingsShared.isGifAutoPlay()) {
            autoPlay = true;
            // Wi-Fi state matters only when both settings are on.
            if (SettingsShared.isGifAutoPlayWiFi()) if (!mWifi.isConnected()) autoPlay = false;
        }

        return autoPlay;
    }
}
