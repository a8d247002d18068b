/*
 * Opens the main screen on the friends view for a given owner as soon as it is constructed.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AndroidRuntimeException;

import com.app.vfeed.activity.MainActivity;

public class ClickFriends {

    /**
     * Opens MainActivity on the Friends screen. A failed start is only logged.
     */
    public ClickFriends(Context context, String ownerId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fragment", "Friends");
        intent.putExtra("ownerId", ownerId);
        // Needed when context is not an Activity; without it startActivity throws
        // AndroidRuntimeException, which is the case the catch below handles.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }
}
