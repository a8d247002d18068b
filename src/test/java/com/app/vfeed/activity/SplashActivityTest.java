/*
 * Checks the launch flow: on a first start the splash leads to login, sign-in leads to
 * MainActivity with the feed, and the drawer header shows the user. On a later start with a saved
 * session the splash skips login.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.newsFeed.NewsFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** First start: Splash -> LoginActivity -> VK sign-in -> MainActivity with own header and the store's feed. */
    @Test
    public void firstStartSignsInAndShowsOwnFeed() throws Exception {
        // The stub server is started first. Its return value is not needed here.
        Host.server();
        // `launch` starts the splash screen, and the activity it starts next is checked.
        Activity login = Host.startNext(Host.launch());
        assertEquals(LoginActivity.class, login.getClass());
        Host.signIn(login, 1);
        Activity main = Host.startNext(login);
        assertEquals(MainActivity.class, main.getClass());
        // Login finishes once MainActivity starts, so Back does not return to it.
        assertTrue(login.isFinishing());
        Host.waitFor(() -> Host.screen(main).contains("Новые фотографии из парка"));
        assertEquals(NewsFeedFragment.class, MainActivityTest.shown(main).getClass());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ImageView photo = main.findViewById(R.id.imageViewMenuPhoto);
        // The header photo loads after the drawer opens, so the test waits for its drawable before
        // reading the screen.
        Host.waitFor(() -> photo.getDrawable() != null);
        List<String> screen = Host.screen(main);
        assertTrue(screen.contains("Иван Петров"));
        assertTrue(screen.contains("Сообщения"));
    }

    /** A later start with the stored session goes from Splash straight to MainActivity. */
    @Test
    public void laterStartGoesStraightToMain() throws Exception {
        // An earlier signed-in start stores the session that the next launch finds.
        Host.startApp(1);
        Activity next = Host.startNext(Host.launch());
        assertEquals(MainActivity.class, next.getClass());
    }
}
