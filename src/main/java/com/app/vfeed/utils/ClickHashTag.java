/*
 * Constructing it opens HashTagActivity for the given tag, in a new task so that any Context can
 * start it.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;

import com.app.vfeed.activity.HashTagActivity;

public class ClickHashTag {

    public ClickHashTag(Context context, String hashTag) {
        Intent intent = new Intent(context, HashTagActivity.class);

        intent.putExtra("hash_tag", hashTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
