/*
 * Exercises the chat screen against the stub server store: history and older pages, sending text,
 * clearing history and its local cache, live messages and typing through the long poll, and a
 * graffiti that comes without a size. stubserver.Messages writes server-side events into Msg.store
 * as user 2 would. The test then waits on shown text or adapter counts, because loading, sending
 * and the long poll finish later.
 */
package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.app.vfeed.utils.RealmHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MessengerActivityTest {
    @Test
    public void conversationShowsHistoryAndOlderPagesOnScroll() throws Exception {
        Activity main = Msg.dialogs();
        Activity chat = Msg.open(main, "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        // The first chat is finished before the second opens, so only one chat activity is live
        // when paging is checked.
        chat.finish();
        chat = Msg.open(main, "Ольга Новикова");
        RecyclerView list = chat.findViewById(R.id.recycler);
        // The first load holds at least 50 messages. Scrolling to the last item asks for the next
        // page, which takes the count to 60 or more.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 50);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.waitFor(() -> list.getAdapter().getItemCount() >= 60);
    }

    @Test
    public void sendText() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        ((EditText) chat.findViewById(R.id.et_set_message)).setText("Встречаемся в семь");
        chat.findViewById(R.id.send).performClick();
        // Runs the pending services, so the send reaches the store before Msg.last reads the last
        // message between users 1 and 2.
        Msg.runServices();
        JsonObject sent = Msg.last(1, 2);
        assertEquals("Встречаемся в семь", sent.get("text").getAsString());
        assertEquals(1, sent.get("from").getAsLong());
        Host.shows(chat, "Встречаемся в семь");
    }

    @Test
    public void clearHistoryEmptiesTheConversationAndItsCache() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        Host.menu(chat, "Очистить историю");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_alert).performClick();
        Host.waitFor(() -> "История очищена".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // Besides the adapter, the local Realm cache must hold no MessengerModel rows for user 2.
        assertEquals(0, new RealmHelper().initRealm().where(MessengerModel.class).equalTo("userID", "2").findAll().size());
        // a message that comes then shows in the emptied conversation
        Messages.send(Msg.store, 2, 1, "Ты тут?");
        Host.shows(chat, "Ты тут?");
    }

    @Test
    public void liveMessageAndTypingArriveThroughTheLongPoll() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        // the long poll listens again once the history has come, with the events from then on: she types until it shows
        Host.waitFor(() -> {
            // A typing event is sent on every poll of the wait, since one sent before the long
            // poll listens again would be missed.
            Messages.typing(Msg.store, 2, 1);
            return ((TextView) chat.findViewById(R.id.status)).getText().toString().contains("набирает текст");
        });
        Messages.send(Msg.store, 2, 1, "Я уже еду");
        Host.shows(chat, "Я уже еду");

        // two messages Иван is still sending show on their own; a message the server has replaces them both
        EditText input = chat.findViewById(R.id.et_set_message);
        input.setText("Сейчас выйду");
        chat.findViewById(R.id.send).performClick();
        input.setText("Жди у входа");
        chat.findViewById(R.id.send).performClick();
        Host.shows(chat, "Сейчас выйду");
        Host.shows(chat, "Жди у входа");
        Messages.send(Msg.store, 2, 1, "Хорошо");
        Host.shows(chat, "Хорошо");
        View screen = chat.getWindow().getDecorView();
        // Host.text returns null when no view shows the text, so these asserts prove both pending
        // rows are gone.
        assertNull(Host.text(screen, "Сейчас выйду"));
        assertNull(Host.text(screen, "Жди у входа"));
    }

    /** A graffiti, which comes without its size, shows in the conversation and in a forwarded message. */
    @Test
    public void graffitiWithoutItsSizeShows() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        Host.run(1500);
        // The graffiti has an id, owner and image link but no width or height. The wait below
        // needs a shown graffiti view with a height above zero.
        JsonObject sent = Messages.add(Msg.store, 2, 1, new Gson().fromJson("{\"attachments\": [{\"type\": \"graffiti\", \"graffiti\": "
                + "{\"id\": 9, \"owner_id\": 2, \"photo_586\": \"https://pp.userapi.com/graffiti2_9.png\"}}]}", JsonObject.class));
        RecyclerView list = chat.findViewById(R.id.recycler);
        Host.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View graffiti = list.getChildAt(i).findViewById(R.id.graffiti);
                if (graffiti.isShown() && graffiti.getHeight() > 0) return true;
            }
            return false;
        });
        // The forwarded message refers to the graffiti by the id the store gave it.
        Messages.add(Msg.store, 2, 1, new Gson().fromJson("{\"text\": \"Пересылаю\", \"fwd\": [" + sent.get("id") + "]}", JsonObject.class));
        Host.shows(chat, "Пересылаю");
    }
}
