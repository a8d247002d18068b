/*
 * Builds the friends tab strip and its pager. MyAdapter creates two or three child tabs, depending
 * on the FriendsData hide-requests flag. Tabs start with empty titles. FragmentFriends later calls
 * the title listener registered here with counts, and each tab's text is rewritten with a word
 * form chosen by EndOfWords. The owner id from the "id" argument is published to FriendsData on
 * resume, where FragmentFriends reads it. It also decides whether the third title counts requests
 * or mutual friends.
 */
package com.app.vfeed.section.friends;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;

import java.util.ArrayList;

public class FragmentFriendsPager extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View v;
    private ArrayList<String[]> titleTab;
    /**
     * The tab count; it drops to 2 in onCreateView when requests are hidden, which removes the
     * third tab.
     */
    private int size = 3;

    public String ownerId;

    private Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Друзья");

        // Read once per view creation, so a later change to the flag leaves the tab count alone
        // until the view is rebuilt.
        if(FriendsData.isHideRequests()){
            size = 2;
        }

        bundle = getArguments();
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);

        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(0);
        }

        // The animator pins the app bar's elevation to 0 in every state, so no shadow comes back
        // on state changes; the tabs get elevation 10 instead.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        v = inflater.inflate(R.layout.fragment_photo_main, null);

        ownerId = null;
        if (bundle != null && bundle.getString("id") != null) ownerId = bundle.getString("id");

        setTitleTab();

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        if (Build.VERSION.SDK_INT >= 21) {
            tabLayout.setElevation(10);
        }

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Posted so the tabs are linked to the pager after the current layout pass;
        // refreshTitleTab skips any tab that does not exist yet.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (DisplayMetrics.isNightMode()) {
            int colorPrimary = ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background);
            tabLayout.setBackgroundColor(colorPrimary);
        }
        getOrdersCounts();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        FriendsData.setOwnerId(ownerId);

    }

    // word forms for each tab title: one, few, many, zero
    private void setTitleTab(){
        // The third entry counts requests when no owner id is set, and mutual friends otherwise.
        titleTab = new ArrayList<>();
        titleTab.add(new String[]{"друг", "друга", "друзей", "друзей"});
        titleTab.add(new String[]{"онлайн", "онлайн", "онлайн", "онлайн"});
        if(ownerId == null) {
            titleTab.add(new String[]{"заявка", "заявки", "заявок", "заявок"});
        }
        else titleTab.add(new String[]{"общий", "общих", "общих", "общих"});
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position)  {
                case 0:
                    fragment = Fragment.instantiate(getActivity(), FragmentFriends.class.getName());
                    break;
                case 1:
                    fragment = Fragment.instantiate(getActivity(), FragmentFriendsOnline.class.getName());
                    break;
                case 2:
                    fragment = Fragment.instantiate(getActivity(), FragmentFriendsRequests.class.getName());
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes the pager recreate its pages whenever the adapter is notified of
            // a change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() { return size; }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Every title is empty; the visible text comes from refreshTitleTab once counts
            // arrive.
            String title = null;

            switch (position)  {
                case 0:
                    title = "";
                    break;
                case 1:
                    title = "";
                    break;
                case 2:
                    title = "";
                    break;
            }

            return title;
        }

    }

    private void getOrdersCounts() {
        // Replaces any earlier listener, so only the most recently created pager receives the
        // counts.
        FriendsData.setTitleChageListener((all, online, req, mutualCount)  -> {
            if(isAdded()) {
                refreshTitleTab(0, all);
                refreshTitleTab(1, online);
                if(!FriendsData.isHideRequests()) {
                    refreshTitleTab(2, req);
                }
                // With an owner id the third tab shows the mutual count, overwriting the request
                // count when both branches run.
                if(ownerId != null){
                    refreshTitleTab(2, mutualCount);
                }
                // The "mutual" argument switches to the third tab on every count update, not only
                // on the first one.
                if(getArguments() != null && getArguments().getBoolean("mutual")){
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    private void refreshTitleTab(int position, int count){
        // A count above 0 is turned into text by EndOfWords. A count of 0 or below gives "0 " plus
        // the fourth form; e.g. 0 on tab 0 gives "0 друзей".
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if(tab != null) {
            EndOfWords endOfWords = new EndOfWords(titleTab.get(position)[0], titleTab.get(position)[1],
                    titleTab.get(position)[2], titleTab.get(position)[3]);
            String tabText;
            if (count > 0) tabText = endOfWords.setEndOfWords(String.valueOf(count));
            else tabText = 0 + " " + titleTab.get(position)[3];
            tab.setText(tabText);
        }
    }
}
