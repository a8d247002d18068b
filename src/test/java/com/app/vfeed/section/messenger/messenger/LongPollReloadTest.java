package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.app.vfeed.section.settings.SettingsShared;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.Messages;
import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class LongPollReloadTest {
    /**
     * A flags event (code 2, here Иван marking a message important) reloads the open chat, from the cache first: the
     * message that came live stays in the list, and the unread incoming messages stay unread.
     */
    @Test
    public void flagsEventReloadKeepsTheLiveMessageAndTheUnreadMarks() throws Exception {
        Activity main = Msg.dialogs();
        SettingsShared.setMarkMessagesAsRead(false);  // as the switch of the online settings stores it
        Activity chat = Msg.open(main, "Друзья");
        Host.shows(chat, "Привет, друзья");
        Host.run(1500);
        Messages.send(Msg.store, 3, 2000000001L, "Я опоздаю");
        Host.shows(chat, "Я опоздаю");

        MessengerAdapter adapter = (MessengerAdapter) ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter();
        List<String> wrong = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {  // each list the screen is given
                boolean live = false;
                for (GlobalMessageModel m : adapter.getMessages()) {
                    if ("Я опоздаю".equals(m.getBody())) live = true;
                    if ("Привет, друзья".equals(m.getBody()) && !"0".equals(m.getReadState())) wrong.add("shown read");
                }
                if (!live) wrong.add("without the live message");
            }
        });
        Msg.select(chat, "Всем привет!");
        chat.findViewById(R.id.header_messages_favorite).performClick();
        JsonObject hello = Msg.store.byId("messages", 71);
        Host.waitFor(() -> hello.has("important") && Store.contains(hello.getAsJsonArray("important"), 1));
        Host.run(3000);
        assertEquals(new ArrayList<String>(), wrong);
    }
}
