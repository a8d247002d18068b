/*
 * Uploads a Bitmap as a PNG wall photo through the VK SDK, either asynchronously with progress
 * callbacks or synchronously returning a PhotoResult. Both paths first scale down images over 2000
 * pixels on a side by a factor from the settings. On success they build a "photo<owner_id>_<id>"
 * string from the first response item and hand it over with the original, unscaled bitmap. Errors
 * whose text contains "code: 6" are retried after two seconds.
 */
package com.app.vfeed.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.app.vfeed.section.settings.SettingsShared;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadPhoto {
    /**
     * Set by the sync listener's onError and read after the blocking request returns to decide
     * whether to retry.
     */
    boolean isError = false;
    /**
     * On success progress.onComplete is called; a JSON error or any error other than "code: 6"
     * ends the upload without calling it.
     */
    public void async(final Bitmap bitmap, final Progress progress) {
        Bitmap photo = bitmap;
        // Example: a 4000x3000 bitmap becomes 2000x1500, or 1000x750 when the resize setting is
        // on; a 2000x2000 bitmap is left as is.
        if (bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000) {
            int resize = 2;
            if (SettingsShared.isUploadResize()) resize = 4;
            try {
                photo = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / resize, bitmap.getHeight() / resize, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On OutOfMemoryError the app's launch activity is started and the upload
                // continues with the original, unscaled bitmap.
                Intent mStartActivity = DisplayMetrics.getContext().getPackageManager().getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DisplayMetrics.getContext().startActivity(mStartActivity);
            }
        }
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.pngImage()), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                Log.d("progress", "progressType");
                // Example: 512 of 2048 bytes gives 25.
                progress.progress(bytesTotal > 0 ? bytesLoaded * 100 / bytesTotal : 0);
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray array = null;
                try {
                    array = response.json.getJSONArray("response");

                    // Example: owner_id 12 and id 34 give "photo12_34".
                    String idPhoto = "photo" + array.getJSONObject(0).getString("owner_id") + "_" + array.getJSONObject(0).getString("id");
                    progress.onComplete(idPhoto,bitmap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onComplete(response);
            }

            @Override
            public void onError(VKError error) {
                if (error.toString().contains("code: 6")){
                    // The retry runs on a fresh UploadPhoto built from the original bitmap, so
                    // scaling is applied again; new Handler() needs a looper on the calling
                    // thread.
                    new Handler().postDelayed(()->new UploadPhoto().async(bitmap,progress),2000);
                }
                super.onError(error);
            }
        });
    }

    public interface Progress{
        /** The percent of the bytes sent, 0 to 100; 0 while the total is unknown. */
        void progress(long progress);
        void onComplete(String id, Bitmap bitmap);
    }

    /**
     * Blocks the calling thread until the upload finishes; the returned PhotoResult has a null id
     * and bitmap when the response cannot be parsed or a non-retried error occurs.
     */
    public PhotoResult sync(final Bitmap bitmap) {
        Bitmap photo = bitmap;
        if (bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000) {
            int resize = 2;
            if (SettingsShared.isUploadResize()) resize = 4;
            try {
                photo = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / resize, bitmap.getHeight() / resize, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Intent mStartActivity = DisplayMetrics.getContext().getPackageManager().getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DisplayMetrics.getContext().startActivity(mStartActivity);
            }
        }
        PhotoResult result = new PhotoResult();
        // Cleared before each attempt, so a retry decision reflects only this request.
        isError = false;
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.pngImage()), 0, 0);
        // The listener runs before executeSyncWithListener returns, so isError and result are set
        // by the time the code below reads them.
        request.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                isError = false;
                JSONArray array = null;
                try {
                    array = response.json.getJSONArray("response");
                    String idPhoto = "photo" + array.getJSONObject(0).getString("owner_id") + "_" + array.getJSONObject(0).getString("id");
                    result.setBitmap(bitmap);
                    result.setId(idPhoto);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                if (error.toString().contains("code: 6")){
                    try {
                        // The two-second pause before retrying happens inside the listener, on the
                        // blocked calling thread.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isError = true;
                }
                super.onError(error);
            }
        });

        // retry after a "too many requests" error
        if (isError){
            // Each retry is a new recursive call with the original bitmap, so scaling runs again
            // and the stack grows by one call per "code: 6" error.
            return sync(bitmap);
        }

        return result;
    }



    /**
     * Inner class holding the uploaded photo's id string and the original bitmap passed to sync.
     */
    public class PhotoResult{
        private String id;
        private Bitmap bitmap;
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
