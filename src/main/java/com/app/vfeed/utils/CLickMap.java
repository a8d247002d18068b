package com.app.vfeed.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the point in a map app, labelled with the title. Without a map app nothing opens.
 */
public class CLickMap {

    public CLickMap(String lat, String lon, String title) {
        Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon
                + (title != null ? "(" + Uri.encode(title) + ")" : ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            DisplayMetrics.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
