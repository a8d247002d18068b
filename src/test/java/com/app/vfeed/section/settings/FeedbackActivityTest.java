package com.app.vfeed.section.settings;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Feedback: past the FAQ warning, a conversation with the app's community opens. */
    @Test
    public void opensConversationWithCommunity() throws Exception {
        Activity main = Host.startApp(1);
        Activity feedback = Settings.open(main, R.id.settings_feedback);
        Settings.click(feedback, R.id.direct);
        Settings.dialog("Отправить свой вопрос");
        Activity chat = Settings.next(feedback, MessengerActivity.class);
        assertEquals(MessengerActivity.class, chat.getClass());
        assertEquals("-164161314", chat.getIntent().getStringExtra("userID"));
        Pages.shows(chat, "VFeed для Android");
    }
}
