/*
 * Opens a profile screen on construction and chooses the screen by the sign of the id. Ids
 * starting with "-" go to GroupPageActivity and all others to UserPageActivity, so 123 opens a
 * user page and -123 a group page. The id always travels as a String under "ownerId", whichever
 * constructor received it.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.Intent;

import com.app.vfeed.activity.GroupPageActivity;
import com.app.vfeed.activity.UserPageActivity;

public class ClickUser {

    public ClickUser(Context context, String id) {
        click(context, id);
    }

    public ClickUser(Context context, int id){
        String userId = String.valueOf(id);
        click(context, userId);
    }

    /**
     * Routes the same way as click, but each branch also passes vFeedJoinCheck as an extra.
     */
    public ClickUser(Context context, int id, boolean vFeedJoinCheck){
        String userId = String.valueOf(id);

        if(userId != null && userId.length() > 0) {
            if(!userId.substring(0,1).equals("-")) {
                Intent intent = new Intent(context, UserPageActivity.class);
                intent.putExtra("ownerId", userId);

                intent.putExtra("vFeedJoinCheck", vFeedJoinCheck);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, GroupPageActivity.class);
                intent.putExtra("ownerId", userId);

                intent.putExtra("vFeedJoinCheck", vFeedJoinCheck);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private void click(Context context, String id){
        // A null or empty id starts nothing. Only the first character is tested, so any text not
        // starting with "-" is treated as a user id.
        if(id != null && id.length() > 0) {
            if(!id.substring(0,1).equals("-")) {
                Intent intent = new Intent(context, UserPageActivity.class);
                intent.putExtra("ownerId", id);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, GroupPageActivity.class);
                intent.putExtra("ownerId", id);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
