package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;

import com.app.vfeed.Host;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class QueuedResendTest {
    /** A failed message stays queued; when the conversation next loads, it is sent again, to its recipient. */
    @Test
    public void failedMessageIsSentAgainWhenTheHistoryReloads() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        Msg.store.ids("banned", 2).add(1);  // Мария blacklists Иван: the server refuses his messages
        Msg.send(chat, "Ты где?");
        Host.waitFor(() -> Msg.errorMark(chat, "Ты где?") != null);
        Msg.store.ids("banned", 2).remove(0);
        Msg.send(chat, "Алло");  // it arrives, and the history reloads
        BooleanSupplier sentAgain = () -> {
            for (JsonObject m : Msg.messages(1, 2)) if (m.get("text").getAsString().equals("Ты где?")) return true;
            return false;
        };
        if (!sentAgain.getAsBoolean()) Msg.runServices(); // unless the reload's send ran along with the one above
        Host.waitFor(sentAgain);
    }
}
