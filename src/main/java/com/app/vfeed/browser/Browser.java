/*
 * Opens an http or https address in a Custom Tab themed for day or night mode, with a share menu
 * item. The address goes to VkUrl.isContains first, and the tab opens only when its callback
 * reports false. The share broadcast intent carries no extras, so the address is saved through
 * SharedHelper under "url", where ChromeTabActionBroadcastReceiver reads it back.
 */
package com.app.vfeed.browser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.VkUrl;

public class Browser {

    private Activity activity;

    public Browser (Activity activity, String url) {
        this.activity = activity;

        // validateUrl rejects null, empty and non-http addresses, so nothing happens for them.
        if (validateUrl(url)) {
            if (url != null) {
                VkUrl.isContains(url, action -> {
                    if (!action) {
                        openCustomChromeTab(url);
                    }
                });
            }
        }
    }

    private void openCustomChromeTab(String url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        if (DisplayMetrics.isNightMode()){
            intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.gray));
        } else {
            intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        BitmapFactory
                .decodeResource(DisplayMetrics.getContext().getResources(), R.drawable.share_link_header);

        Intent actionIntent = new Intent(DisplayMetrics.getContext(), ChromeTabActionBroadcastReceiver.class);

        // Each opened tab overwrites the saved address, so a share tap sends the most recently
        // opened one.
        SharedHelper.set("url", url);
        // Android 12 and later refuse a PendingIntent without a mutability flag.
        PendingIntent pi = PendingIntent.getBroadcast(DisplayMetrics.getContext(), 0, actionIntent, PendingIntent.FLAG_IMMUTABLE);
        intentBuilder.addMenuItem("Поделиться", pi);

        intentBuilder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = intentBuilder.build();
        CustomTabsHelper.addKeepAliveExtra(activity, customTabsIntent.intent);

        try {
            // If openCustomTab runs the lambda, the address goes to a plain ACTION_VIEW intent
            // instead; a missing handler is only printed.
            CustomTabActivityHelper.openCustomTab(
                    activity, customTabsIntent, Uri.parse(url),
                    (activity1, uri) -> {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
            );
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the address the same way and builds a broadcast with request code 1001 and no flags.
     */
    private PendingIntent createPendingIntent(String url) {
        Intent actionIntent = new Intent(DisplayMetrics.getContext(), ChromeTabActionBroadcastReceiver.class);
        SharedHelper.set("url", url);
        return PendingIntent.getBroadcast(DisplayMetrics.getContext(), 1001, actionIntent, 0);
    }

    private boolean validateUrl(String url) {
        return url != null
                && url.length() > 0
                && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
