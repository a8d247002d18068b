/*
 * Shows two tabs, all members and friends, for the group whose id is stored in GroupsMembersData.
 * It removes the app bar elevation so the tab strip sits flush under the toolbar. While the
 * fragment is resumed it exposes a listener through GroupsMembersData that lets other code show or
 * hide the tab strip. That listener is cleared again in onDestroy.
 */
package com.app.vfeed.section.communities.members;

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

public class GroupsMembersPager extends Fragment {

    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Needs the host activity's layout to contain an appBar view. GroupsMembersActivity
        // provides it through activity_main.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        // An empty state set matches every state, so this animator keeps elevation at 0. Otherwise
        // the default animator could bring the shadow back on state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        View v = inflater.inflate(R.layout.fragment_photo_main, null);
        initUI(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener stays registered until onDestroy, not just until onPause.
        GroupsMembersData.setTabLayoutVisibilityListener(visibility -> {
            setToolbarVisibility(visibility);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GroupsMembersData.setTabLayoutVisibilityListener(null);
    }

    private void setToolbarVisibility(int visibility) {
        // Guards against a visibility change arriving before initUI has found the tab layout.
        if (tabLayout != null)
            tabLayout.setVisibility(visibility);
    }

    /**
     * Init UI
     *
     * @param view rootView
     */
    private void initUI(View view) {
        tabLayout = view.findViewById(R.id.tabs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Posted so the tabs are linked after the view is attached. Tab titles then come from
        // getPageTitle.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (DisplayMetrics.isNightMode())
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(),
                    R.color.night_mode_toolbar_background));
    }

    /**
     * Built on the child fragment manager, so the pages belong to this fragment rather than to the
     * activity.
     */
    class MyAdapter extends FragmentPagerAdapter {

        /**
         * Constructor
         *
         * @param fm fm
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 yields null. getCount returning 2 keeps requests in
            // that range.
            Fragment fragment = null;
            switch (position){
                case 0: fragment = Fragment.instantiate(DisplayMetrics.getContext(), GroupsMembersFragmentAll.class.getName()); break;
                case 1: fragment = Fragment.instantiate(DisplayMetrics.getContext(), GroupsMembersFragmentFriends.class.getName()); break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a data change treat every page as removed, so pages are
            // requested again from getItem.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Order must match getItem, so position 0 is the all-members tab and position 1 is the
            // friends tab.
            String s = null;
            switch (position){
                case 0: s = "Участники"; break;
                case 1: s = "Друзья"; break;
            }
            return s;
        }
    }
}
