/*
 * Checks that the drawer on a secondary screen, here a user page, sends the user back to
 * MainActivity. Each menu item must reopen it with the matching `fragment` extra and the matching
 * fragment shown. It also checks the footer buttons for changing account and switching to night
 * mode. `EXTRAS` and `MainActivityTest.ITEMS` are read by the same index, so their orders must
 * agree.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.change_account.ChangeAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuActivityTest {

    /**
     * The entry at index i is the extra expected for the menu id in `ITEMS[i][0]`. Reordering
     * either array breaks the loop's pairing.
     */
    static final String[] EXTRAS = {"fragment_message", "fragment_reply", "Friends", "fragment_groups", "Photos_all",
            "fragment_music", "fragmentVideo", "fragment_docs", "fragment_favorites", "fragment_settings", "fragment_newsfeed"};

    /** On a secondary screen each drawer item reopens MainActivity with the matching "fragment" extra. */
    @Test
    public void drawerItemsReopenMainWithFragmentExtra() throws Exception {
        Activity main = Host.startApp(1);
        main.findViewById(R.id.name).performClick();
        Activity page = Host.startNext(main);
        assertEquals(UserPageActivity.class, page.getClass());
        NavigationView nav = page.findViewById(R.id.nav_view);
        // The test waits until the friends badge shows "1", so the drawer has loaded before any
        // item is used.
        Host.waitFor(() -> "1".contentEquals(MainActivityTest.badge(nav, R.id.friends).getText()));
        for (int i = 0; i < EXTRAS.length; i++) {
            // `performIdentifierAction` runs the item as a tap would. Each item starts a fresh
            // MainActivity from the page.
            nav.getMenu().performIdentifierAction((Integer) MainActivityTest.ITEMS[i][0], 0);
            Activity reopened = Host.startNext(page);
            assertEquals(MainActivity.class, reopened.getClass());
            assertEquals(EXTRAS[i], reopened.getIntent().getStringExtra("fragment"));
            // `ITEMS[i][1]` is the fragment class that MainActivity must show for that extra.
            assertEquals(MainActivityTest.ITEMS[i][1], MainActivityTest.shown(reopened).getClass());
        }
        // The accounts button sits in the footer item's action view, not in the menu itself.
        nav.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_accounts_view).performClick();
        assertEquals(ChangeAccountFragment.class, MainActivityTest.shown(Host.startNext(page)).getClass());
        Host.back(page);
        // Going back from the page finishes it.
        assertTrue(page.isFinishing());
    }

    /** The day/night footer switch of a secondary screen restarts MainActivity in the night theme. */
    @Test
    public void dayNightSwitchRestartsMain() throws Exception {
        Activity main = Host.startApp(1);
        main.findViewById(R.id.name).performClick();
        Activity page = Host.startNext(main);
        NavigationView nav = page.findViewById(R.id.nav_view);
        // The day-mode button in the same footer starts a new MainActivity.
        nav.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_daymode_view).performClick();
        Activity night = Host.startNext(page);
        assertEquals(MainActivity.class, night.getClass());
        // The night theme is checked by the drawer's background color against the night resource
        // color.
        assertEquals(ContextCompat.getColor(night, R.color.night_mode_left_menu_background),
                ((ColorDrawable) night.findViewById(R.id.nav_view).getBackground()).getColor());
    }
}
