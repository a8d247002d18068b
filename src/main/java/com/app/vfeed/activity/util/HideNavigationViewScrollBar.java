package com.app.vfeed.activity.util;

import android.support.design.widget.NavigationView;
import android.view.View;

/**
 * Hides the vertical scroll bar of the menu list inside a NavigationView; the constructor does the work.
 */
public class HideNavigationViewScrollBar {
    public HideNavigationViewScrollBar(NavigationView navigationView) {
        if (navigationView != null) {
            View menuView = navigationView.getChildAt(0);
            if (menuView != null) menuView.setVerticalScrollBarEnabled(false);
        }
    }
}
