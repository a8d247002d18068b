/*
 * Hosts a two-tab music screen: a scrollable tab strip bound to a pager holding the radio
 * selections and the user's tracks. Creating the view flattens the activity's app bar and
 * publishes the pager through MusicPagerHelper. It also shows the first-start dialog until its
 * flag is set. Destroying the fragment clears that shared pager reference.
 */
package com.app.vfeed.section.music;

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
import com.app.vfeed.section.music.data.MusicPagerHelper;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;

public class MusicPagerFragment extends Fragment {

    public  TabLayout tabLayout;
    public  ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Музыка");

        // The tabs sit under the activity's app bar, so its elevation and state animator are
        // zeroed; both calls need Lollipop or later.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(R.id.view, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        View x =  inflater.inflate(R.layout.fragment_photo_main, null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }

        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        // Stored statically so other code can reach the pager; onDestroy resets it to null.
        MusicPagerHelper.setViewPager(viewPager);

        // Uses the child fragment manager because the pages are nested in this fragment; the count
        // of 2 must match the cases in getItem and getPageTitle.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager(), 2);
        viewPager.setAdapter(adapter);
        // Posted so setupWithViewPager runs on a later UI-thread turn, after the view is returned.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));
        if (DisplayMetrics.isNightMode()) tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        // Shown when the flag is missing or false; showFirstStart then sets it to true.
        if (!SharedHelper.getBoolean(DeezerFirstStartDialog.DEEZER_NOT_FIRST_START, false)) {
            new DeezerFirstStartDialog().showFirstStart(getActivity());
        }
        return x;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MusicPagerHelper.getViewPager() != null) {
            MusicPagerHelper.getViewPager().addOnPageChangeListener(null);
        }
        MusicPagerHelper.setViewPager(null);
    }

    /**
     * Any position other than 0 or 1 gives a null fragment and a null title.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private int count=0;

        public MyAdapter(FragmentManager fm, int _count) {
            super(fm);
            count = _count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = Fragment.instantiate(getActivity(), MusicRadioFragment.class.getName());
                    break;
                case 1:
                    fragment = Fragment.instantiate(getActivity(), MusicUserTracksFragment.class.getName());
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed, so notifyDataSetChanged recreates the
            // pages rather than keeping them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Подборки";
                    break;
                case 1:
                    title = "Моя музыка";
                    break;
            }
            return title;
        }
    }
}
