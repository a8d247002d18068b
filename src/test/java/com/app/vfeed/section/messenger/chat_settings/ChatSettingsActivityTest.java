/*
 * One long test of a group chat's settings screen, opened from the chat menu. It renames the chat
 * and sets its photo through the gallery. It removes a member and adds the member back through the
 * picker. It then turns sound off, sets do not disturb to "forever" and leaves. Each step is
 * checked against the store's chat 1 object or the push_silence entries, which Msg.silence reads
 * for peer 2000000001. By the rule in Msg.messages, that peer is 2000000000 + chat id 1.
 */
package com.app.vfeed.section.messenger.chat_settings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.post.Gallery;
import com.app.vfeed.section.messenger.Msg;
import com.app.vfeed.section.messenger.dialogsList.DialogsAdapter;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ChatSettingsActivityTest {
    /** The chat's settings from its menu: rename, photo, a member removed and added, sound, do not disturb, leave. */
    @Test
    public void renamePhotoMembersSoundDoNotDisturbAndLeave() throws Exception {
        Gallery.install(0xff33aa33);
        Activity main = Msg.dialogs();
        // The dialogs list is found by its DialogsAdapter, and the "Друзья" card is the group chat
        // whose store record is chat 1.
        Feed.card(Feed.list(main, DialogsAdapter.class), "Друзья").performClick();
        Activity chat = Host.startNext(main);
        Host.menu(chat, "Настройки беседы");
        Activity settings = Host.startNext(chat);
        // The later waits read this object's title, photo and users fields.
        JsonObject friends = Msg.store.byId("chats", 1);
        Host.shows(settings, "Отключено");
        Host.shows(settings, "Алексей Кузнецов");

        EditText name = settings.findViewById(R.id.name_chat_et);
        name.setText("Лучшие друзья");
        // The Enter key, not a button, submits the new name.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> "Лучшие друзья".equals(friends.get("title").getAsString()));
        Host.waitFor(() -> "Название изменено".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.image_layout).performClick();
        Activity gallery = Host.startNext(settings);
        RecyclerView photos = gallery.findViewById(R.id.recycler);
        Host.run(500);
        photos.getLayoutManager().findViewByPosition(0).findViewById(R.id.check_click).performClick();
        // Tapping one photo's check ends the gallery at once; its result reaches settings only
        // through Host.returnResult.
        assertTrue(gallery.isFinishing());
        RecyclerView members = settings.findViewById(R.id.recyclerView);
        // The adapter is saved so that the chat reload after the photo is set can be detected as a
        // new adapter instance.
        Object before = members.getAdapter();
        Host.returnResult(settings, gallery);
        assertEquals("Обновляется фотография беседы", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> friends.has("photo") && members.getAdapter() != before); // the chat reloads once its photo is set
        // The uploaded photo's URL starts with the server's uploads path.
        assertTrue(friends.get("photo").getAsString().startsWith("https://pp.userapi.com/uploads/"));

        // Removing member 3 asks for confirmation, and "Да" in the latest dialog confirms it.
        Feed.card(members, "Алексей Кузнецов").findViewById(R.id.user_remove).performClick();
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Да");
        Host.waitFor(() -> !Store.contains(friends.getAsJsonArray("users"), 3));
        assertFalse(Host.screen(settings).contains("Алексей Кузнецов"));

        Host.tap(settings, "Добавить участника");
        Activity picker = Host.startNext(settings);
        Host.tap(picker, "Алексей Кузнецов");
        // The picker's chosen friend returns to settings as a result, and member 3 joins the users
        // array again.
        Host.returnResult(settings, picker);
        Host.waitFor(() -> Store.contains(friends.getAsJsonArray("users"), 3));
        Host.shows(settings, "пригласил Иван Петров");

        settings.findViewById(R.id.sound_switch).performClick();
        // Turning the switch off creates or updates the push_silence entry for peer 2000000001
        // with sound 0.
        Host.waitFor(() -> Msg.silence(2000000001L) != null && Msg.silence(2000000001L).get("sound").getAsInt() == 0);

        settings.findViewById(R.id.dond_disturb_layout).performClick();
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Навсегда");
        Host.waitFor(() -> "навсегда".equals(((TextView) settings.findViewById(R.id.dont_disturb_tv)).getText().toString()));
        // "Навсегда" is stored as disabled_until -1 and shown as "навсегда".
        assertEquals(-1, Msg.silence(2000000001L).get("disabled_until").getAsLong());

        settings.findViewById(R.id.leave_chat).performClick();
        // Leaving removes user 1 from the chat's users and shows a toast.
        Host.waitFor(() -> !Store.contains(friends.getAsJsonArray("users"), 1));
        Host.waitFor(() -> "Вы покинули беседу".equals(ShadowToast.getTextOfLatestToast()));
    }
}
