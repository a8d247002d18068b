/*
 * Callback that PhotoViewPagerAdapter fires with each page index it makes primary.
 */
package com.app.vfeed.post.upoad_viewer_editer.viewer;

public interface OnPositionChangeListener {
    void onChange(int position);
}
