/*
 * Downloads and decodes an image from a URL as soon as the object is built, on the serial
 * AsyncTask executor, so downloads from all instances run one after another. The bitmap field
 * carries the decoded image from the background step to onPostExecute, which calls onResult with
 * it on the main thread or onError when nothing was decoded. An I/O failure, a non-image response
 * or running out of memory ends in onError; out of memory also starts the app's launch activity.
 */
package com.app.vfeed.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetBitmapFromUrl {

    public interface BitmapFromUrlResult{
        void onResult(Bitmap bitmap);
        void onError();
    }
    private BitmapFromUrlResult getResult;
    private String url;
    private Bitmap bitmap;

    public GetBitmapFromUrl(String url, BitmapFromUrlResult getResult){
        this.url = url;
        this.getResult = getResult;
        new GetBitmap().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetBitmap extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params){
            // A null result from any failure inside getBitmapFromURL becomes false here.
            bitmap = getBitmapFromURL(url);
            if(bitmap != null){
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Exactly one of onResult and onError is called per instance.
            if(result && bitmap != null) {
                getResult.onResult(bitmap);
            } else {
                getResult.onError();
            }

        }

    }
    private Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();

            return myBitmap;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e){
            Intent i = DisplayMetrics.getContext().getPackageManager()
                    .getLaunchIntentForPackage( DisplayMetrics.getContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(i);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
