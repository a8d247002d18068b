package com.app.vfeed.section.communities.members;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsMembersActivityTest {
    /** A community's members from its page: all, then those who are friends. */
    @Test
    public void members() throws Exception {
        Activity main = Host.startApp(1);
        Pages.drawer(main, R.id.groups);
        Pages.tap(main, "Новости технологий");
        Activity page = Host.startNext(main);
        Pages.tap(page, "участника");
        Activity members = Host.startNext(page);
        Pages.shows(members, "Алексей Кузнецов");
        Pages.tab(members, "Друзья");
        // both tabs stay laid out: the friends tab holds the two friends among the three members
        java.util.List<String> screen = Host.screen(members);
        assertEquals(1, java.util.Collections.frequency(screen, "Иван Петров"));
        assertEquals(2, java.util.Collections.frequency(screen, "Мария Смирнова"));
        assertEquals(2, java.util.Collections.frequency(screen, "Алексей Кузнецов"));
    }
}
