/*
 * Handles the reply action of a message notification. It reads the typed text from the RemoteInput
 * results and sends it through a blocking messages.send request to the userId carried in the
 * intent, then cancels all of the app's notifications.
 */
package com.app.vfeed.firebase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.RemoteInput;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class DirectReplyService extends IntentService {

    public DirectReplyService() {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The key_text_reply key matches the RemoteInput built in MyFirebaseMessagingService;
        // without reply results the bundle is null and the text stays empty.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        String text = "";
        if (remoteInput != null && remoteInput.getCharSequence("key_text_reply") != null)
            text = remoteInput.getCharSequence("key_text_reply").toString();
        if (intent != null && intent.getStringExtra("userId") != null) {
            sendMessage(intent.getStringExtra("userId"), text);
        }
        // Runs even when the userId extra is absent, so notifications are cleared whether or not a
        // message was sent.
        result();
    }

    private void sendMessage(String userId, String text) {
        // The synchronous call blocks this worker thread until the request ends, so the send is
        // attempted before result() clears the notifications.
        VKRequest request = new VKRequest("messages.send", VKParameters.from("user_id", userId, "message", text));
        request.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
            }
        });
    }

    private void result() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
