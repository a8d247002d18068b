/*
 * Checks the conversation list's title menu filter, its paging on scroll, and the long-press items
 * that mark a conversation read and clear its history. 25 extra group chats go into the store
 * before the messages drawer item first loads the list, so the list spans two pages. Each action
 * is checked both in the store records it changes and in the text Host.screen reads off the
 * screen, with waits because requests and reloads finish later.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DialogsActionsTest {
    @Test
    public void importantViewPagingMarkAsReadAndClearHistory() throws Exception {
        // as Msg.dialogs(), with the store's conversations added before the list first loads
        Activity main = Host.startApp(1);
        Store store = Msg.store = Host.store();
        // 25 older chats of Иван and Мария, 30 conversations in all
        for (int i = 1; i <= 25; i++) {
            store.list("chats").add(new JsonParser().parse("{\"id\":" + (100 + i) + ",\"title\":\"Беседа " + i
                    + "\",\"admin_id\":1,\"users\":[1,2]}"));
            // Each chat gets one read message from user 2, dated i minutes before a fixed base, so
            // Беседа 1 is the newest of them and Беседа 25 the oldest, last in the list.
            store.list("messages").add(new JsonParser().parse("{\"id\":" + store.nextId("messages") + ",\"from\":2,\"to\":"
                    + (2000000100L + i) + ",\"date\":" + (1764800000 - i * 60) + ",\"text\":\"Текст " + i + "\",\"read_state\":1}"));
        }
        Host.drawer(main, R.id.messages);
        Host.shows(main, "Киноклуб");

        // the title's menu: the important messages, then back to all conversations
        main.findViewById(R.id.all_photo_button).performClick();
        Host.popup("Избранное");
        Host.shows(main, "Смотри, какие горы");
        assertFalse(Host.screen(main).contains("Жду ответа"));
        main.findViewById(R.id.all_photo_button).performClick();
        Host.popup("Сообщения");
        Host.shows(main, "Жду ответа");

        // scrolling to the end loads the next page, once
        RecyclerView list = main.findViewById(R.id.recycler);
        // The first page holds 20 rows, so Беседа 25 is not shown yet. Scrolling to it loads the
        // second page, and the Host.run(1500) wait leaves room for any extra load, which would
        // push the count past 30.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertFalse(Host.screen(main).contains("Беседа 25"));
        Pages.scrollTo(main, R.id.recycler, "Беседа 25");
        Host.shows(main, "Беседа 25");
        Host.run(1500);
        assertEquals(30, list.getAdapter().getItemCount());
        // Back to the top, so the row that is long-pressed next is laid out.
        list.scrollToPosition(0);
        Host.run(500);

        // mark as read from the row's long press
        Host.shows(main, "Алексей Кузнецов");
        Msg.row(main, "Алексей Кузнецов").performLongClick();
        Host.run(300);
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Пометить как прочитанное");
        Host.waitFor(() -> "Помеченно как прочитанное".equals(ShadowToast.getTextOfLatestToast()));
        // Every message between users 1 and 3 must now have read_state 1 in the store.
        for (JsonObject m : Msg.messages(1, 3)) assertEquals(1, m.get("read_state").getAsInt());
        Host.waitFor(() -> {
            List<String> screen = Host.screen(main);
            // Host.screen lists texts in screen order, and a row's unread count is three entries
            // after its name, so the wait ends once that count is no longer "2".
            int alexey = screen.indexOf("Алексей Кузнецов");
            return alexey >= 0 && !"2".equals(screen.get(alexey + 3));
        });

        // clear the history of Мария from the row's long press
        Msg.row(main, "Мария Смирнова").performLongClick();
        Host.run(300);
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Очистить историю");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_alert).performClick();
        Host.waitFor(() -> !Host.screen(main).contains("Мария Смирнова"));
        assertEquals("История очищена", ShadowToast.getTextOfLatestToast());
        // Clearing leaves the messages in the store, with user 1 added to each one's deleted_for.
        for (JsonObject m : Msg.messages(1, 2))
            assertTrue(Store.contains(m.getAsJsonArray("deleted_for"), 1));
        Host.shows(main, "Жду ответа");
    }
}
