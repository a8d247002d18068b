/*
 * Hosts the photo section's tabs. It reads an optional owner id and group-admin flag from its
 * arguments and publishes them through the static ownerId and PhotosData. It also flattens the
 * activity's app bar and builds the pager. The tab count decided here goes to MyAdapter, whose
 * getItem and getPageTitle map positions 0 to 2 to the all-photos, albums and photos-with-me
 * pages.
 */
package com.app.vfeed.section.photo;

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

public class PhotoPagerFragment extends Fragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    private MyAdapter adapter;
    /**
     * Static and reset on every onCreateView: it holds the id from the arguments, or null when
     * there are none.
     */
    public static String ownerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Фотографии");
        Bundle bundle = getArguments();
        if (bundle != null) {
            ownerId = bundle.getString("id");
        } else {
            ownerId = null;
        }

        int groupAdmin = 0;
        if (bundle != null) {
            groupAdmin = bundle.getInt("groupAdmin");
        }
        // Always written, so opening the section without arguments resets the shared flag to 0
        // instead of keeping an earlier value.
        PhotosData.setGroupAdmin(groupAdmin);

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        // Elevation APIs need API 21. The animator's empty state set matches every state, which
        // keeps the app bar's elevation at 0.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(0);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(R.id.view, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }
        View view = inflater.inflate(R.layout.fragment_photo_main, null);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Build.VERSION.SDK_INT >= 21) {
            tabLayout.setElevation(10f);
        }
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Without an owner the third tab ("photos with me") is shown
        int view_pager = 3;
        if (ownerId != null) {
            // With an owner, only positions 0 and 1 exist, so the photos-with-me page is never
            // created.
            view_pager = 2;
        }

        adapter = new MyAdapter(getChildFragmentManager(), view_pager);

        viewPager.setAdapter(adapter);


        // Posted to the tab layout's queue, so the tabs are filled from the adapter after this
        // method returns.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));
        if ((DisplayMetrics.isNightMode())) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        }

        return view;
    }

    class MyAdapter extends FragmentPagerAdapter {
        private int count = 0;

        public MyAdapter(FragmentManager fm, int _count) {
            super(fm);
            count = _count;
        }

        @Override
        public Fragment getItem(int position) {
            // A position above 2 would return null, but count is only ever 2 or 3 here.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = Fragment.instantiate(getActivity(), PhotosAllFragment.class.getName());
                    break;
                case 1:
                    fragment = Fragment.instantiate(getActivity(), PhotoAlbumsFragment.class.getName());
                    break;
                case 2:
                    fragment = Fragment.instantiate(getActivity(), PhotosUserFragment.class.getName());
                    break;
            }
            return fragment;

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the adapter is
            // notified, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = "Все фото";
                    break;
                case 1:
                    title = "Альбомы";
                    break;
                case 2:
                    title = "Фото со мной";
                    break;
            }
            return title;
        }
    }
}
