/*
 * Shows three tabs of reactions to one item. onCreate copies the intent's ownerId, itemId and type
 * into LikesData before the pager adapter is set, so the tab fragments can read them once they are
 * created. The tabs sit in a layout inflated into frame_layout. The adapter picks a fragment for
 * each position and takes the count and titles from TITLES.
 */
package com.app.vfeed.section.likelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

/**
 * Who liked, which friends liked and who shared an item: the three tabs read LikesData, which is
 * filled from the extras "ownerId", "itemId" and "type" before the tabs are created.
 */
public class ActivityLikeList extends SlideMenuActivity {

    /**
     * The order must match getItem: 0 likes, 1 friends, 2 shares. Its length also sets the tab
     * count.
     */
    private static final String[] TITLES = {"Нравится", "Друзья", "Поделились"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);

        // A missing extra makes getStringExtra return null, and null is stored in LikesData as it
        // is.
        LikesData.setOwnerId(getIntent().getStringExtra("ownerId"));
        LikesData.setItemId(getIntent().getStringExtra("itemId"));
        LikesData.setType(getIntent().getStringExtra("type"));

        setTitle("Оценки");

        ViewGroup frame = (ViewGroup) findViewById(R.id.frame_layout);
        // Inflating against frame with attach set to false gives the view the frame's layout
        // params; addView then inserts it.
        View v = getLayoutInflater().inflate(R.layout.fragment_photo_main, frame, false);
        frame.addView(v);

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new LikesPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // The tab titles come from getPageTitle, so they follow TITLES.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * for a position only while no fragment exists for it.
     */
    private class LikesPagerAdapter extends FragmentPagerAdapter {

        LikesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 or 2, including 0, gets FragmentLikes.
            switch (position) {
                case 1:
                    return new FragmentLikesFriends();
                case 2:
                    return new FragmentShare();
                default:
                    return new FragmentLikes();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
