package com.app.vfeed.section.communities.members;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsMembersActivityTest {
    /** A community's members from its page: all, then those who are friends. */
    @Test
    public void members() throws Exception {
        Activity members = open();
        Host.tab(members, "Друзья");
        // both tabs stay laid out: the friends tab holds the two friends among the three members
        Host.waitFor(() -> java.util.Collections.frequency(Host.screen(members), "Мария Смирнова") == 2);
        java.util.List<String> screen = Host.screen(members);
        assertEquals(1, java.util.Collections.frequency(screen, "Иван Петров"));
        assertEquals(2, java.util.Collections.frequency(screen, "Мария Смирнова"));
        assertEquals(2, java.util.Collections.frequency(screen, "Алексей Кузнецов"));
    }

    /** The search finds members by the capitalised start of a name. */
    @Test
    public void search() throws Exception {
        Activity members = open();
        ((android.support.v7.widget.SearchView) ((android.support.v7.widget.Toolbar) members.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("Але", false);
        Host.waitFor(() -> java.util.Collections.frequency(Host.screen(members), "Алексей Кузнецов") == 2 && !Host.screen(members).contains("Иван Петров"));
    }

    private static Activity open() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.groups);
        Host.tap(main, "Новости технологий");
        Activity page = Host.startNext(main);
        Host.tap(page, "участника");
        Activity members = Host.startNext(page);
        Host.shows(members, "Алексей Кузнецов");
        return members;
    }
}
