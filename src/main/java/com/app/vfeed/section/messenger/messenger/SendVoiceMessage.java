/*
 * Sends a recorded voice file as an audio-message document through a chain of three steps. The
 * constructor starts the chain by asking docs.getMessagesUploadServer for an upload URL. UploadVM
 * then posts the file to that URL off the main thread. Finally, sendFile passes the returned file
 * token to docs.save and builds an AttachmentModel from the result. The outcome goes to the
 * SendResult given to the constructor, and a retried request reuses that same callback.
 */
package com.app.vfeed.section.messenger.messenger;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.app.vfeed.utils.MultipartUtility;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendVoiceMessage{

    /**
     * This one callback is shared by every step, and the retry instance receives it too. Each run
     * calls at most one of its methods, and none at all in the cases noted below.
     */
    private SendResult sendResult;

    public SendVoiceMessage(SendResult sendResult){
        this.sendResult = sendResult;
        // The request starts as soon as the object is built, so creating an instance is the only
        // call needed to send.
        VKRequest request = new VKRequest("docs.getMessagesUploadServer", VKParameters.from("type", "audio_message"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                try {
                    // When upload_url is absent or null, no upload starts and neither callback
                    // fires.
                    if (!response.json.getJSONObject("response").isNull("upload_url")) {
                        new UploadVM().execute(response.json.getJSONObject("response").getString("upload_url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult.onError();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // Only errors whose text contains "code: 6" are retried, by a new instance after
                // 1000 ms with the same callback. Other errors are reported to sendResult.onError.
                if (error.toString().contains("code: 6")) {
                    new Handler().postDelayed(() -> {
                        new SendVoiceMessage(sendResult);
                    }, 1000);
                } else {
                    sendResult.onError();
                }
            }
        });
    }

    private class UploadVM extends AsyncTask<String, String, List<String>> {

        /**
         * This runs on a background thread, and onPostExecute receives its result on the main
         * thread. An IOException leaves response null, which onPostExecute reports as an error.
         */
        @Override
        protected List<String> doInBackground(String... params) {
            // The file is always read from this fixed name in the external storage root, so the
            // recording must be written there before an instance is created.
            File voiceFile = new File(Environment.getExternalStorageDirectory(), "/1.3gp");
            List<String> response = null;
            try {
                MultipartUtility multipartUtility = new MultipartUtility(params[0], "utf-8");
                multipartUtility.addFilePart("file", voiceFile);
                response = multipartUtility.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(List<String> response) {
            super.onPostExecute(response);
            if (response != null) {
                // The response lines are joined with no separator and then parsed as a single JSON
                // object.
                String text = "";
                for (String s: response){
                    text += s;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(text);

                    // When the upload reply has no file field, nothing further runs and neither
                    // callback fires.
                    if (!jsonObject.isNull("file")) {
                        sendFile(jsonObject.getString("file"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult.onError();
                }
            } else {
                sendResult.onError();
            }
        }
    }

    /**
     * Saves the uploaded file with docs.save and reads only the first element of the response
     * array. preview.audio_msg is required: if it is missing, getJSONObject throws and onError is
     * called. An empty array also ends in onError.
     */
    private void sendFile(String file){
        VKRequest request = new VKRequest("docs.save", VKParameters.from("file", file));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    AttachmentModel attachmentModel = new AttachmentModel();
                    JSONArray jsonResponse = response.json.getJSONArray("response");
                    if (jsonResponse.length() > 0) {
                        JSONObject jsonObject = jsonResponse.getJSONObject(0);
                        attachmentModel.setId(jsonObject.getString("id"));
                        attachmentModel.setOwnerId(jsonObject.getString("owner_id"));
                        attachmentModel.setOwnerId(jsonObject.getString("owner_id"));

                        JSONObject audioMsg = jsonObject.getJSONObject("preview").getJSONObject("audio_msg");
                        attachmentModel.setDuration(audioMsg.getInt("duration"));
                        attachmentModel.setWaveform(audioMsg.getString("waveform"));
                        attachmentModel.setDocUrl(audioMsg.getString("link_ogg"));

                        sendResult.onSuccess(attachmentModel);
                    } else {
                        sendResult.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult.onError();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                sendResult.onError();
            }
        });
    }

    /**
     * Receives the result of a send: onSuccess gets the saved voice message's id, owner, duration,
     * waveform and ogg link.
     */
    public interface SendResult{
        void onSuccess(AttachmentModel attachmentModel);

        void onError();
    }
}
