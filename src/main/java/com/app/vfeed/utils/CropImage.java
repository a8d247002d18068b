/*
 * Downloads an image from a URL on a background AsyncTask as soon as the object is built, then
 * cuts a horizontal band out of it on the RxJava computation scheduler and hands the result to the
 * CropResult callback on the main thread. The band keeps the full bitmap width, takes its height
 * from the fixed ratio 1.50588235, and takes its top from the screen width stored in
 * DisplayMetrics scaled by y. destroy() clears the callback so that a late result is dropped.
 * Running out of memory while decoding or cropping starts the app's launch activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.app.vfeed.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CropImage {
    private String urlStr;
    private float x;
    private float y;
    private float x2;
    private float y2;

    private CropResult cropResult;

    public CropImage(String url, float x, float y, float x2, float y2, CropResult cropResult){
        this.urlStr = url;
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
        this.cropResult = cropResult;
        // The constructor starts the download, and THREAD_POOL_EXECUTOR lets several instances
        // download in parallel instead of queuing behind each other.
        new GetBitmap().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * onPostExecute and the Rx subscriber both check cropResult for null, so after this call
     * neither the crop nor the delivery happens.
     */
    public void destroy(){
        cropResult = null;
    }


    private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params){
            HttpURLConnection connection = null;
            InputStream input = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();

                try {
                    // decodeStream returns null when the data is not a decodable image; that null
                    // becomes the task result, and onPostExecute then does nothing.
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (RuntimeException e){
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // After an out-of-memory error the app's launch activity is restarted and
                    // bitmap stays null, so no callback follows.
                    Intent i = DisplayMetrics.getContext().getPackageManager()
                            .getLaunchIntentForPackage( DisplayMetrics.getContext().getPackageName() );
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DisplayMetrics.getContext().startActivity(i);
                }
                input.close();
            } catch (IOException | RuntimeException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) connection.disconnect();
            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // When the download failed or destroy() has already run, the callback is not called at
            // all, not even with null.
            if(bitmap != null && cropResult != null) {
                // The map comes before observeOn, so the crop runs on the computation thread.
                Single.just(1).subscribeOn(Schedulers.computation()).map(integer -> getNewImageBitmap(bitmap, y))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap1 -> {
                    // cropResult is checked again because destroy() may run while the crop is on
                    // the computation thread.
                    if(bitmap1 != null && cropResult != null){
                        cropResult.onResult(bitmap1);
                    } else if(cropResult != null){
                        cropResult.onResult(null);
                    }
                });
            }
        }
    }

    /**
     * Example: a 1000x1000 bitmap, screen width 1080 and kY 2 give 1000*10000/1000 = 10000,
     * 1080/10000*10000 = 1080, /100 = 10.8, *2 = 21.6, so newY is 21. The band height is
     * 1000/1.50588235, about 664, and 21+664 fits in 1000, so the result is the 1000x664 region
     * starting at y = 21.
     */
    private Bitmap getNewImageBitmap(Bitmap bitmap, float kY){
        int newX = 0;
        int newY = (int) (((DisplayMetrics.getWidth() /
                (float) (bitmap.getWidth() * 10000 / bitmap.getHeight()) * 10000) / 100) * kY);
        int width = bitmap.getWidth();
        // height of the cropped band for a fixed width/height ratio
        int height = (int) ((bitmap.getWidth() * 10000 / 1.50588235 / 10000.0));
        // When the band would run past the bottom, the original bitmap is returned uncropped.
        if(newY + height <= bitmap.getHeight()){
            try {
                Bitmap bitmapResult = Bitmap.createBitmap(bitmap, newX, newY, width, height);
                if (bitmapResult.getHeight() > bitmapResult.getWidth()) {
                    newY = newY + (int) ((DisplayMetrics.getWidth() / (bitmapResult.getWidth() / bitmapResult.getHeight())) / 100 * kY);
                    bitmapResult = Bitmap.createBitmap(bitmap, newX, newY, width, height);
                }
                bitmap = bitmapResult;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Intent i = DisplayMetrics.getContext().getPackageManager()
                        .getLaunchIntentForPackage( DisplayMetrics.getContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DisplayMetrics.getContext().startActivity(i);
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Called on the main thread with the cropped band, with the uncropped image when the band does
     * not fit, or with null after a failed crop.
     */
    public interface CropResult{
        void onResult(Bitmap bitmap);
    }
}
