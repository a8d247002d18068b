/*
 * Checks MainActivity's navigation drawer: each menu item puts its fragment in the frame layout,
 * unread badges follow counters in the stub server's store, the day/night switch restarts the
 * activity in the other theme, and back leads from a section to the news feed and then out. ITEMS
 * pairs menu ids with expected fragment classes and is walked in order; shown reads the current
 * fragment and badge a menu item's counter view.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.change_account.ChangeAccountFragment;
import com.app.vfeed.section.communities.GroupsPagerFragment;
import com.app.vfeed.section.docs.DocsFragment;
import com.app.vfeed.section.favorites.FavePagerFragment;
import com.app.vfeed.section.friends.FragmentFriendsPager;
import com.app.vfeed.section.messenger.dialogsList.DialogsFragment;
import com.app.vfeed.section.music.MusicPagerFragment;
import com.app.vfeed.section.newsFeed.NewsFeedFragment;
import com.app.vfeed.section.photo.PhotoPagerFragment;
import com.app.vfeed.section.reply.ReplyFragment;
import com.app.vfeed.section.settings.SettingsFragment;
import com.app.vfeed.section.video.VideoMainFragment;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each row is a drawer menu id and the fragment class the frame must hold after it is chosen;
     * the news feed is last, so the walk ends on the screen the app starts with.
     */
    static final Object[][] ITEMS = {
            {R.id.messages, DialogsFragment.class}, {R.id.reply, ReplyFragment.class},
            {R.id.friends, FragmentFriendsPager.class}, {R.id.groups, GroupsPagerFragment.class},
            {R.id.photo, PhotoPagerFragment.class}, {R.id.music, MusicPagerFragment.class},
            {R.id.video, VideoMainFragment.class}, {R.id.docs, DocsFragment.class},
            {R.id.liked, FavePagerFragment.class}, {R.id.settings, SettingsFragment.class},
            {R.id.news_feed, NewsFeedFragment.class}};

    /**
     * The fragment currently in frame_layout, the container the drawer items fill.
     */
    static Fragment shown(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * The counter text inside a menu item's action view; an item without an action view fails here
     * with a NullPointerException.
     */
    static TextView badge(NavigationView nav, int item) {
        return nav.getMenu().findItem(item).getActionView().findViewById(R.id.text);
    }

    /** Each drawer item opens its screen in MainActivity. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        Activity main = Host.startApp(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (Object[] item : ITEMS) {
            // performIdentifierAction runs the item as a tap would, and 300 ms lets the fragment
            // swap finish before it is checked.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Host.run(300);
            assertEquals(item[1], shown(main).getClass());
        }
        // The accounts icon sits inside the footer item's action view, not among the menu items,
        // so it is clicked directly.
        nav.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_accounts_view).performClick();
        Host.run(300);
        assertEquals(ChangeAccountFragment.class, shown(main).getClass());
    }

    /** The unread badges show account.getCounters' numbers and follow the store. */
    @Test
    public void badgesShowCounters() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView friends = badge(nav, R.id.friends);
        // A wait rather than an assert, because the counters arrive from the server after start.
        Host.waitFor(() -> "1".contentEquals(friends.getText())); // the badges are set as the counters come
        assertEquals("1", badge(nav, R.id.groups).getText().toString());
        assertEquals(View.GONE, badge(nav, R.id.reply).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_count_menu_ring).getVisibility());
        // Adding user 7 to user 1's friend_requests raises the friends badge from 1 to 2 once the
        // app fetches the counters again.
        store.ids("friend_requests", 1).add(new JsonPrimitive(7));
        Host.waitFor(() -> friends.getText().toString().equals("2"));
    }

    /** The day/night footer switch restarts MainActivity in the night theme, and back in the day theme. */
    @Test
    public void dayNightSwitchRestartsInOtherTheme() throws Exception {
        Activity main = Host.startApp(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The switch starts a new MainActivity rather than recreating this one, so the restart
        // intent and its flags are checked before it is started.
        nav.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_daymode_view).performClick();
        Intent restart = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        Activity night = Host.startNext(main);
        assertEquals(MainActivity.class, night.getClass());
        // The theme is read from the drawer's background colour: night_mode_left_menu_background
        // at night, vk_white by day.
        assertEquals(ContextCompat.getColor(night, R.color.night_mode_left_menu_background),
                ((ColorDrawable) night.findViewById(R.id.nav_view).getBackground()).getColor());
        ((NavigationView) night.findViewById(R.id.nav_view)).getMenu().findItem(R.id.footer).getActionView()
                .findViewById(R.id.ic_sidebar_daymode_view).performClick();
        // Switching again from the night activity gives back the day colour, so the switch toggles
        // rather than always choosing night.
        assertEquals(ContextCompat.getColor(night, R.color.vk_white),
                ((ColorDrawable) Host.startNext(night).findViewById(R.id.nav_view).getBackground()).getColor());
    }

    /** Back on another screen returns to the news feed when MainActivity is the last in its task. */
    @Test
    public void backReturnsToNewsFeed() throws Exception {
        Activity main = Host.startApp(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.docs, 0);
        Host.run(300);
        // The first back leaves docs for the news feed and keeps the activity; the second, from
        // the feed, finishes it.
        Host.back(main);
        assertEquals(NewsFeedFragment.class, shown(main).getClass());
        assertFalse(main.isFinishing());
        Host.back(main);
        assertTrue(main.isFinishing());
    }
}
