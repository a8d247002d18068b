/*
 * Checks a community's details screen. It is opened from the groups list through the community
 * page's "Подробная информация". The test checks the texts shown, that a site link starts a view
 * intent, and that a contact opens that person's page by owner id.
 */
package com.app.vfeed.activity.info.group;

import android.app.Activity;
import android.content.Intent;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    /** A community's details: status, description, links and contacts, each opening its target. */
    @Test
    public void details() throws Exception {
        Activity main = Host.startApp(1);
        // The groups section is opened from the drawer, so the community is found in that list.
        Host.drawer(main, R.id.groups);
        Host.tap(main, "Новости технологий");
        Activity page = Host.startNext(main);
        Host.tap(page, "Подробная информация");
        Activity info = Host.startNext(page);
        Host.shows(info, "Сайт редакции");
        assertTrue(Host.screen(info).contains("Пишем каждый день"));
        assertTrue(Host.screen(info).contains("Главный редактор"));
        Host.tap(info, "Сайт редакции");
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The site row starts a plain view intent, and only its host is checked.
        assertEquals("technews.example.org", link.getData().getHost());
        Host.tap(info, "Мария Смирнова");
        // A contact opens a page with `ownerId` "2", the contact's user id as a string.
        assertEquals("2", shadowOf(info).getNextStartedActivity().getStringExtra("ownerId"));
    }
}
