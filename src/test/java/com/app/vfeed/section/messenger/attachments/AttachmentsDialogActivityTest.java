/*
 * Opens the conversation's attachment browser from the chat menu. It moves its pager by index:
 * page 2 shows a document and page 3 a link. Page 1 holds videos, and tapping a video must start
 * the player with the video's id and access key as string extras.
 */
package com.app.vfeed.section.messenger.attachments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AttachmentsDialogActivityTest {
    @Test
    public void browsesVideosDocsLinksAndOpensVideoWithItsAccessKey() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        Host.menu(chat, "Показать вложения");
        Activity attachments = Host.startNext(chat);
        ViewPager pager = attachments.findViewById(R.id.viewpager);
        // The pager is driven by index rather than by tab label.
        pager.setCurrentItem(2);
        Host.shows(attachments, "Расписание матчей.pdf");
        pager.setCurrentItem(3);
        Host.shows(attachments, "Фестиваль фейерверков");
        pager.setCurrentItem(1);
        Host.tap(attachments, "Обзор нового смартфона");
        // The player's start is read from the application's shadow, not from the attachments
        // activity's shadow.
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", video.getStringExtra("videoId"));
        assertEquals("k1", video.getStringExtra("accessKey"));
    }
}
