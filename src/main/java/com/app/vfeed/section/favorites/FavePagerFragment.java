/*
 * Builds the bookmarks screen as a five-tab pager whose pages are the posts, photos, people, links
 * and video favorites fragments. It flattens the host activity's app bar by clearing its elevation
 * and replacing its state animator, and raises the tab strip instead. The pager gets MyAdapter,
 * and the tabs are linked to it in a posted call that runs after onCreateView returns. In night
 * mode the tab strip gets the night toolbar color.
 */
package com.app.vfeed.section.favorites;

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

public class FavePagerFragment extends Fragment {
    /**
     * Public and assigned only in onCreateView, so both are null until the view has been created.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Закладки");

        // Inflated with no parent, so the root's layout_ attributes are not turned into layout
        // params here.
        View view = inflater.inflate(R.layout.fragment_photo_main, null);

        // The app bar belongs to the host activity, so this relies on the activity layout having
        // R.id.appBar.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= 21)
            appBarLayout.setElevation(0);

        // An animator keyed on an empty state set applies in every state, so the app bar's state
        // animator cannot put its elevation back.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "elevation", 0);
            stateListAnimator.addState(new int[0], objectAnimator);
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // The tab mode is set right away, before the posted setupWithViewPager call runs.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Build.VERSION.SDK_INT >= 21)
            tabLayout.setElevation(10);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        MyAdapter adapterPager = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapterPager);

        // Posting delays the link between tabs and pager until after this method returns and the
        // view is attached.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));

        if (DisplayMetrics.isNightMode()) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        }

        return view;
    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every page is reported as stale, so notifyDataSetChanged drops and recreates all pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 4 return null; getCount keeps the pager inside that range.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = Fragment.instantiate(getActivity(), FavePostsFragment.class.getName());
                    break;
                }
                case 1: {
                    fragment = Fragment.instantiate(getActivity(), FavePhotosFragment.class.getName());
                    break;
                }
                case 2: {
                    fragment = Fragment.instantiate(getActivity(), FaveUsersFragment.class.getName());
                    break;
                }
                case 3: {
                    fragment = Fragment.instantiate(getActivity(), FaveLinksFragment.class.getName());
                    break;
                }
                case 4: {
                    fragment = Fragment.instantiate(getActivity(), FaveVideoFragment.class.getName());
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must stay in the same order as getItem; for example, position 3 is the links
            // tab.
            String title = null;
            switch (position) {
                case 0: {
                    title = "Записи";
                    break;
                }
                case 1: {
                    title = "Фотографии";
                    break;
                }
                case 2: {
                    title = "Люди";
                    break;
                }
                case 3: {
                    title = "Ссылки";
                    break;
                }
                case 4: {
                    title = "Видео";
                    break;
                }
            }

            return title;
        }
    }
}
