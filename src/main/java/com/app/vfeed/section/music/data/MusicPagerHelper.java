/*
 * Holds one ViewPager in a static field so other classes can reach it; it stays null until
 * setViewPager is called.
 */
package com.app.vfeed.section.music.data;

import android.support.v4.view.ViewPager;

public class MusicPagerHelper {
    private static ViewPager viewPager;

    public static ViewPager getViewPager() {
        return viewPager;
    }

    public static void setViewPager(ViewPager viewPager) {
        MusicPagerHelper.viewPager = viewPager;
    }
}
