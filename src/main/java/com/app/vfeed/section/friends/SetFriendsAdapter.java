/*
 * Wires a FriendsAdapter into the R.id.recycler view inside the given root and decides what a row
 * tap does. Each construction replaces the recycler's layout manager and adapter and adds another
 * scroll listener, which shows or hides the host's floating button by scroll direction, so context
 * must be a PlayerBaseActivity. updateAdapter and addAllUserSearchResult forward later data to the
 * adapter built here.
 */
package com.app.vfeed.section.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.activity.UserPageActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class SetFriendsAdapter {
    /**
     * Result code set on the host activity when a user is picked.
     */
    private final int RESULT_ATTACH_FRIENDS = 1223;

    private FriendsAdapter friendsAdapter;

    public SetFriendsAdapter(Context context, View v,boolean isSearch,boolean isRequest, ArrayList<User> users){
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager= new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);

        friendsAdapter = new FriendsAdapter(users,isSearch,isRequest);
        recyclerView.setAdapter(friendsAdapter);

        // onLoadMore is empty, so scrolling never loads more pages; only the direction handling is
        // used.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the floating button; any other movement, including
                // dy == 0, shows it.
                if (dy > 0) {
                    ((PlayerBaseActivity) context).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) context).animateOpenFab();
                }
            }
        });

        friendsAdapter.setClickListener(user -> {
            Intent intent = new Intent();
            // Pick mode returns a mention-style string plus the separate fields, sets the result
            // on the host and finishes it, so context must be an Activity. Example: id 12, Ann Lee
            // gives "[id12|Ann Lee] ".
            if (FriendsData.isHideRequests()) {
                Bundle bundle = new Bundle();

                bundle.putSerializable("user", "[id" + user.getId() + "|" + user.getFirstName() + " " + user.getLastName() + "] ");
                bundle.putSerializable("userId", user.getId());
                bundle.putSerializable("userFirstName", user.getFirstName());
                bundle.putSerializable("userLastName", user.getLastName());
                bundle.putSerializable("userSex", user.getSex());
                bundle.putSerializable("ownerPhoto", user.getPhoto100());

                intent.putExtras(bundle);
                ((Activity) context).setResult(RESULT_ATTACH_FRIENDS, intent);
                ((Activity) context).finish();
            } else {
                // Otherwise opens the user's page with their id as ownerId; NEW_TASK is set
                // because context need not be an Activity here.
                Intent intent1 = new Intent(context, UserPageActivity.class);
                intent1.putExtra("ownerId", user.getId());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        });
    }

    /**
     * Does nothing if no adapter was built; otherwise replaces the rows and clears the header
     * position.
     */
    public void updateAdapter(ArrayList<User> users){
        if (friendsAdapter!=null)
            friendsAdapter.setData(users);
    }

    public void addAllUserSearchResult(ArrayList<User> users){
        if (friendsAdapter!=null)
            friendsAdapter.addAllUserSearchResult(users);
    }
}
