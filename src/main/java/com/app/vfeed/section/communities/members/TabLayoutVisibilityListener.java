/*
 * Callback that receives a View visibility value, such as View.GONE, which GroupsMembersPager
 * applies to its tab strip.
 */
package com.app.vfeed.section.communities.members;

public interface TabLayoutVisibilityListener {
    void onChange(int visibility);
}
