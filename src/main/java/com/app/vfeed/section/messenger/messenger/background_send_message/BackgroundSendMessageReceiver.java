package com.app.vfeed.section.messenger.messenger.background_send_message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the send-result broadcast on to one listener. Broadcasts that arrive before
 * setResultListener sets a listener are dropped.
 */
public class BackgroundSendMessageReceiver extends BroadcastReceiver {
    private BackgroundSendMessageResult result;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a missing extra counts as an error. Any present value, including an empty string,
        // is passed to onResult.
        String startMessageId = intent.getStringExtra("startMessageId");
        if(result != null) {
            if(startMessageId == null) {
                result.onError();
            } else {
                result.onResult(startMessageId);
            }
        }
    }

    public void setResultListener(BackgroundSendMessageResult result) {
        this.result = result;
    }
}
