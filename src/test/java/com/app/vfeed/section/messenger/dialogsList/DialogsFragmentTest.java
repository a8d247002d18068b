/*
 * Checks the conversation list opened by Msg.dialogs: the order and content of its rows, and the
 * toolbar search narrowing it to a group chat that then opens as a chat.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.app.vfeed.R;

import com.app.vfeed.Host;
import com.app.vfeed.section.messenger.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DialogsFragmentTest {
    @Test
    public void listShowsDialogsAndChatsWithLastMessageAndUnread() throws Exception {
        Activity main = Msg.dialogs();
        Host.shows(main, "Киноклуб");
        List<String> screen = Host.screen(main);
        // Host.screen gives texts in screen order, so a row's last message is two entries after
        // its name and its unread count three after it.
        int maria = screen.indexOf("Мария Смирнова"), alexey = screen.indexOf("Алексей Кузнецов");
        assertTrue(maria >= 0 && alexey > maria);
        assertEquals("Голосовое сообщение", screen.get(maria + 2));
        assertEquals("Жду ответа", screen.get(alexey + 2));
        assertEquals("2", screen.get(alexey + 3));
    }

    @Test
    public void chatFoundBySearchWithItsOwnPhotoOpensAsChat() throws Exception {
        Activity main = Msg.dialogs();
        Host.shows(main, "Киноклуб");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu may not hold the search item at first, so the test waits for it before
        // setting the query.
        Host.waitFor(() -> menu.findItem(R.id.action_search) != null);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Кино", false);
        Host.waitFor(() -> !Host.screen(main).contains("Мария Смирнова"));
        Activity chat = Msg.open(main, "Киноклуб");
        // A group chat found by search is opened with its chat id in the intent's chatID extra.
        assertEquals("2", chat.getIntent().getStringExtra("chatID"));
        Host.shows(chat, "В пятницу смотрим комедию");
    }
}
