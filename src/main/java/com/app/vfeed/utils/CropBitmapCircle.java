/*
 * Makes circular crops. The bitmap form draws an antialiased filled circle on a square the size of
 * the shorter side. It then draws the source's centred square with SRC_IN, so only pixels inside
 * the circle keep their colour. The URL form downloads through GetBitmapFromUrl, crops the result
 * with the bitmap form and reports it to the caller's Result.
 */
package com.app.vfeed.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Crops a bitmap to the circle inscribed in its centred square.
 */
public class CropBitmapCircle {

    public interface Result {
        void onResult(Bitmap bitmap);
    }

    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle only sets alpha; SRC_IN below then keeps source pixels where that alpha is
        // set.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Example: a 300x200 source gives size 200, left 50 and top 0, so source columns 50 to 249
        // fill the output.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Downloads the image, then reports its circle crop on the main thread, or null when the
     * download fails.
     */
    public void getCroppedBitmap(String url, Result result) {
        new GetBitmapFromUrl(url, new GetBitmapFromUrl.BitmapFromUrlResult() {
            @Override
            public void onResult(Bitmap bitmap) {
                result.onResult(getCroppedBitmap(bitmap));
            }

            @Override
            public void onError() {
                // On failure the caller still gets exactly one callback, with null.
                result.onResult(null);
            }
        });
    }
}
