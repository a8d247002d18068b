/*
 * Tests the likes screen opened from a post. The test opens the post from its feed card and waits
 * until the post's likes strip can be clicked. It then checks three tabs. Names on the friends and
 * shared tabs are checked inside one pager page through page(), because the other pages stay laid
 * out and would otherwise match too.
 */
package com.app.vfeed.section.likelist;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.newsFeed.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityLikeListTest {
    /** From a post's likes: who liked it, which friends liked it, who shared it. */
    @Test
    public void likesAndShares() throws Exception {
        Activity main = Host.startApp(1);
        Feed.tap(Feed.card(Feed.list(main), "Вернулась из поездки"), "Вернулась из поездки");
        Activity post = Host.startNext(main);
        // The test waits until some TextView is laid out and the likes strip has a click listener;
        // a click any earlier would start nothing.
        Host.waitFor(() -> Feed.find(post.getWindow().getDecorView(), null, android.widget.TextView.class) != null
                && post.findViewById(R.id.layout_likes_images_post) != null && post.findViewById(R.id.layout_likes_images_post).hasOnClickListeners());
        post.findViewById(R.id.layout_likes_images_post).performClick();
        Activity likes = Host.startNext(post);
        Host.shows(likes, "Ольга Новикова");
        assertTrue(Host.screen(likes).contains("Иван Петров"));
        Host.tab(likes, "Друзья");
        // Tab 1 is the friends page and tab 2 the shared page; the same name is searched only
        // inside the page in question.
        Host.waitFor(() -> page(likes, 1, "Ольга Новикова"));
        assertFalse(page(likes, 1, "Иван Петров"));
        Host.tab(likes, "Поделились");
        Host.waitFor(() -> page(likes, 2, "Ольга Новикова"));
        assertFalse(page(likes, 2, "Иван Петров"));
    }

    /** Whether the tab's page shows the text. */
    static boolean page(Activity a, int tab, String text) {
        // The fragment is found by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" + pager id + ":" + position, so tab 2 uses the suffix ":2". The
        // method returns false while the fragment or its view does not exist yet, which lets the
        // waits above retry.
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return f != null && f.getView() != null && Feed.find(f.getView(), text, android.widget.TextView.class) != null;
    }
}
