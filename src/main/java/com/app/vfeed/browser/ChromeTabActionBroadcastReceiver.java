/*
 * Handles the Custom Tab share tap by reading the address Browser saved under "url" and opening
 * BrowserDialogActivity with it; with nothing saved it does nothing.
 */
package com.app.vfeed.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.vfeed.utils.SharedHelper;

public class ChromeTabActionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = SharedHelper.getString("url", null);
        if (null != data) {
            Intent wallPostIntent = new Intent(context, BrowserDialogActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context.
            wallPostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wallPostIntent.putExtra("url", data);
            context.startActivity(wallPostIntent);
        }
    }
}
