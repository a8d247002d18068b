/*
 * Builds the video section as a three-tab pager (added, uploaded, albums) under the activity's app
 * bar. Before any tab exists, it stores the owner id from the "id" argument in the static
 * VideoData holder, which the tab fragments read when they request videos. The pager adapter
 * creates a new fragment for each position and gives each tab its title, and the tab strip is
 * linked to the pager once layout has run.
 */
package com.app.vfeed.section.video;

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

public class VideoMainFragment extends Fragment {
    //Главный класс, обрабатывающий списки видеозаписей;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Видеозаписи"); // устанавливаем название видеозаписей

        Bundle bundle = this.getArguments(); // получаем информацию полученную из другого метода, если таковая была
        if (bundle != null) {
            // VideoData is static, so this value outlives the fragment and is shared with every
            // tab fragment; a missing "id" key stores null, and VideoAlbumsFragment treats null
            // like empty.
            VideoData.setOwnerId(bundle.getString("id")); // устанавливаем ид владельца из него запрашиваем видеозаписи
        } else {
            // Resets any owner id left from an earlier visit; an empty id makes
            // VideoAlbumsFragment fall back to the saved "ownerId" setting.
            VideoData.setOwnerId("");
        }
        AppBarLayout appBarLayout = ((AppBarLayout) getActivity().findViewById(R.id.appBar));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            appBarLayout.setElevation(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // The empty state set matches every view state, so this single animator applies in all
            // states and replaces the app bar's own state list animator.
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(R.id.view, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        View x = inflater.inflate(R.layout.fragment_photo_main, null); // загужаемм view

        tabLayout = (TabLayout) x.findViewById(R.id.tabs); // получаем объект tabLayout
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabLayout.setElevation(10);

        viewPager = (ViewPager) x.findViewById(R.id.viewpager); // получаем объект ViewPager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager())); // устанавливаем ему адаптер указвая его как дочерний

        // Posting defers the link until the tab layout's queued work on the UI thread has run,
        // after the pager adapter is already set.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager)); // устанавливаем пораметры tabLayout связвая его с ViewPager
        if (DisplayMetrics.isNightMode())
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        return x;
    }

    /**
     * Inner, non-static class so that getItem can call the enclosing fragment's getActivity().
     */
    class MyAdapter extends FragmentPagerAdapter {
        // класс адаптер в котором создаются вкладки и указываются их названия

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        //Переключение метода на Fragment
        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 leave this null, but getCount limits the pager to those three.
            Fragment fragment = null;
            switch (position) { // в зависимости от того на какое вложение попали устанавливаем различные фрагменты
                case 0:
                    fragment = Fragment.instantiate(getActivity(), VideoAddedFragment.class.getName());
                    break;
                case 1:
                    fragment = Fragment.instantiate(getActivity(), VideoDownloadedFragment.class.getName());
                    break;
                case 2:
                    fragment = Fragment.instantiate(getActivity(), VideoAlbumsFragment.class.getName());
                    break;
            }
            return fragment;
        }

        // Обновление вкладки
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed whenever
            // notifyDataSetChanged is called, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // указываем количество вкладок
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // в зависимости от вкладки указываем разные названия
            String name = null;
            switch (position) {
                case 0:
                    name = "Добавленные";
                    break;
                case 1:
                    name = "Загруженные";
                    break;
                case 2:
                    name = "Альбомы";
                    break;
            }
            return name;
        }
    }
}
