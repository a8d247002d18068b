/*
 * Sets a chat's photo in three steps. It requests an upload URL for the chat, uploads the local
 * file there on a background AsyncTask, then sends the upload result to messages.setChatPhoto and
 * reports success through LoadResult. The upload URL is a field written before the task starts and
 * read by the task. stop clears the callback, which halts the chain at its next check and cancels
 * pending retries of the first step. Errors whose text contains "code: 6" are retried after one
 * second.
 */
package com.app.vfeed.section.messenger.chat_settings;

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

public class SetChatPhoto {

    /**
     * Written in set's response handler just before SendBitmapToVK starts, then read by that task.
     * A later set call overwrites it.
     */
    private String uploadUrl;
    private LoadResult loadResult;

    /**
     * The upload task treats uri as a local file path. loadResult is stored first so the retry
     * check and the later steps can compare it or call it.
     */
    public void set(String uri, String chatId, LoadResult loadResult){

        this.loadResult = loadResult;

        VKRequest request = new VKRequest("photos.getChatUploadServer",
                VKParameters.from("chat_id", chatId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if(!response.json.getJSONObject("response").isNull("upload_url")){
                        uploadUrl = response.json.getJSONObject("response").getString("upload_url");

                        SendBitmapToVK sendBitmapToVK = new SendBitmapToVK();
                        sendBitmapToVK.execute(uri);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Repeats the same request after 1000 ms, but only while this call's callback is
                // still the current one. Calling stop, or calling set again with another callback,
                // cancels the retry.
                if(error.toString().contains("code: 6")){
                    new Handler().postDelayed(() -> {
                        if (SetChatPhoto.this.loadResult == loadResult) {
                            set(uri, chatId, loadResult);
                        }
                    }, 1000);
                }
                super.onError(error);
            }
        });
    }

    /**
     * A null callback makes onPostExecute skip sendFile and makes sendFile skip onSuccess.
     */
    public void stop(){
        loadResult = null;
    }

    public class SendBitmapToVK extends AsyncTask<String, String, List<String>> {

        @Override
        protected List<String> doInBackground(String... strings) {
            final String charset = "utf-8";
            MultipartUtility multipart;
            List<String> response = null;

            File file = new File(strings[0]);

            if(file != null){
                try {
                    multipart = new MultipartUtility(uploadUrl, charset);

                    multipart.addFilePart("file", file);
                    response = multipart.finish();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Joins the returned lines into one JSON text. Only a non-null "response" value is
            // forwarded; parse failures are logged and dropped.
            if(result != null){
                String resu = "";
                for (int i = 0; i < result.size(); i++) {
                    resu += result.get(i);
                }

                try {
                    JSONObject resJson = new JSONObject(resu);

                    if(!resJson.isNull("response")){
                        if(loadResult != null){
                            sendFile(resJson.getString("response"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Passes the server's upload result string to messages.setChatPhoto. onSuccess fires on
     * completion only while a callback is still set.
     */
    private void sendFile(final String file) {
        VKRequest request = new VKRequest("messages.setChatPhoto", VKParameters.from(
                 "file", file));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if(loadResult != null){
                    loadResult.onSuccess();
                }
            }

            @Override
            public void onError(VKError error) {
                // Resends the same file after 1000 ms on these errors.
                if(error.toString().contains("code: 6")){
                    new Handler().postDelayed(() -> sendFile(file), 1000);
                }
                super.onError(error);
            }
        });
    }





    /**
     * Called once messages.setChatPhoto completes.
     */
    public interface LoadResult{
        void onSuccess();
    }

}
