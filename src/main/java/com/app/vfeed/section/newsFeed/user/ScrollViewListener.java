/*
 * Callback receiving a ScrollViewPhoto's new and previous scroll offsets.
 */
package com.app.vfeed.section.newsFeed.user;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewPhoto scrollView, int x, int y, int oldx, int oldy);
}
