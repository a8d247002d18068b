/*
 * Constructing either form opens PostActivity, in a new task, for one item identified by ownerId
 * and postId. The five-argument form also passes accessKey.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;

import com.app.vfeed.activity.PostActivity;

public class ClickPost{

    public ClickPost(Context context, String ownerId, String postId, String type){
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("postId", postId);
        // A null type falls back to "post", so both constructors always send a type extra.
        if (type != null) {
            intent.putExtra("type", type);
        } else {
            intent.putExtra("type", "post");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public ClickPost(Context context, String ownerId, String postId, String type, String accessKey){
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("postId", postId);
        intent.putExtra("accessKey", accessKey);
        if (type != null) {
            intent.putExtra("type", type);
        } else {
            intent.putExtra("type", "post");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
