/*
 * Supplies a ViewPager with two pages, each a blank Fragment, labelled with the two titles given
 * to the constructor.
 */
package com.app.vfeed.section.newsFeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String firstTitle;
    private String secondTitle;
    private int currentItem;

    public ViewPagerAdapter(FragmentManager fm, int currentItem, String first_title, String second_title) {
        super(fm);
        firstTitle = first_title;
        secondTitle = second_title;
        this.currentItem = currentItem;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment;

        // Every position hits the default branch, so each call returns a new, empty Fragment.
        switch (position) {
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no page keeps its place, so after
        // notifyDataSetChanged it removes and re-adds every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Positions other than 0 and 1 match no case and get a null title.
        switch (position) {
            case 0:
                title = firstTitle;
                break;
            case 1:
                title = secondTitle;
                break;
        }
        return title;
    }
}
