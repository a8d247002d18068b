/*
 * Opens the feedback screen from the settings hub, taps the version row and waits for its toast,
 * then goes past the dialog to the messenger. The chat must open for the community id passed in
 * the userID extra. A message sent there is read back as the last entry of the store's messages
 * list; its text starts with the typed question, a blank line and the device details.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Feedback: the app's version shows; past the FAQ warning, a conversation with the app's community opens, and a
     * question sent there (the device's details added) is stored and shows.
     */
    @Test
    public void sendsQuestionToCommunity() throws Exception {
        Activity main = Host.startApp(1);
        Activity feedback = Settings.open(main, R.id.settings_feedback);
        Settings.click(feedback, R.id.version);
        Settings.toast("Версия приложения: 1.0 (1)");
        Settings.click(feedback, R.id.direct);
        Settings.dialog("Отправить свой вопрос");
        // Settings.next passes over other activities started before the messenger, so an earlier
        // start is not taken by mistake.
        Activity chat = Settings.next(feedback, MessengerActivity.class);
        assertEquals(MessengerActivity.class, chat.getClass());
        assertEquals("-164161314", chat.getIntent().getStringExtra("userID"));
        Host.shows(chat, "VFeed для Android");
        Msg.send(chat, "Не играет музыка");
        JsonArray all = Host.store().list("messages");
        JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(-164161314, sent.get("to").getAsLong());
        // Only the start is compared, since the device details after "Model: " are not fixed here.
        assertTrue(sent.get("text").getAsString().startsWith("Не играет музыка\n\nModel: "));
        Host.shows(chat, sent.get("text").getAsString());
    }
}
