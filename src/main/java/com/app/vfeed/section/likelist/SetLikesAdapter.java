package com.app.vfeed.section.likelist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.vfeed.R;
import com.app.vfeed.activity.UserPageActivity;
import com.app.vfeed.model.User;

import java.util.ArrayList;

/**
 * All the work happens in the constructor: it finds the recycler in the given view, gives it a
 * vertical LinearLayoutManager and a new LikesAdapter over the users, and sets a row click
 * handler. No reference to the adapter is kept.
 */
public class SetLikesAdapter {

    public SetLikesAdapter(Context context, View view, boolean isSearch, boolean isRequest, ArrayList<User> users) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager= new LinearLayoutManager(context); //Настраиваем LinearLayout
        recyclerView.setLayoutManager(layoutManager);
        LikesAdapter likesAdapter = new LikesAdapter(users, isSearch, isRequest); //Настраиваем Adapter
        recyclerView.setAdapter(likesAdapter); //Устанавливаем адаптер
        // A tap opens UserPageActivity, passing the tapped user's id under the key "ownerId".
        likesAdapter.setClickListener(user -> {
            Intent intent = new Intent();
            intent = new Intent(context, UserPageActivity.class);
            intent.putExtra("ownerId", user.getId());
            // Allows startActivity to work even when the context given is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
