/*
 * Hosts the friends pager. It places a FragmentFriendsPager in the frame layout and forwards the
 * intent's ownerId and mutual extras as its "id" and "mutual" arguments. It also keeps the shared
 * FriendsData hide-requests flag in step with the activity lifecycle, and the pager reads that
 * flag to decide whether a third tab exists.
 */
package com.app.vfeed.section.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.utils.SharedHelper;

public class ActivityFriendsAttach extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);

        // The flag starts as true exactly when no ownerId extra was passed; the branch below may
        // overwrite it.
        FriendsData.setHideRequests(getIntent().getStringExtra("ownerId") == null);

        setTitle("Друзья");

        Fragment frag = new FragmentFriendsPager();
        if(getIntent().getStringExtra("ownerId") != null){
            Bundle bundle = new Bundle();
            bundle.putString("id", getIntent().getStringExtra("ownerId"));
            bundle.putBoolean("mutual", getIntent().getBooleanExtra("mutual", false));
            frag.setArguments(bundle);
            // With an ownerId, the flag becomes true only when that id equals the ownerId stored
            // in SharedHelper.
            FriendsData.setHideRequests(getIntent().getStringExtra("ownerId").equals(SharedHelper.getString("ownerId", "")));
        }
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(R.id.frame_layout, frag);
        fTrans.commit();
    }

    @Override
    protected void onResume() {
        // On every resume the flag goes back to the no-ownerId rule, and on pause it is set to
        // false for whatever screen comes next.
        FriendsData.setHideRequests(getIntent().getStringExtra("ownerId") == null);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FriendsData.setHideRequests(false);
        super.onPause();
    }
}
