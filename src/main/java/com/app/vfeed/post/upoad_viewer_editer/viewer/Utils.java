package com.app.vfeed.post.upoad_viewer_editer.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.vfeed.utils.DisplayMetrics;

/**
 * Bitmap helpers for the upload viewer and the photo editor.
 */
public class Utils {
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes a local file, sampled down by powers of two while a side is over 2048 px.
     */
    public static Bitmap getBitmapSdcard(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to fit the larger side of the screen, keeping its proportions. Smaller
     * bitmaps are returned as they are.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        int maxSide = Math.max(DisplayMetrics.getWidth(), DisplayMetrics.getHeight());
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide <= 0 || side <= maxSide) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side, bitmap.getHeight() * maxSide / side, true);
    }
}
