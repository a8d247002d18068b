/*
 * Checks a friend's details screen. It is reached from the friends list through her page's
 * "Подробная информация". The test checks the texts shown, the relative's row labelled by the
 * friend's sex, and that the row opens the relative's page.
 */
package com.app.vfeed.activity.info.user;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /** A friend's details from the friends list and her page; the relative's row, labelled by her sex, opens the relative's page. */
    @Test
    public void details() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.friends);
        Host.tap(main, "Мария Смирнова");
        Activity page = Host.startNext(main);
        Host.tap(page, "Подробная информация");
        Activity info = Host.startNext(page);
        Host.shows(info, "Путешествую");
        assertTrue(Host.screen(info).contains("Псков"));
        assertTrue(Host.screen(info).contains("доброта и честность"));
        // "сестра" is the label for a female user's sister.
        Host.shows(info, "сестра");
        Host.tap(info, "Ольга Новикова");
        // The relative's row starts a page with `ownerId` "4".
        assertEquals("4", shadowOf(info).getNextStartedActivity().getStringExtra("ownerId"));
    }
}
