/*
 * Sets a user's profile photo through the VK API in three chained steps. set() asks
 * photos.getOwnerPhotoUploadServer for an upload URL. SendBitmapToVK then posts the file to that
 * URL as multipart form data on a background thread. Finally saveOwnerPhoto() passes the returned
 * server, hash and photo strings to photos.saveOwnerPhoto. The upload URL and the current
 * LoadResult are shared between the steps through fields, and stop() clears the listener so later
 * steps stop reporting.
 */
package com.app.vfeed.section.settings.upload;

import android.os.AsyncTask;
import android.os.Handler;

import com.app.vfeed.utils.MultipartUtility;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserPhotoHelper {

    /**
     * Written by set()'s response handler and read by the background upload, so the upload must
     * start only after this field is set.
     */
    private String uploadUrl;
    /**
     * Null after stop(); the upload and save steps check it before continuing or reporting.
     */
    private LoadResult loadResult;

    /**
     * The uri is a local file path that is handed to SendBitmapToVK once the upload URL arrives.
     */
    public void set(final String uri, final String userId, LoadResult loadResult) {
        this.loadResult = loadResult;
        VKRequest request = new VKRequest("photos.getOwnerPhotoUploadServer", VKParameters.from("owner_id", userId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (!response.json.getJSONObject("response").isNull("upload_url")) {
                        uploadUrl = response.json.getJSONObject("response").getString("upload_url");
                        new SendBitmapToVK().execute(uri);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Errors whose text contains "code: 6" are retried after one second; every other
                // error goes only to the default handler.
                if (error.toString().contains("code: 6")) {
                    new Handler().postDelayed(() -> {
                        // Retries only if no stop() or newer set() has replaced the listener since
                        // this call, compared by identity.
                        if (UploadUserPhotoHelper.this.loadResult == loadResult) {
                            UploadUserPhotoHelper.this.set(uri, userId, loadResult);
                        }
                    }, 1000);
                }
                super.onError(error);
            }
        });
    }

    public void stop() {
        this.loadResult = null;
    }

    private class SendBitmapToVK extends AsyncTask<String , String , List<String>> {

        @Override
        protected List<String> doInBackground(String... strings) {
            List<String> response = null;
            String charset = "utf-8";

            File uploadFile = new File(strings[0]);
            if (uploadFile != null) {
                try {
                    MultipartUtility multipart = new MultipartUtility(uploadUrl, charset);
                    multipart.addFilePart("photo", uploadFile);
                    response = multipart.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null when the upload throws, which makes onPostExecute do nothing.
            return response;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            if (s != null) {
                String response = "";
                // The returned strings are concatenated without separators before being parsed as
                // one JSON object.
                for (int i = 0; i < s.size(); i++) {
                    response = response + (s.get(i));
                }
                try {
                    JSONObject resJson = new JSONObject(response);
                    // A reply without "server", or a helper that has been stopped, ends the flow
                    // without calling the listener.
                    if (!resJson.isNull("server") && loadResult != null) {
                        saveOwnerPhoto(resJson.getString("server"), resJson.getString("hash"), resJson.getString("photo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveOwnerPhoto(String server, String hash, String photo) {
        VKRequest request = new VKRequest("photos.saveOwnerPhoto", VKParameters.from("server", server, "hash", hash, "photo", photo));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The listener is re-read here, so calling stop() during the save suppresses
                // onSuccess.
                if (loadResult != null) {
                    String url = "";
                    try {
                        if (!response.json.getJSONObject("response").isNull("photo_src_big")) {
                            url = response.json.getJSONObject("response").getString("photo_src_big");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called with an empty string when the reply lacks photo_src_big or fails to
                    // parse.
                    loadResult.onSuccess(url);
                }
            }

            @Override
            public void onError(VKError error) {
                if (error.toString().contains("code: 6")) {
                    // Retries after two seconds with the same server, hash and photo; the retried
                    // call still checks loadResult before reporting.
                    new Handler().postDelayed(() -> UploadUserPhotoHelper.this.saveOwnerPhoto(server, hash, photo), 2000);
                }
                super.onError(error);
            }
        });
    }

    /**
     * Receives the URL of the saved photo, or "" when the response had none.
     */
    public interface LoadResult {
        void onSuccess(String link);
    }
}
