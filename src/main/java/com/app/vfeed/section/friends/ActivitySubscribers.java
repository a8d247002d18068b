/*
 * Shows the followers of the user named by the ownerId extra as an endlessly scrolling list. Pages
 * of 20 come from users.getFollowers with photo and online fields. Each response is parsed by
 * ParseData and appended to a FriendsAdapter. The scroll listener asks for the next page, using
 * the adapter's item count as the offset. An active flag, set in onResume and cleared in onPause,
 * makes responses that arrive while the activity is paused be dropped.
 */
package com.app.vfeed.section.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.ParseData;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class ActivitySubscribers extends SlideMenuActivity {

    private String ownerId;

    private FriendsAdapter friendsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);

        ownerId = getIntent().getStringExtra("ownerId");
        initAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Read only by the request callback; a response that arrives while this is false is discarded,
     * not added to the list.
     */
    private boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    private void initAdapter(){
        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        friendsAdapter = new FriendsAdapter(false, false);
        recyclerView.setAdapter(friendsAdapter);
        // Tapping a row passes the user's id to ClickUser, with this activity as the context.
        friendsAdapter.setClickListener(user -> new ClickUser(ActivitySubscribers.this, user.getId()));

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The offset equals the number of rows already shown, e.g. 40 after two full
                // pages, so a page that was dropped while paused is requested again instead of
                // skipped.
                getData(friendsAdapter.getItemCount());
            }
        });

        // Loads the first page at offset 0; all later pages come from scrolling.
        getData(0);
    }

    private void getData(int offset){
        VKRequest photos = new VKRequest("users.getFollowers", VKParameters.from("user_id", ownerId,
                "count", 20, "offset", offset, "fields", "photo_100,online"));
        photos.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (active) {
                    ParseData photoList = new ParseData(ActivitySubscribers.this, response);
                    // The count handed to the callback is ignored; only the parsed users are
                    // appended.
                    photoList.getFriendsList(new ArrayList<>(), (listUsers, count) -> {
                        addData(listUsers);
                    });
                }
            }
        });
    }

    private void addData(ArrayList<User> listUsers){
        friendsAdapter.addData(listUsers);
    }
}
