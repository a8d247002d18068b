package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AndroidRuntimeException;

import com.app.vfeed.activity.MainActivity;

public class ClickFriends {

    /**
     * Opens MainActivity on the Friends screen. A failed start is only logged, for example one
     * from a non-Activity context, since no NEW_TASK flag is set here.
     */
    public ClickFriends(Context context, String ownerId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fragment", "Friends");
        intent.putExtra("ownerId", ownerId);
        try {
            context.startActivity(intent);
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }
}
